/*
 * Builds and shows a user's saved looks as selectable rows, newest first, and deletes them on
 * request. The constructor fills lookItems from the ids passed in, or from the user's preference
 * store when none are given. Either way it keeps only ids that PanelDataCenter still lists as
 * custom looks. Binding shows each look's name and thumbnail, plus a delete button in selection
 * mode. A delete clears the look from the panel cache and the store on an IO thread, then removes
 * the row and reports the new count on the UI thread.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.history;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.appinfo.PfCommons;
import app.colorlist.SelectableAdapter;
import schedulers.SchedulerProvider;
import app.look.LookThumbHelper;
import app.preferences.OneOnOnePreferenceHelper;
import io.reactivex.Completable;
import schedulers.IoScheduler;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.LookEffectItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public class CallingHistorySavedLooksAdapter extends SelectableAdapter<CallingHistorySavedLooksAdapter.SavedLookViewHolder> {
    /**
     * Optional and may be null; receives the remaining item count after each completed delete, on
     * the UI thread.
     */
    private SavedLookHeaderItem.ItemCountListener itemCountListener;
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<SavedLookViewHolder> {
        LOOK {
            @Override
            public SavedLookViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // Inflates through the parent's context rather than the passed inflater; LOOK is
                // the only constant, so ordinal 0 is the view type of every row and the key used
                // for click actions.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_look_item, parent, false);
                return new SavedLookViewHolder(v);
            }
        }
    }

    protected static class SavedLookViewHolder extends SelectableAdapter.SelectableViewHolder {
        private final ImageView thumbnail;
        private final TextView nameText;
        private final View deleteButton;


        SavedLookViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.saved_look_item_thumbnail);
            nameText = v.findViewById(R.id.saved_look_item_name);
            deleteButton = v.findViewById(R.id.saved_look_item_delete_btn);
            // Placeholder image shown until onBindViewHolder asks the item to load its real
            // thumbnail.
            thumbnail.setImageResource(LookThumbHelper.getThumbRes());
        }
    }

    private final long userId;
    /**
     * When true, each row's delete button is visible; the setter does not rebind rows, so callers
     * follow it with notifyDataSetChanged.
     */
    private boolean selectionMode;
    /**
     * Newest first: both initLooks variants walk their id list reversed, so stored ids [a, b, c]
     * appear as c, b, a. Read by position when binding and shrunk by deletes.
     */
    private final List<LookEffectItem> lookItems = new ArrayList<>();


    public CallingHistorySavedLooksAdapter(Activity activity, long userId, List<String> newLooks) {
        super(activity, Arrays.asList(ViewType.values()));
        this.userId = userId;
        // An empty newLooks falls back to the looks stored for this user; a non-empty list is
        // shown instead and the store is not read.
        if (CollectionUtils.isEmpty(newLooks))
            initLooks(userId);
        else
            initLooks(newLooks);
    }

    private void initLooks(long userId) {
        lookItems.clear();
        List<String> savedLookIds = OneOnOnePreferenceHelper.SavedLookStore.getSavedLooks(userId);
        List<String> availableLooks = PanelDataCenter.getLookGuids(ImmutableList.of(YMKPrimitiveData.SourceType.CUSTOM),
                ImmutableList.of(PanelDataCenter.SupportMode.ALL));
        for (final String id : Lists.reverse(savedLookIds)) {
            LookEffectItem item = new LookEffectItem.PathLookItem(id);

            // Ids no longer among the custom looks PanelDataCenter offers are skipped and only
            // logged; they stay in the store.
            if (availableLooks.contains(id)) {
                // A PathLookItem whose guid differs from the requested id counts as missing, and
                // its id is dropped from the user's store, so later loads no longer see it.
                if (id.equals(item.getGuid())) {
                    lookItems.add(item);
                } else {
                    Log.error(TAG, "look doesn't exist ID=" + id);
                    OneOnOnePreferenceHelper.SavedLookStore.removeSavedLook(userId, id);
                }
            } else {
                Log.error(TAG, "look is marked as deleted, ID=" + id);
            }
        }
    }

    private void initLooks(List<String> newLooks) {
        lookItems.clear();
        List<String> availableLooks = PanelDataCenter.getLookGuids(ImmutableList.of(YMKPrimitiveData.SourceType.CUSTOM),
                ImmutableList.of(PanelDataCenter.SupportMode.ALL));

        for (final String id : Lists.reverse(newLooks)) {
            LookEffectItem item = new LookEffectItem.PathLookItem(id);

            // Unlike the stored-id path, a guid mismatch here drops the id silently and nothing is
            // removed from the store.
            if (availableLooks.contains(id)) {
                if (id.equals(item.getGuid())) {
                    lookItems.add(item);
                }
            } else {
                Log.error(TAG, "look is marked as deleted, ID=" + id);
            }
        }
    }

    @Override
    public void onBindViewHolder(final SavedLookViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final LookEffectItem item = lookItems.get(position);
        holder.nameText.setText(item.getDisplayName());
        item.loadThumbnail(holder.thumbnail);

        // Rebinding after a selection-mode change is what shows or hides the delete buttons.
        holder.deleteButton.setVisibility(selectionMode? View.VISIBLE : View.GONE);
        // The lambda captures the bound item rather than the position, so a delete targets that
        // look even if rows shift before the tap.
        holder.deleteButton.setOnClickListener(v -> onDeleteClicked(item, v));
    }

    private void onDeleteClicked(LookEffectItem item, View v) {
        // The Completable does its work only once subscribed here; success and failure are only
        // logged.
        createDeleteTask(item).subscribe(CallingHistorySavedLooksAdapter::logDeleteSuccess, CallingHistorySavedLooksAdapter::logDeleteError);
    }

    /**
     * Cache removal and store removal run on the IO pool in this order, then the list removal is
     * posted to the UI thread. If one step throws, the later ones are skipped and only the error is
     * logged.
     */
    private Completable createDeleteTask(LookEffectItem item) {
        return Completable.fromAction(()-> {
                    PanelDataCenter.removeFromCache(item.getGuid(), false);
                    OneOnOnePreferenceHelper.SavedLookStore.removeSavedLook(userId, item.getGuid());
                })
                .doOnComplete(()-> {
                    // doOnComplete sits before observeOn, so it runs on the IO thread; both list
                    // changes are therefore posted to the UI thread, the removal first and then
                    // the count and refresh step.
                    PfCommons.runOnUiThread(()-> lookItems.remove(item));
                    notifyCountChangedOnMain();
                })
                .subscribeOn(IoScheduler.cachedThreadPool())
                .observeOn(SchedulerProvider.nonBlockingExecutor());
    }

    private void notifyCountChangedOnMain() throws Exception {
        PfCommons.runOnUiThread(()->{
            // The listener is optional; the count is read when this runnable runs on the UI
            // thread.
            if (itemCountListener != null)
                itemCountListener.onCountChanged(lookItems.size());
            notifyDataSetChanged();
        });
    }

    void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    boolean isSelectionMode() {
        return selectionMode;
    }

    @Nullable
    LookEffectItem getLookItem(int pos) {
        // Guards against stale positions such as -1 from getAdapterPosition; callers get null
        // instead of an IndexOutOfBoundsException.
        if (pos<0 || pos>=lookItems.size()) {
            Log.error(TAG, "[getItem] lookItems.size()=" + lookItems.size() + " get position=" + pos);
            return null;
        }
        return lookItems.get(pos);
    }

    @Override
    public int getItemCount() {
        return lookItems.size();
    }

    void setItemCountListener(SavedLookHeaderItem.ItemCountListener itemCountListener) {
        this.itemCountListener = itemCountListener;
    }

    private static void logDeleteSuccess() throws Exception {
        Log.verbose(TAG, "[onItemDeleteListener] item deleted");
    }

    private static void logDeleteError(Throwable error) throws Exception {
        Log.errorThrowable(TAG, "[onItemDeleteListener] delete failed", error);
    }

    private static final String TAG = "CallingHistorySavedLooksAdapter";
}
