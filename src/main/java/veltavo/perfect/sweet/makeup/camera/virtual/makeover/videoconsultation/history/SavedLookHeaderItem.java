/*
 * Provides a history header titled with the saved-looks string, holding one section that hosts a
 * RecyclerView of a user's saved looks. initSection must run before refresh or reInit. It creates
 * the section and a cached adapter task that builds a CallingHistorySavedLooksAdapter off the main
 * thread and delivers it on the main thread. Binding the section shows progress, installs the
 * adapter and wires touch handling. A long press toggles selection mode, and a tap on empty list
 * space or outside the section's barrier leaves it. Tapping a look opens it through a deep link.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.history;

import android.animation.Animator;
import android.app.Activity;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.helpers.AnimatorHelper;
import app.appinfo.PfCommons;
import app.adapter.items.BeautyCircleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import app.colorlist.SelectableAdapter;
import io.reactivex.disposables.Disposable;
import schedulers.SchedulerProvider;
import app.history.HistoryHeaderItem;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import eu.davidea.viewholders.FlexibleViewHolder;
import app.util.CollectionUtils;
import w.BarrierView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.LookEffectItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.utility.AccountManager;
import com.google.common.util.concurrent.Futures;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.Collections;
import java.util.List;

import rx.ErrorConsumers;

public class SavedLookHeaderItem extends HistoryHeaderItem {
    /**
     * Copied into the section by initSection, so setListener must be called first; a later call
     * does not reach an existing section.
     */
    private ItemCountListener listener;
    private final Activity activity;
    private final long userId;
    private final BarrierView barrierView;
    private SavedLooksSection currentSection;
    private final List<String> lookIds;

    public SavedLookHeaderItem(Activity activity, long userId, List<String> newLooks) {
        super(PfCommons.getApplicationContext().getString(R.string.saved_looks), false);
        this.activity = activity;
        this.userId = userId;
        barrierView = activity.findViewById(R.id.barrierView);
        // A missing barrier is only logged; construction continues with null.
        if (barrierView==null) {
            Log.wtf(TAG, "barrierView is null", new NotAnError());
        }
        // Throws NullPointerException when newLooks is null; the wrapper is a read-only view, so
        // later changes to the caller's list still show through.
        lookIds = Collections.unmodifiableList(newLooks);
    }

    public Single<CallingHistorySavedLooksAdapter> refresh() {
        // Before initSection these return a Single that fails with IllegalStateException instead
        // of throwing.
        if (currentSection == null) {
            return Single.fromFuture(Futures.immediateFailedFuture(new IllegalStateException("[refresh] need call init() first")));
        }
        // Returns the cached task, so every subscriber gets the same adapter instance without
        // rebuilding it.
        return currentSection.getAdapterTask();
    }

    public Single<CallingHistorySavedLooksAdapter> initSection() {
        // Replaces any earlier section; the new one starts without an adapter task, so a fresh
        // adapter is built.
        clearSubItems();
        currentSection = new SavedLooksSection(activity, userId, barrierView, lookIds);
        currentSection.setCountListener(listener);
        addSubItem(currentSection);
        return currentSection.ensureAdapterTask();
    }

    public Single<CallingHistorySavedLooksAdapter> reInit() {
        if (currentSection == null) {
            return Single.fromFuture(Futures.immediateFailedFuture(new IllegalStateException("[reInit] need call init() first")));
        }

        // Drops the cached task and builds a new adapter that rereads the looks; a list already
        // holding the old adapter keeps it until the section is bound again.
        return currentSection.reload();
    }

    public void setListener(ItemCountListener listener) {
        this.listener = listener;
    }

    private static class SavedLooksSection extends BeautyCircleItem<SavedLooksSection.SavedLooksSectionViewHolder> {
        private final Activity activity;
        private final long userId;
        private final BarrierView barrierView;
        /**
         * Created lazily by ensureAdapterTask and cached; null only before that first call or
         * briefly inside reload.
         */
        private Single<CallingHistorySavedLooksAdapter> adapterTask;
        private ItemCountListener countListener;
        private final List<String> lookIds;


        private SavedLooksSection(Activity activity, long userId, @NonNull BarrierView barrierView, List<String> newLooks) {
            this.activity = activity;
            this.userId = userId;
            this.barrierView = barrierView;
            lookIds = Collections.unmodifiableList(newLooks);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.history_saved_looks;
        }

        @Override
        public SavedLooksSectionViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> flexibleAdapter) {
            return new SavedLooksSectionViewHolder(view, flexibleAdapter);
        }

        private static void hideProgress(SavedLooksSectionViewHolder holder) throws Exception {
            holder.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, SavedLooksSectionViewHolder holder, int position, List<Object> payloads) {
            // Show progress bar on loading
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.debugText.setVisibility(View.GONE);

            // Capture touch events on the area beyond the items to exit selection mode
            if (holder.touchListener != null) {
                // Holders get rebound, so the previous listener is removed first; otherwise each
                // bind would stack another one.
                holder.recyclerView.removeOnItemTouchListener(holder.touchListener);
            }
            holder.touchListener = new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    // Only a finger-up on empty space counts; a touch over a row returns false so
                    // the row still receives its click.
                    if (e.getAction() != MotionEvent.ACTION_UP) return false;
                    if (rv.findChildViewUnder(e.getX(), e.getY()) != null) return false;

                    // Reads the field at touch time, so after reload the new adapter is used; the
                    // cached Single hands back the adapter without rebuilding it.
                    adapterTask.subscribe(this::exitSelectionIfActive, ErrorConsumers.errorLogger);

                    return true;
                }

                private void exitSelectionIfActive(CallingHistorySavedLooksAdapter adapter) throws Exception {
                    if (adapter.isSelectionMode()) {
                        exitSelectionMode(adapter);
                    }
                }
            };
            holder.recyclerView.addOnItemTouchListener(holder.touchListener);

            // Setup listener to turn off selection mode when user tap outside the RecyclerView
            barrierView.resetBarriers();
            barrierView.addBarrierView(holder.container);
            // doFinally hides the progress bar on both success and failure; on failure the
            // exception text goes to debugText. The subscription is handed to the activity only
            // when it is a BaseFragmentActivity.
            addActivityListener(ensureAdapterTask().doFinally(()-> hideProgress(holder)).subscribe(holder.recyclerView::setAdapter, e->showError(holder, e)));
        }

        private static void showError(SavedLooksSectionViewHolder holder, Throwable e) throws Exception {
            holder.debugText.setVisibility(View.VISIBLE);
            holder.debugText.setText(e.toString());
        }

        private boolean onLookClicked(CallingHistorySavedLooksAdapter adapter, SelectableAdapter.SelectableViewHolder holder) {

            // When a login is required the tap is consumed with no action.
            if (needsLogin())
                return true;

            // exit selection mode if enabled
            if (adapter.isSelectionMode()) {
                // In selection mode a tap only leaves that mode and does not open the look.
                exitSelectionMode(adapter);
                return true;
            }

            LookEffectItem item = adapter.getLookItem(holder.getAdapterPosition());
            if (item != null) {
                // The deep link carries the look's guid and two flags marking it as a saved look
                // from the one-on-one history, and that history is recorded as the event source
                // before the link is opened.
                ApiRequest action = new ApiRequest("ymk://action/shopmakeupcam/look?");
                action.put("Guid", item.getGuid());
                action.put("IS_SAVED_LOOK", Boolean.TRUE);
                action.put("FROM_ONE_ON_ONE_HISTORY", Boolean.TRUE);
                YMKLiveCamEvent.setSource(YMKLiveCamEvent.Source.ONE_TO_ONE_HISTORY);
                Intents.openUri(activity, Uri.parse(action.build()));
            }
            return true;
        }

        public Single<CallingHistorySavedLooksAdapter> getAdapterTask() {
            return adapterTask;
        }

        private boolean onLookLongClicked(CallingHistorySavedLooksAdapter adapter, SelectableAdapter.SelectableViewHolder holder) {
            if (needsLogin()) return true;

            // Long press toggles selection mode; notifyDataSetChanged rebinds rows so the delete
            // buttons follow, and the barrier is made visible so outside touches can end the mode.
            adapter.setSelectionMode(!adapter.isSelectionMode());
            adapter.notifyDataSetChanged();
            barrierView.setVisibility(View.VISIBLE);
            return false;
        }

        public void exitSelectionMode(CallingHistorySavedLooksAdapter adapter) {
            // Undoes a long press: hides the barrier, clears the mode and rebinds rows so the
            // delete buttons disappear.
            barrierView.setVisibility(View.GONE);
            adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();
        }

        /**
         * Called from ensureAdapterTask's callable on the nonBlockingExecutor, so the adapter's
         * look loading runs off the main thread.
         */
        private CallingHistorySavedLooksAdapter createAdapter() throws Exception {
            CallingHistorySavedLooksAdapter adapter = new CallingHistorySavedLooksAdapter(activity, userId, lookIds);
            CallingHistorySavedLooksAdapter.ViewType type = CallingHistorySavedLooksAdapter.ViewType.LOOK;

            // Click actions are keyed by view-type ordinal, and LOOK is the only type.
            adapter.setClickAction(type.ordinal(), (holder)-> onLookClicked(adapter, holder));
            adapter.setItemCountListener(countListener);
            adapter.setLongClickAction(type.ordinal(), (holder)-> onLookLongClicked(adapter, holder));

            // Observe touch event on BarrierView to detect uninterested touch event
            barrierView.setOnBarrierTouchListener((v, event, isOnView) -> {
                // Touches on a registered barrier view pass through; any other touch leaves
                // selection mode and is consumed.
                if (isOnView) return false;

                exitSelectionMode(adapter);
                return true;
            });
            return adapter;
        }

        private boolean needsLogin() {
            // Login is needed only when explicit look ids were given; the stored looks, shown when
            // lookIds is empty, open without an account. For example, lookIds [x] with no user
            // info blocks both clicks and long clicks.
            return !CollectionUtils.isEmpty(lookIds) && AccountManager.getUserInfo() == null;
        }

        private void addActivityListener(Disposable disposable) {
            if (activity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) activity).addDisposable(disposable);
            }
        }

        private Single<CallingHistorySavedLooksAdapter> ensureAdapterTask() {
            if (adapterTask == null) {
                // cache() makes the first subscription build the adapter once and replays that
                // adapter to later subscribers, delivered on the main thread.
                adapterTask = Single.fromCallable(this::createAdapter).subscribeOn(SchedulerProvider.nonBlockingExecutor()).observeOn(AndroidSchedulers.mainThread()).cache();
            }
            return adapterTask;
        }

        @Override
        public boolean equals(Object o) {
            // Sections are equal by user id alone, whatever their look ids.
            return o instanceof  SavedLooksSection && ((SavedLooksSection)o).userId == userId;
        }

        @Override
        public int hashCode() {
            // Keeps the low 32 bits of the id, so 4294967301 hashes to 5; equal ids still hash
            // alike, which keeps this consistent with equals.
            return (int) userId;
        }

        private Single<CallingHistorySavedLooksAdapter> reload() {
            // Clearing the field forces ensureAdapterTask to build and cache a new task.
            adapterTask = null;
            return ensureAdapterTask();
        }

        private void setCountListener(ItemCountListener countListener) {
            this.countListener = countListener;
        }

        private static class SavedLooksSectionViewHolder extends FlexibleViewHolder {
            private final RecyclerView recyclerView;
            private final TextView debugText;
            private final View progressBar;
            private final View container;
            /**
             * Kept so bindViewHolder can remove the listener added on the previous bind.
             */
            private RecyclerView.OnItemTouchListener touchListener;


            SavedLooksSectionViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter);

                // The root view is what bindViewHolder registers as the barrier.
                container = view;
                recyclerView = view.findViewById(R.id.saved_looks_recycler_view);
                debugText = view.findViewById(R.id.saved_looks_debug_text);
                progressBar = view.findViewById(R.id.saved_looks_progress_bar);
            }

            @Override
            public void scrollAnimators(@NonNull List<Animator> animators, int position, boolean reverse) {
                // Rows slide in from the left as they scroll into view.
                AnimatorHelper.slideInFromLeftAnimator(animators, itemView, mAdapter.getRecyclerView(), 0.1F);
            }
        }
    }

    public interface ItemCountListener {
        /**
         * Called on the UI thread with the number of looks left after a delete.
         */
        void onCountChanged(int count);
    }

    private static final String TAG = "SavedLookHeaderItem";
}
