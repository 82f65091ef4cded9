/*
 * Shows the face paint patterns in a list, lets the user pick up to three, and stores the chosen
 * pattern ids in the face paint setting of the current edit data. onActivityCreated builds a
 * cached load chain: it creates the adapter, fills the list on the database query scheduler, then
 * marks the saved ids as selected on the main thread. Clicks, template changes, SKU changes and
 * image state events each reload the list or the pattern data the same way, then call
 * saveMakeupState. A render through Stylist is started only when that call reports that the stored
 * ids changed. Long-pressing an item that needs purchase enters an editing mode where items can be
 * deleted; the barrier view ends that mode.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.facepaint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import app.editflow.MoreButtonPanel;
import app.editflow.ScrollHelper;

import intents.ActivityLauncher;
import app.ids.YmkDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.ErrorConsumers;

import app.util.CollectionUtils;
import app.util.HangupListeners;

import app.colorlist.SkuItemAdapter;
import app.colorlist.SelectableAdapter;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

import analytics2.FeatureRoomPageViewEvent2;

import app.threading.ThreadChecks;

import app.dialogs.CustomToast;

import w.BarrierView;
import w.dialogs.AlertDialog;
import w.dialogs.BusyIndicatorDialog;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

import app.beautifier.EditingSessionPanel;

public class FacePaintPanel extends EditingSessionPanel {
    /**
     * Stays null until onActivityCreated looks it up.
     */
    public RecyclerView patternList;
    /**
     * Created in setupAdapterListeners, so any use before the load chain has started will fail.
     */
    public FacePaintPatternAdapter patternAdapter;
    /**
     * Rebuilt each time applyEffectList runs, so each load attaches a fresh click listener.
     */
    public MoreButtonPanel moreButtonHelper;
    public final CustomToast.ToastManager maxPatternWarning = new CustomToast.ToastManager(R.string.face_tattoo_maximum_pattern_warning_message);
    /**
     * Starts as an already finished Completable and is replaced in onActivityCreated by the cached
     * setup chain. Later subscribers wait for that first load and do not run it again.
     */
    public Completable loadChain = Completable.complete();
    /**
     * Sends a FaceArt page view event whenever the SKU panel reports a page view.
     */
    public final SkuPanel.SkuCallback skuListener = new SkuPanel.SimpleSkuCallback() {
        @Override
        public void onPageView() {
            // Built and sent on every page view, so repeated views each log an event.
            new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.FaceArt).send();
        }
    };

    /**
     * The click guard wraps the listener so rapid repeated taps are filtered. A tap leaves editing
     * mode and closes the barrier before the store opens.
     */
    public final void setupMoreButton() {
        this.moreButtonHelper = new MoreButtonPanel(
                this.findViewByIdCompat(R.id.moreButtonView),
                this.getBeautyMode()
        );
        this.moreButtonHelper.setClickListener(this.getClickGuard().wrap(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FacePaintPanel.this.patternAdapter.disableEditing();
                        FacePaintPanel.this.closePanel();
                        FacePaintPanel.this.startIapWebStore();
                    }
                }
        ));
    }

    /**
     * Marks the loaded patterns as selected, clears the FACE_ART mode-changed flag and stores
     * their ids. It does not start a render. Lists.transform returns a lazy view, but
     * saveMakeupState copies it into a new list, so the view itself is never stored.
     */
    private void applyEffectList(List list) throws Exception {
        List<String> namesList2 = Lists.transform(list, new Function<YMKPrimitiveData.PatternData, String>() {
            @Override
            @NullableDecl
            public String apply(@NullableDecl YMKPrimitiveData.PatternData patternData) {
                return patternData.getPatternId();
            }
        });
        this.setActivatedItems2(list);
        Stylist.getInstance().setModeChanged(BeautyMode.FACE_ART, false);
        this.saveMakeupState(namesList2);
        this.setupMoreButton();
    }

    /**
     * The adapter must exist before it can be attached, so listener setup comes first.
     */
    private void setupPatternViews() {
        setupAdapterListeners();
        attachAdapter();
    }

    /**
     * Runs when a template is chosen. An id already saved needs no work. A new id is refused once
     * three ids are saved. Otherwise the id is appended to the saved ids plus the adapter's extra
     * selected ids, and the result is applied after the initial load and a list reload. An empty
     * template id clears the selection back to position 0 without a render, but only when nothing
     * is saved.
     */
    private CompletableSource computeSelection(MakeupSetting makeupSetting) throws Exception {
        if (!TextUtils.isEmpty(makeupSetting.getId())) {
            List<String> id_concat = getEditState().getPatternIds();
            if (id_concat.contains(makeupSetting.getId())) {
                return Completable.complete();
            }
            // After this the list holds saved ids plus the extra selected ids, so subtracting the
            // latter leaves only the saved count. For example, saved [a,b,c] with one extra id
            // gives 4 - 1 = 3 and shows the warning.
            id_concat.addAll(patternAdapter.getSelected());
            if (id_concat.size() - patternAdapter.getSelected().size() >= 3) {
                showLimitWarning();
                return Completable.complete();
            }
            id_concat.add(makeupSetting.getId());
            // Waiting on loadChain keeps the template from being applied before the adapter exists
            // and the first load is done.
            return loadChain.andThen(createSelectionRx()).andThen(buildApplyRx(id_concat));
        } else if (!CollectionUtils.isEmpty(getEditState().getPatternIds())) {
            return Completable.complete();
        } else {
            resetPatternSelection(0, false);
            return Completable.complete();
        }
    }

    /**
     * Each of these three wrappers only forwards to loadPatternData, so they share its
     * worker-thread check and its skipping of missing ids.
     */
    private List loadPatterns(List ids) throws Exception {
        return loadPatternData(ids);
    }

    private List loadPatternsFrom(Iterable ids) throws Exception {
        return loadPatternData(ids);
    }

    private List loadPatternsForApply(Iterable ids) throws Exception {
        return loadPatternData(ids);
    }

    /**
     * Runs after the list reload. The snapshot and old count were taken before setPatterns, so an
     * equal count means the old positions still point at the same rows.
     */
    private void collectSelected(int oldCount, Set current, Set previous) throws Exception {
        // Rebuild positions from the saved ids only when the item count changed; otherwise restore the snapshot.
        if (oldCount == patternAdapter.getItemCount() || getEditState().getPatternIds().isEmpty()) {
            current.addAll(previous);
            patternAdapter.setSelectedPositions(current);
            return;
        }
        for (String id : getEditState().getPatternIds()) {
            current.add(patternAdapter.indexOfId(id));
        }
        patternAdapter.setSelectedPositions(current);
    }

    /**
     * Saved ids that are missing from the mode's name list are appended, so saved patterns stay
     * visible. Ids without pattern data, without a default palette, or marked hidden in the room
     * are then dropped. Order follows the name list first, then the saved ids.
     */
    private List loadPatternItems() throws Exception {
        List ids = PanelDataCenter.getNamesForModeFlag(BeautyMode.FACE_ART, true);
        for (String id : getEditState().getPatternIds()) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        List<YMKPrimitiveData.PatternData> items = new ArrayList();
        for (int i = 0; i < ids.size(); i++) {
            if (PanelDataCenter.hasPattern((String) ids.get(i))) {
                YMKPrimitiveData.PatternData item = PanelDataCenter.getPaletteDefault((String) ids.get(i));
                if (!(item == null || item.getHiddenInRoom() == YMKPrimitiveData.HiddenInRoom.YES)) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Only replaces the adapter's contents and completes at once. It exists so the list load can
     * end a flatMapCompletable.
     */
    private CompletableSource applyPatterns(List ids) throws Exception {
        patternAdapter.setPatterns(ids);
        return Completable.complete();
    }

    /**
     * Selection is set from the loaded data first, so the adapter ids read next reflect it. Render
     * only when the stored list actually differs.
     */
    private void applyAndSave(List list) throws Exception {
        setActivatedItems2(list);
        if (saveMakeupState(patternAdapter.getPatternIds())) {
            applyMakeupTask();
        }
    }

    /**
     * After a SKU change, the list is reloaded and the saved ids are applied again. Success and
     * failure are only logged.
     */
    @Override
    public void onSkuChanged() {
        super.onSkuChanged();
        List productIds = getEditState().getPatternIds();
        addDisposable(
                createSelectionRx().andThen(buildApplyRx(productIds))
                        .subscribe(
                                FacePaintPanel::onResetSuccess,
                                FacePaintPanel::onResetError
                        )
        );
    }


    /**
     * Shows the limit message through a toast manager with a duration argument of 2000.
     */
    public final void showLimitWarning() {
        maxPatternWarning.showResource(getActivity(), 2000, false);
    }

    @Override
    public SkuPanel.SkuCallback getSkuPanelState() {
        return skuListener;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.FACE_ART;
    }

    @Override
    public Completable createTemplateObservable(final MakeupSetting makeupSetting) {
        // Deferred so that computeSelection reads the saved ids and adapter state when subscribed,
        // not when the Completable is built.
        return Completable.defer(() -> computeSelection(makeupSetting));
    }

    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        // Events that report no change are ignored.
        if (event.isChanged()) {
            SessionState args = event.getSessionState();
            // With no face paint data in the new session state, the list falls back to position 0
            // and nothing is saved or rendered.
            if (args.getDataEditCenter() == null || args.getDataEditCenter().getFacePaintSetting() == null) {
                resetPatternSelection(0, false);
                return;
            }
            // Pattern data is read on the query scheduler and marked on the main thread. Nothing
            // is saved or rendered here, because the session state already holds these ids.
            final Iterable ids = this.getEditState().getPatternIds();
            this.addDisposable(Single.fromCallable(() -> FacePaintPanel.this.loadPatternsFrom(ids))
                    .subscribeOn(YmkDatabase.queryScheduler)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(patternData -> FacePaintPanel.this.setActivatedItems2(patternData), ErrorConsumers.errorLogger)
            );
        }
    }

    /**
     * Does nothing if the fragment or its activity is no longer alive. Otherwise it opens the web
     * store on the face paint category and passes extras that tell the store which category to
     * return downloads to.
     */
    public final void startIapWebStore() {
        if (HangupListeners.isFragmentAndActivityAlive(this)) {
            Log.debug("FacePaintPanel", "startIAPWebViewActivity");
            Intent intent = ActivityLauncher.createEditOrExtraIntent((Activity) getActivity(),
                    IAPWebStoreHelper.buildEditUrlForCategory(CategoryType.FACE_PAINT.categoryName, "photoedit_facepaint"), false);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", 7420137L);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", getString(R.string.beautifier_face_art));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.FACE_PAINT);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_BACK_TO_MAIN", false);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", false);
            // Marks the launch as coming from photo edit.
            DownloadUseUtils.putFromPhotoEdit(intent, true);
            startActivity(intent);
        }
    }

    /**
     * Collapses the selection to a single position, including the extra selected ids. With
     * serialApi false the view changes only. With true, the new ids are stored and a render runs
     * if they differ.
     */
    public final void resetPatternSelection(int position, boolean serialApi) {
        this.patternAdapter.clearSelection();
        this.patternAdapter.clearSelected();
        this.patternAdapter.setSelectedPosition(position);
        // Scroll is posted, so it runs after the current layout pass.
        ScrollHelper.postScrollIntoViewDefault(this.patternList, position);
        if (serialApi && this.saveMakeupState(this.patternAdapter.getPatternIds())) {
            this.applyMakeupTask();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        return inflater.inflate(R.layout.panel_face_paint, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        patternList = (RecyclerView) findViewByIdCompat(R.id.patternRecyclerView);
        // cache() makes the setup, list load and saved-selection load run once. onStart,
        // computeSelection and any other subscriber get the stored result or error instead of a
        // rerun. The subscription here starts the chain immediately.
        FacePaintPanel.this.addDisposable((loadChain = Completable.fromRunnable(() -> FacePaintPanel.this.setupPatternViews())
                .andThen(Completable.defer(() -> FacePaintPanel.this.createSelectionRx()))
                .andThen(Completable.defer(() -> FacePaintPanel.this.buildLoadRx()))
                .cache()).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.errorLogger));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because loadChain is cached, each later start only waits for the finished load and then
        // refreshes the selection.
        addDisposable(loadChain.subscribe(
                this::refreshSelection, ErrorConsumers.errorLogger));
    }

    /**
     * The positions and item count are captured before the list reload, so collectSelected can
     * tell whether the rows moved.
     */
    public final void refreshSelection() {
        final Set positionsSnapshot = patternAdapter.getSelectedPositions();
        final Set selectedPositions = new HashSet();
        int itemCount = patternAdapter.getItemCount();
        addDisposable(createSelectionRx().subscribe(() -> collectSelected(
                itemCount, selectedPositions, positionsSnapshot),
                ErrorConsumers.errorLogger
        ));
    }

    /**
     * Position 0 is the empty choice. It is deselected first so it is not counted toward the limit
     * of three. For example, selected {0} and tap 2 gives {2}. Selected {2} and tap 2 deselects
     * it, leaving nothing, so it falls back to {0}. A fourth pattern is refused with the warning.
     */
    public final void togglePattern(FacePaintPatternAdapter adapter, int position) {
        // Read before position 0 is deselected, so tapping position 0 while it is selected counts
        // as a deselect.
        boolean wasSelected = adapter.isSelectedPosition(position);
        if (adapter.isSelectedPosition(0)) {
            adapter.deselectPosition(0);
        }
        if (wasSelected) {
            resetEffect();
            adapter.deselectPosition(position);
        } else if (adapter.getSelectedCount() >= 3) {
            showLimitWarning();
        } else {
            resetEffect();
            adapter.selectPosition(position);
        }
        // Extra selected ids count as a selection, so the fallback to 0 is skipped while any
        // remain.
        if (adapter.getSelectedPositions().isEmpty() && adapter.getSelected().isEmpty()) {
            adapter.setSelectedPosition(0);
        }
    }

    /**
     * Stores the given ids followed by the adapter's extra selected ids. Returns true only if the
     * stored list changed. The comparison is List.equals, which depends on order, so [a,b] after
     * [b,a] counts as a change.
     */
    public final boolean saveMakeupState(List<String> ids) {
        List<String> effectids = new ArrayList();
        effectids.addAll(ids);
        effectids.addAll(patternAdapter.getSelected());
        // The new Throwable is passed only so the log carries the caller's stack trace.
        Log.debugThrowable("FacePaintPanel", "saveMakeupState::" + effectids, new Throwable());
        MakeupLookSettings.FacePaintSetting faceArtSetting = getEditState();
        if (faceArtSetting.getPatternIds().equals(effectids))
            return false;
        faceArtSetting.setPatternIds(effectids);
        return true;
    }

    /**
     * Loads pattern data for the given ids off the main thread, then selects, stores and renders
     * on the main thread. The loaded list itself is discarded.
     */
    public final Completable buildApplyRx(Iterable<String> ids) {
        return Single.fromCallable(() -> FacePaintPanel.this.loadPatternsForApply(ids))
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(patternData -> FacePaintPanel.this.applyAndSave(patternData))
                .ignoreElement();
    }

    /**
     * The task asks for preview, history and state updates, and shows a busy dialog with the
     * processing text while Stylist renders the current edit data.
     */
    public final void applyMakeupTask() {
        BeautifierTaskInfo beautifierTaskInfo = BeautifierTaskInfo.builder()
                .withPreviewUpdate().withHistoryUpdate().withStateUpdate().build();
        this.beautifyFromStylist(new Stylist.StyleTask.StyleTaskBuilder(
                new MakeupLookSettings(this.getEditData()),
                beautifierTaskInfo).setShowBusy(true).setBusyTextRes(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                .setCallback(Stylist.getInstance().beautifyCallback).build());
    }

    /**
     * The ids are read when this method runs. Inside loadChain that is deferred until
     * subscription, after the list is loaded.
     */
    public final Completable buildLoadRx() {
        final List ids = this.getEditState().getPatternIds();
        return Single.fromCallable(() -> loadPatterns(ids))
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(loadedPatterns -> applyEffectList(loadedPatterns))
                .ignoreElement();
    }

    /**
     * Throws if called on the main thread. Ids with no default palette are skipped, so the result
     * may be shorter than the input but keeps its order.
     */
    @WorkerThread
    public final List<YMKPrimitiveData.PatternData> loadPatternData(Iterable<String> ids) {
        ThreadChecks.checkWorkerThread();
        List<YMKPrimitiveData.PatternData> patterns = new ArrayList();
        for (String id : ids) {
            YMKPrimitiveData.PatternData item = PanelDataCenter.getPaletteDefault(id);
            if (!(item == null)) {
                patterns.add(item);
            }
        }
        return patterns;
    }

    /**
     * Rebuilds the list from loadPatternItems on the query scheduler and hands it to the adapter
     * on the main thread.
     */
    public final Completable createSelectionRx() {
        return Single.fromCallable(() -> loadPatternItems())
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(patterns -> applyPatterns(patterns));
    }

    /**
     * Needs patternAdapter set, so it must follow setupAdapterListeners.
     */
    public final void attachAdapter() {
        patternList.setAdapter(patternAdapter);
    }

    /**
     * Registers one handler per view type for taps, one for long presses and one for delete. Each
     * tap handler returns true, which consumes the tap.
     */
    public final void setupAdapterListeners() {
        patternAdapter = new FacePaintPatternAdapter(this, patternList);
        patternAdapter.setClickAction(FacePaintPatternAdapter.ViewType.NONE.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                // Tapping the empty choice when it is already first selected does nothing.
                // Otherwise the selection resets to that row and is saved.
                if (patternAdapter.getFirstSelectedPosition() != holder.getAdapterPosition()) {
                    resetEffect();
                    resetPatternSelection(holder.getAdapterPosition(), true);
                }
                return true;
            }
        });
        this.patternAdapter.setClickAction(FacePaintPatternAdapter.ViewType.PATTERN.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                FacePaintPatternAdapter adapter = FacePaintPanel.this.patternAdapter;
                // While editing, a tap only leaves editing mode and does not change the selection.
                if (adapter.isEditing()) {
                    FacePaintPanel.this.closePanel();
                    return true;
                } else {
                    FacePaintPanel.this.togglePattern(adapter, holder.getAdapterPosition());
                    if (FacePaintPanel.this.saveMakeupState(FacePaintPanel.this.patternAdapter.getPatternIds())) {
                        FacePaintPanel.this.applyMakeupTask();
                    }
                    return true;
                }
            }
        });
        this.patternAdapter.setLongClickAction(FacePaintPatternAdapter.ViewType.PATTERN.ordinal(), new SelectableAdapter.ClickPredicate() {

            // Touches outside the barrier end editing. Touches inside return false and pass
            // through to the list.
            public final BarrierView.OnBarrierTouchListener barrierListener = new BarrierView.OnBarrierTouchListener() {
                @Override
                public boolean onBarrierTouch(View barrierView, MotionEvent event, boolean isInsideBarrier) {
                    if (isInsideBarrier) {
                        return false;
                    }
                    FacePaintPanel.this.closePanel();
                    return true;
                }
            };

            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                FacePaintPatternAdapter adapter = FacePaintPanel.this.patternAdapter;
                int adapterPosition = holder.getAdapterPosition();
                // Returns false, leaving the press unconsumed, when already editing or when the
                // item does not need purchase.
                if (adapter.isEditing() || !adapter.getItem(adapterPosition).needsPurchase()) {
                    return false;
                }
                adapter.enableEditing();
                FacePaintPanel.this.bindBarrierListener(FacePaintPanel.this.patternList, this.barrierListener);
                return true;
            }
        });
        this.patternAdapter.setEditAction(new SelectableAdapter.ClickPredicate() {

            // When the flag is false or the activity is gone, the item is removed with no dialog.
            // Otherwise a yes/no dialog is shown, and only yes removes it.
            private void showDeleteWarning(final String id, Boolean deletable) throws Exception {
                if (!deletable || !HangupListeners.isActivityAlive(getActivity())) {
                    removeItem(id);
                    return;
                }
                new AlertDialog.StyledBuilder(getActivity()).setNoTitle().setMessageRes(R.string.beautifier_download_delete_warning)
                        .setPositiveButtonRes(R.string.btn_yes, (dialog, which) -> removeItem(id))
                        .setNegativeButtonRes(R.string.btn_no, null).show();
            }

            // A render runs only when the deleted item had been selected and the stored ids really
            // changed.
            private void saveIfChanged(final boolean itemRemoved) throws Exception {
                if (itemRemoved && saveMakeupState(patternAdapter.getPatternIds())) {
                    applyMakeupTask();
                }
            }

            // Positions after the deleted one shift down by one. A negative position means the
            // item was not found, so all positions are kept. For example, {1,4} with position 2
            // deleted gives {1,3}.
            private void updateSelectionAfterRemoval(Collection selectedSnapshot, int deletedPosition, Boolean dbUpdateSuccess) throws Exception {
                Set<Integer> newPositions = new LinkedHashSet();
                for (Integer position : (Collection<Integer>) selectedSnapshot) {
                    int pos = position;
                    if (deletedPosition < 0) {
                        newPositions.add(pos);
                    } else if (pos > deletedPosition) {
                        newPositions.add(pos - 1);
                    } else {
                        newPositions.add(pos);
                    }
                }
                FacePaintPanel.this.patternAdapter.setSelectedPositions(newPositions);
            }

            // Reloads the list after the database update. The argument is not used.
            private CompletableSource selectionRx(Boolean deleteSucceeded) throws Exception {
                return createSelectionRx();
            }

            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder item) {
                // Assumes the adapter item at that position is an EditingItem. The cast throws
                // otherwise.
                final String id = ((SkuItemAdapter.EditingItem) FacePaintPanel.this.patternAdapter.getItem(item.getAdapterPosition())).getProductId();
                FacePaintPanel.this.addDisposable(PanelDataCenter.getSupportedAsync(id).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                        deletable -> showDeleteWarning(id, deletable), ErrorConsumers.errorLogger));
                return true;
            }

            // The pending-items check runs right after the delete is started, not after the
            // database update finishes.
            private void removeItem(String id) {
                deleteItemFromDb(id);
                if (!FacePaintPanel.this.patternAdapter.hasPendingItems()) {
                    FacePaintPanel.this.closePanel();
                }
            }

            private void deleteItemFromDb(final String id) {
                // A LinkedHashSet copy keeps the order of the positions and leaves the adapter's
                // own set untouched.
                final Collection selectedSnapshot = new LinkedHashSet(FacePaintPanel.this.patternAdapter.getSelectedPositions());
                final int deletePosition = FacePaintPanel.this.patternAdapter.findPositionOf(id);
                // Collection.remove(Object) boxes the int, so this removes the position value and
                // reports whether the deleted row was selected.
                final boolean removed = selectedSnapshot.remove(deletePosition);
                // The update result is observed on the main thread. Positions are shifted, then
                // the list is reloaded, then state is saved only if a selected item was removed.
                FacePaintPanel.this.addDisposable(PanelDataCenter.updateSecondFlagRx(id, true)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnNext(dbUpdateSuccess -> updateSelectionAfterRemoval(selectedSnapshot, deletePosition, dbUpdateSuccess))
                        .flatMapCompletable(deleteSucceeded -> selectionRx(deleteSucceeded))
                        .subscribe(() -> saveIfChanged(removed), ErrorConsumers.errorLogger));
            }
        });

    }

    /**
     * Static, so it can be called without a panel instance.
     */
    public static void resetEffect() {
        YMKApplyBaseEvent.reset();
    }

    @Override
    public void closePanel() {
        // A null activity means nothing happens. Editing ends only if the barrier is actually
        // hidden after the call.
        EditViewActivity activity = getEditViewActivity();
        if (activity != null) {
            activity.hideBarrier();
            if (!activity.isBarrierVisible()) {
                patternAdapter.disableEditing();
            }
        }
    }

    @NonNull
    public final MakeupLookSettings.FacePaintSetting getEditState() {
        // Creates and attaches an empty setting when none exists, so callers never get null. Their
        // changes write straight into the current edit data.
        MakeupLookSettings makeupLookSettings = getEditData();
        MakeupLookSettings.FacePaintSetting facePaintSetting = makeupLookSettings.getFacePaintSetting();
        if (facePaintSetting == null) {
            facePaintSetting = new MakeupLookSettings.FacePaintSetting();
            makeupLookSettings.setFacePaintSetting(facePaintSetting);
        }
        return facePaintSetting;
    }

    /**
     * An empty list leaves the selection unchanged. Otherwise the selection is replaced by the
     * rows for the given patterns. Hidden patterns that are not in the list are tracked as extra
     * selected ids, so they are still saved.
     */
    public final void setActivatedItems2(final Collection<YMKPrimitiveData.PatternData> list) {
        int position_2 = -1;
        if (!CollectionUtils.isEmpty(list)) {
            this.patternAdapter.clearSelection();
            this.patternAdapter.clearSelected();
            for (YMKPrimitiveData.PatternData patternData : list) {
                String id = patternData.getPatternId();
                position_2 = this.patternAdapter.findPositionOf(id);
                Log.debug("FacePaintPanel", "setActivatedItems(): position = " + position_2);
                this.patternAdapter.selectPosition(position_2);
                if (position_2 < 0 && patternData.getHiddenInRoom() == YMKPrimitiveData.HiddenInRoom.YES) {
                    this.patternAdapter.addSelected(id);
                }
            }
            // position_2 holds the last pattern's row, so the list scrolls to that one. Posting
            // lets the scroll run after the adapter changes are laid out.
            if (position_2 >= 0) {
                final int finalPosition = position_2;
                this.patternList.post(new Runnable() {
                    @Override
                    public void run() {
                        FacePaintPanel.this.patternList.smoothScrollToPosition(finalPosition);
                    }
                });
            }
        }
    }

    /**
     * Success callback for the reload in onSkuChanged, which only logs.
     */
    public static void onResetSuccess() throws Exception {
        Log.debug("FacePaintPanel", "updateUIAfterResetEffect(): UI update success!");
    }

    /**
     * Error callback for onSkuChanged, which logs the throwable instead of rethrowing it.
     */
    public static void onResetError(Throwable th) throws Exception {
        Log.errorThrowable("FacePaintPanel", "updateUIAfterResetEffect(): error", th);
    }

    /**
     * Static accessors follow, each forwarding to the matching instance member so callers can
     * reach it through a panel reference.
     */
    public static FacePaintPatternAdapter getAdapter(FacePaintPanel panel) {
        FacePaintPatternAdapter adapter = panel.patternAdapter;
        return adapter;
    }

    public static void openIapStore(FacePaintPanel panel) {
        panel.startIapWebStore();
    }

    /**
     * Same as resetEffect.
     */
    public static void resetEffectStatic() {
        resetEffect();
    }

    /**
     * Forwards to resetPatternSelection, so apply has the same meaning as serialApi there.
     */
    public static void setPatternSelection(FacePaintPanel panel, int position, boolean apply) {
        panel.resetPatternSelection(position, apply);
    }

    public static void togglePatternStatic(FacePaintPanel panel, FacePaintPatternAdapter adapter, int position) {
        panel.togglePattern(adapter, position);
    }

    /**
     * Returns the same changed flag as saveMakeupState.
     */
    public static boolean saveState(FacePaintPanel panel, List ids) {
        return panel.saveMakeupState(ids);
    }

    public static void applyTask(FacePaintPanel panel) {
        panel.applyMakeupTask();
    }

    public static RecyclerView getRecyclerView(FacePaintPanel panel) {
        return panel.patternList;
    }

    /**
     * Returns a fresh list reload. Nothing runs until it is subscribed.
     */
    public static Completable getSelectionRx(FacePaintPanel panel) {
        return panel.createSelectionRx();
    }
}
