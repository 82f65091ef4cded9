/*
 * Drives the eyelash picker panel, which works in one of two modes chosen by isReady(). When
 * isReady() is true it shows a pattern grid; otherwise it shows a palette grid, and both adapters
 * take turns on the one gridView. Data loads arrive as Guava futures or RxJava singles that open a
 * host session, hop between the database query scheduler and the main thread, and close the
 * session when they finish. Each flow ends by calling the caller's ResetListener, either right
 * away or after the SKU is applied to the preview. Pattern changes are held back until the host's
 * mascara panel reports it is ready.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyelashes;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import checks.Preconditions2;
import app.colorlist.BasePatternAdapter;
import app.colorlist.SelectableAdapter;
import app.colorlist.SkuListAdapter;
import app.editflow.MoreButtonPanel;
import app.editflow.ScrollHelper;
import app.editflow.Session;
import app.futures.FutureCallbacks;
import app.ids.YmkDatabase;
import app.util.CollectionUtils;
import app.util.HangupListeners;

import makeup.pattern.PatternLookup;

import w.BarrierView;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import rx.CompletableObservers;
import rx.ErrorConsumers;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EyelashesController extends CameraBasePanel {

    /**
     * Replaced by setPaletteAdapter on every palette load, so click actions must be bound again on
     * each new instance.
     */
    @Nonnull
    public EyelashesPaletteAdapter paletteAdapter;
    /**
     * Replaced by setPatternAdapter on every pattern load; the constructor's instance is only a
     * placeholder until then.
     */
    @Nonnull
    public EyelashesPatternAdapter patternAdapter;
    /**
     * Created in initToolbar; pattern loads show it unless the activity is in event mode, and
     * palette loads hide it.
     */
    public MoreButtonPanel menuBar;
    public final @Nonnull SkuUnit skuManager;

    /**
     * The adapters start empty so their fields are non-null before any data loads; initToolbar
     * needs the host fragment's view to exist already, or checkNotNull fails.
     */
    public EyelashesController(@Nonnull EyelashesPanel host, @Nonnull View itemPanel) {
        super(host, itemPanel, R.id.eyelashContainer, ItemSubType.EYELASHES, true);
        paletteAdapter = new EyelashesPaletteAdapter(host.getActivity(), Collections.emptyList());
        patternAdapter = new EyelashesPatternAdapter(host, gridView);
        // When an item is deleted, it applies the pattern that is still selected again, without
        // the selected-item intensity flag, so the preview matches the remaining list.
        skuManager = new SkuUnit(getSkuUnit().getSkuPanel()) {
            @Override
            public void onItemsChanged(boolean isDeleted, String oldSkuGuid) {
                if (isDeleted) {
                    Log.debug("OnItemDeleted", "activatedPosition: " + patternAdapter.getFirstSelectedPosition() + " totalSize: " + patternAdapter.getItemCount());
                    applyPattern(patternAdapter.getSelectedItem(), false, DoneCallback.noop);
                }
            }
        };
        initToolbar();
    }

    public final void initToolbar() {
        menuBar = new MoreButtonPanel(Preconditions2.checkNotNull(getHost().getView()), BeautyMode.EYE_LASHES);
        menuBar.setClickListener(v -> onToolbarClick(v));
    }

    /**
     * Leaves edit mode and hides the barrier before opening the store, and marks the host for a
     * pending update so the panel can refresh when the user returns.
     */
    private void onToolbarClick(View v) {
        patternAdapter.setEditing(false);
        getHost().hideBarrier();
        getHost().setPendingUpdate(true);
        skuManager.openIapWebStoreDefault(CategoryType.EYE_LASHES,
                getHost().getString(R.string.beautifier_eye_lashes),
                "photoedit_eyelashes");
    }

    @Override
    public void onSkuApplied(boolean isSenseMeSku, @Nonnull SkuUnit2.Listener task) {
        if (isSenseMeSku) {
            getHost().setFromOriginal(false);
        }
        getHost().addDisposable(getHost().syncEyelashesPattern().subscribe(() -> applySku(task, isSenseMeSku), ErrorConsumers.errorLogger));
    }

    /**
     * In pattern mode with mascara selected, the host's mascara item becomes the selected group if
     * it is valid, and a remote check is always forced. Otherwise the remote check runs only for
     * sense-me SKUs.
     */
    private void applySku(@Nonnull SkuUnit2.Listener task, boolean isSenseMeSku) throws Exception {
        DoneCallback done = task::onComplete;
        if (getHost().isMascaraSelected() && isReady()) {
            SkuUnit2.PaletteItem group = getHost().getMascaraItem();
            setSelectedGroup(group.isValid() ? group : getSelectedGroup());
            applyWithLoad(isSenseMeSku, true, false, true, done);
        } else {
            applyWithLoad(isSenseMeSku, isSenseMeSku, false, true, done);
        }
    }

    /**
     * Each click handler below returns true and does nothing when the clicked position is already
     * the first selected one, so repeated taps neither log nor apply again.
     */
    private boolean onPaletteItemClick(@Nonnull SelectableAdapter.SelectableViewHolder holder) {
        if (paletteAdapter.getFirstSelectedPosition() != holder.getAdapterPosition()) {
            EyelashesPanel.logApplyEvent();
            selectItem(holder.getAdapterPosition(), true, DoneCallback.noop);
        }
        return true;
    }

    /**
     * Unlike the click handler, this marks the palette selection itself and goes through
     * applyPaletteItem, which may switch the selected group and load intensity.
     */
    private boolean onPaletteItemSelected(@Nonnull SelectableAdapter.SelectableViewHolder holder) {
        if (paletteAdapter.getFirstSelectedPosition() != holder.getAdapterPosition()) {
            EyelashesPanel.logApplyEvent();
            paletteAdapter.setSelectedPosition(holder.getAdapterPosition());
            getHost().setFromOriginal(false);
            applyPaletteItem(paletteAdapter.getSelectedItem(), DoneCallback.noop);
        }
        return true;
    }

    private boolean onPatternItemSelected(@Nonnull SelectableAdapter.SelectableViewHolder holder) {
        if (patternAdapter.getFirstSelectedPosition() != holder.getAdapterPosition()) {
            EyelashesPanel.logApplyEvent();
            patternAdapter.setSelectedPosition(holder.getAdapterPosition());
            getHost().setFromOriginal(false);
            applyPattern(patternAdapter.getSelectedItem(), false, DoneCallback.noop);
        }
        return true;
    }

    private boolean onPatternItemClick(@Nonnull SelectableAdapter.SelectableViewHolder holder) {
        if (patternAdapter.getFirstSelectedPosition() != holder.getAdapterPosition()) {
            EyelashesPanel.logApplyEvent();
            selectItem(holder.getAdapterPosition(), true, DoneCallback.noop);
        }
        return true;
    }

    /**
     * Gives a ResetListener that can be built from method references such as task::onComplete;
     * noop is for callers that need no completion step.
     */
    public interface DoneCallback extends ResetListener {
        DoneCallback noop = DoneCallback::noOp;

        static void noOp() {

        }
    }

    /**
     * In pattern mode the raw pattern items are turned into adapter rows on the calling thread
     * through directExecutor. In palette mode the palette list goes straight into a new adapter.
     * In both modes position 0 is selected without applying it, and done runs only through
     * selectItem.
     */
    public final void loadPanelData(@Nonnull ResetListener done) {
        if (isReady()) {
            setPatternAdapter(getHost());
            FutureCallbacks.addCallback(Futures.transformAsync(loadPatternItems(), items -> {
                        return Futures.immediateFuture(patternAdapter.buildItems(Objects.requireNonNull(items)));
                    },
                    MoreExecutors.directExecutor()
            ), HangupListeners.filterFutureCallback(
                    getHost().lifecycleProvider,
                    new SkuCloseableTask<List<EyelashesPatternAdapter.EyelashPatternItem>>(getHost().openSession()) {
                        @Override
                        public void onSuccess(List<EyelashesPatternAdapter.EyelashPatternItem> result) {
                            patternAdapter.setItems(result);
                            gridView.setAdapter(patternAdapter);
                            // Both branches of the conditional are 0, so the first row is always
                            // selected here.
                            selectItem(isReady() ? 0 : 0, false, done);
                            menuBar.setVisibility(EventUnit.isEventMode(host.getActivity()) ? View.GONE : View.VISIBLE);
                        }
                    }
            ));
        } else {
            FutureCallbacks.addCallback(loadPaletteItems(), HangupListeners.filterFutureCallback(
                    getHost().lifecycleProvider,
                    new SkuCloseableTask<List<SkuUnit2.PaletteItem>>(getHost().openSession()) {
                        @Override
                        public void onSuccess(@Nullable List<SkuUnit2.PaletteItem> result) {
                            setPaletteAdapter(getHost().getActivity(), result);
                            gridView.setAdapter(paletteAdapter);
                            selectItem(isReady() ? 0 : 0, false, done);
                        }
                    }));
        }
    }

    /**
     * With no session item, the panel is simply reloaded. Otherwise the remote check is forced and
     * needFinish is passed as true, which applyWithLoad forwards as the remoteReady flag of
     * applyPatternSelection.
     */
    public final void loadAfterState(@Nonnull final SessionState state, @Nonnull final DoneCallback done) {
        if (!hasSessionItem(state)) {
            loadPanelData(done);
        } else {
            applyWithLoad(false, true, true, false, done);
        }
    }

    /**
     * The applied GUID is read before restoreState so the callback can tell whether restoring
     * changed the applied SKU.
     */
    public final void applySession(@Nonnull SessionState state, @Nonnull DoneCallback done) {
        String sessionSkuGuid = getSkuUnit().getAppliedSku().getGuid();
        getHost().addDisposable(getSkuUnit().restoreState(state)
                .subscribe(() -> onSessionStateChanged(sessionSkuGuid, state, done), ErrorConsumers.errorLogger));
    }

    /**
     * An unchanged GUID means the current data is still valid and only the selection needs
     * syncing; a changed one needs a full reload.
     */
    private void onSessionStateChanged(@Nonnull String sessionSkuGuid, @Nonnull SessionState state, @Nonnull DoneCallback done) throws Exception {
        if (getSkuUnit().getAppliedSku().getGuid().equals(sessionSkuGuid)) {
            handleSessionReady(state, done);
        } else {
            loadAfterState(state, done);
        }
    }

    /**
     * In pattern mode, a pattern that is not downloaded yet clears the selection and stops there.
     * Otherwise pattern mode goes straight to updating the selection, while palette mode first
     * checks that the group has patterns. done runs only after the chain completes; errors are
     * logged and done is not called.
     */
    public final void handleSessionReady(@Nonnull SessionState state, @Nonnull ResetListener done) {
        if (hasSessionItem(state)) {
            final Session session = getHost().openSession();
            // Read once when the chain is built, so a mode switch during the async steps does not
            // change which branch it takes.
            final boolean patternMode = isReady();
            getHost().addDisposable(
                    Single.defer(() -> loadPatternsIfNeeded(patternMode))
                            .observeOn(YmkDatabase.queryScheduler)
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .flatMap(needsReload -> handlePatternResult(patternMode, needsReload))
                            .flatMapCompletable(needsReload -> deferAfterLoad(needsReload))
                            .doFinally(session::close)
                            .subscribe(done::onReset, ErrorConsumers.errorLogger));
        } else {
            selectItem(isReady() ? 0 : 0, false, done);
        }
    }

    /**
     * Emits true when a real pattern is set in pattern mode but is not downloaded yet. For
     * example, downloaded=true gives false, and pattern NONE also gives false.
     */
    private SingleSource<Boolean> loadPatternsIfNeeded(boolean patternMode) throws Exception {
        if (patternMode && getCurrentItem().getPattern() != SkuUnit2.PatternItem.NONE) {
            return observeRemoteReady().map(EyelashesController::negate);
        }
        return Single.just(Boolean.FALSE);
    }

    /**
     * Sequence example: needsReload=false in palette mode runs observePatternCheck, whose true
     * result later triggers updateSelection(true).
     */
    private SingleSource<Boolean> handlePatternResult(boolean patternMode, Boolean needsReload) throws Exception {
        if (needsReload) {
            clearPatternSelection();
            return Single.just(Boolean.FALSE);
        }
        return patternMode ? Single.just(Boolean.TRUE) : observePatternCheck();
    }

    private io.reactivex.CompletableSource deferAfterLoad(Boolean needsApply) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> onPatternApplied(needsApply));
    }

    private void onPatternApplied(Boolean needsApply) {
        if (needsApply) {
            updateSelection(true);
        }
    }

    /**
     * needFinish and closeOnTreminate are passed on in order to applyPatternSelection's
     * remoteReady and mustNeedApply parameters. Palette mode ignores both of them.
     */
    public void applyWithLoad(boolean isSenseMeSku, boolean needRemote, boolean needFinish, boolean closeOnTreminate, final DoneCallback done) {
        if (isReady()) {
            final Session session = getHost().openSession();
            getHost().addDisposable(
                    Single.defer(() -> observeLoadState(needRemote))
                            .doFinally(session::close)
                            .subscribe(result -> applyWithLoadResult(isSenseMeSku, needFinish, closeOnTreminate, done, result),
                                    ErrorConsumers.errorLogger));
        } else {
            loadPaletteData(isSenseMeSku, needRemote, done);
        }
    }

    /**
     * Cases: needRemote=false gives false; needRemote=true with pattern NONE gives true without
     * any query; needRemote=true with a real pattern gives whether that pattern is downloaded.
     */
    private SingleSource<Boolean> observeLoadState(boolean needRemote) throws Exception {
        return needRemote && getCurrentItem().getPattern() != SkuUnit2.PatternItem.NONE
                ? observeRemoteReady()
                : Single.just(Boolean.valueOf(needRemote));
    }

    private void applyWithLoadResult(boolean isSenseMeSku, boolean needFinish, boolean closeOnTreminate, DoneCallback done, Boolean result) throws Exception {
        loadPatternsAndSelect(isSenseMeSku, result, needFinish, closeOnTreminate, done);
    }

    /**
     * Loads palette items, then checks on the query scheduler whether the selected group has
     * patterns. That result becomes remoteReady, needRemote becomes needReload, and isSenseMeSku
     * becomes needReset.
     */
    public final void loadPaletteData(boolean isSenseMeSku, boolean needRemote, final ResetListener done) {
        FutureCallbacks.addCallback(loadPaletteItems(),
                HangupListeners.filterFutureCallback(getHost().lifecycleProvider,
                        new SkuCloseableTask<List<SkuUnit2.PaletteItem>>(getHost().openSession()) {
                            // With no reload, a default SKU highlights the first palette row and
                            // any other SKU shows no selection. In both cases done runs without
                            // applying anything.
                            private void onPaletteChecked(List<SkuUnit2.PaletteItem> result, boolean needReload, boolean needReset,
                                                          ResetListener listener, Boolean remoteReady) throws Exception {
                                setPaletteAdapter(getHost().getActivity(), result);
                                gridView.setAdapter(paletteAdapter);
                                if (needReload) {
                                    restoreSelection(needReset, remoteReady, listener);
                                } else if (getHost().isDefaultSku()) {
                                    selectFirstPalette();
                                    listener.onReset();
                                } else {
                                    clearPaletteSelection();
                                    listener.onReset();
                                }
                            }

                            @Override
                            public void onSuccess(@Nullable List<SkuUnit2.PaletteItem> result) {
                                final Session session = getHost().openSession();
                                getHost().addDisposable(observePatternCheck()
                                        .doFinally(session::close)
                                        .subscribe(remoteReady -> onPaletteChecked(result, needRemote, isSenseMeSku, done, remoteReady),
                                                ErrorConsumers.errorLogger));
                            }
                        }));
    }

    /**
     * When isReloaded is false, a default SKU selects row 0 and any other SKU clears the
     * selection. done runs at once in both cases, before the menu visibility is set.
     */
    public final void loadPatternsAndSelect(boolean isSenseMeSku, boolean isReloaded, boolean needFinish, boolean closeOnTreminate, final ResetListener done) {
        setPatternAdapter(getHost());
        FutureCallbacks.addCallback(Futures.transformAsync(loadPatternItems(), items -> Futures.immediateFuture(patternAdapter.buildItems(Objects.requireNonNull(items))), MoreExecutors.directExecutor()), HangupListeners.filterFutureCallback(getHost().lifecycleProvider, new SkuCloseableTask<List<EyelashesPatternAdapter.EyelashPatternItem>>(getHost().openSession()) {
            @Override
            public void onSuccess(List<EyelashesPatternAdapter.EyelashPatternItem> result) {
                patternAdapter.setItems(result);
                gridView.setAdapter(patternAdapter);
                if (isReloaded) {
                    applyPatternSelection(isSenseMeSku, needFinish, closeOnTreminate, done);
                } else {
                    if (getHost().isDefaultSku()) {
                        resetPatternSelection();
                        done.onReset();
                    } else {
                        clearPatternSelection();
                        done.onReset();
                    }
                }
                menuBar.setVisibility(EventUnit.isEventMode(host.getActivity()) ? View.GONE : View.VISIBLE);
            }
        }));
    }

    /**
     * Only a sense-me SKU can apply something here: a selected non-default pattern is applied
     * directly, and if row 0 is selected it is re-selected, with applying turned off when
     * mustNeedApply is true.
     */
    public final void applyPatternSelection(boolean isSenseMeSku, boolean remoteReady, boolean mustNeedApply, ResetListener done) {
        selectPattern(getCurrentItem().getPattern(), remoteReady);
        if (isSenseMeSku && isPatternAvailable()) {
            applyPattern(patternAdapter.getSelectedItem(), mustNeedApply, done);
        } else if (isSenseMeSku && isPatternFirstSelected()) {
            selectItem(0, !mustNeedApply, done);
        } else {
            done.onReset();
        }
    }

    /**
     * Palette NONE rows go through selectItem, which refreshes and may apply; PATTERN rows go
     * through applyPaletteItem.
     */
    public final void bindPaletteListeners() {
        paletteAdapter.setClickAction(EyelashesPaletteAdapter.ViewType.NONE.ordinal(), this::onPaletteItemClick);
        paletteAdapter.setClickAction(EyelashesPaletteAdapter.ViewType.PATTERN.ordinal(), this::onPaletteItemSelected);
    }

    public final void bindPatternListeners() {
        // The catch-all action must be set before the NONE-specific one, so that the NONE rows end
        // up with onPatternItemClick.
        patternAdapter.setClickActionForAll(this::onPatternItemSelected);
        patternAdapter.setClickAction(EyelashesPatternAdapter.ViewType.NONE.ordinal(), this::onPatternItemClick);
    }

    /**
     * The adapter that skuManager returns is the one that is kept and given listeners; the freshly
     * built one is only its input.
     */
    public final void setPaletteAdapter(Activity activity, List<SkuUnit2.PaletteItem> result) {
        paletteAdapter = new EyelashesPaletteAdapter(activity, result);
        paletteAdapter = skuManager.bindItemWithType(paletteAdapter, ItemSubType.EYELASHES);
        menuBar.setVisibility(View.GONE);
        bindPaletteListeners();
    }

    public final void setPatternAdapter(Fragment f) {
        patternAdapter = new EyelashesPatternAdapter(f, gridView);
        // The item panel passes edit-state and barrier handling on to the host, so the barrier
        // covers the shared gridView.
        patternAdapter = skuManager.bindPanel(patternAdapter, new SkuUnit.ItemPanel() {
            @Override
            public boolean shouldKeepEditing() {
                return getHost().isBarrierShown();
            }

            @Override
            public void hide() {
                getHost().hideBarrier();
            }

            @Override
            public void setBarrierListener(@Nullable BarrierView.OnBarrierTouchListener patternPanelListener) {
                getHost().bindBarrierListener(gridView, patternPanelListener);
            }
        });
        bindPatternListeners();
    }

    /**
     * In pattern mode with the mascara panel inactive, the highlight and finishSelection wait for
     * the mascara load callback; onError does neither, so done is not called then. The scroll is
     * posted right away in every case.
     */
    public void selectItem(int position, final boolean applyResult, final ResetListener done) {
        if (isReady()) {
            if (!getHost().isMascaraPanelActive()) {
                getHost().setMascaraLoadCallback(new SkuUnit2.Listener() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onReady() {
                        patternAdapter.setSelectedPosition(position);
                        finishSelection(applyResult, done);
                    }

                    @Override
                    public void onComplete() {
                        patternAdapter.setSelectedPosition(position);
                        finishSelection(applyResult, done);
                    }

                });
            } else {
                patternAdapter.setSelectedPosition(position);
                finishSelection(applyResult, done);
            }
        } else {
            paletteAdapter.setSelectedPosition(position);
            finishSelection(applyResult, done);
        }
        ScrollHelper.postScrollIntoViewDefault(gridView, position);
    }

    /**
     * Position 0 is the NONE or default row; the check is false when nothing is selected (-1).
     */
    public boolean isPaletteFirstSelected() {
        return paletteAdapter.getFirstSelectedPosition() == 0;
    }

    public final boolean isPatternFirstSelected() {
        return patternAdapter.getFirstSelectedPosition() == 0;
    }

    public final boolean isFirstSelected() {
        return isReady() ? isPatternFirstSelected() : isPaletteFirstSelected();
    }

    public final boolean isPaletteSelectable() {
        return paletteAdapter.hasSelectedNonHeader();
    }

    /**
     * True only when a row other than the default one is selected.
     */
    public final boolean isPatternAvailable() {
        return patternAdapter.isSelectedNonDefault();
    }

    @Nonnull
    public final SkuUnit2.PatternItem getCurrentSku2() {
        return isPatternAvailable() ?
                patternAdapter.getSelectedItem().getPatternItem() :
                SkuUnit2.PatternItem.NONE;
    }

    // The item after the "none" entry, if there is one.
    public final SkuUnit2.PatternItem getFirstPattern() {
        return patternAdapter.getItemCount() > 1 ? patternAdapter.getItem(1).getPatternItem()
                : SkuUnit2.PatternItem.NONE;
    }

    public final EyelashesPaletteAdapter getPaletteAdapter() {
        return paletteAdapter;
    }

    /**
     * Pattern mode needs a non-default pattern; palette mode needs any selected row that is not a
     * header.
     */
    public final boolean isSelectionActive() {
        return isReady() ? isPatternAvailable() : isPaletteSelectable();
    }

    /**
     * Only moves the highlight to the stored pattern or palette; it applies nothing and does not
     * call any listener.
     */
    public void updateSelection(boolean remoteReady) {
        if (isReady()) {
            selectPattern(getCurrentItem().getPattern(), remoteReady);
        } else {
            selectPalette(getSelectedGroup().getPalette());
        }
    }

    /**
     * needReset plus a selectable palette applies that palette. needReset without one falls back
     * to row 0, applied only when the SKU is not the default. Without needReset, done runs at
     * once.
     */
    public final void restoreSelection(boolean needReset, boolean remoteReady, @Nonnull ResetListener done) {
        SkuUnit2.PaletteItem paletteItem = getSelectedGroup().getPalette();
        if (remoteReady) {
            selectPalette(paletteItem);
        }
        if (needReset && isPaletteSelectable()) {
            applyPaletteItem(paletteAdapter.getSelectedItem(), done);
        } else if (needReset && !isPaletteSelectable()) {
            selectItem(0, !getHost().isDefaultSku(), done);
        } else {
            done.onReset();
        }
    }

    public final void clearPaletteSelection() {
        paletteAdapter.clearSelection();
    }

    public final void clearPatternSelection() {
        patternAdapter.clearSelection();
    }

    public final void selectFirstPalette() {
        paletteAdapter.setSelectedPosition(0);
    }

    /**
     * Skips the NONE row at index 0 unless it is the only row; for example, 1 item gives 0 and 5
     * items give 1. The chosen row's pattern also becomes the current item.
     */
    public final void selectFirstPattern() {
        final int patternPosition = patternAdapter.getItemCount() == 1 ? 0 : 1;
        patternAdapter.setSelectedPosition(patternPosition);
        setCurrentItem(patternAdapter.getSelectedItem().getPatternItem());
    }

    public final void resetPatternSelection() {
        patternAdapter.setSelectedPosition(0);
    }

    /**
     * NONE maps to the first row. A palette the adapter cannot find gives position -1, which is
     * set without scrolling.
     */
    public final void selectPalette(SkuUnit2.PaletteItem paletteItem) {
        if (paletteItem == SkuUnit2.PaletteItem.NONE) {
            selectFirstPalette();
            return;
        }
        String paletteGuid = paletteItem.getGuid();
        final int position = paletteAdapter.indexOfSku(paletteItem);
        paletteAdapter.setSelectedPosition(position);
        if (position != -1) {
            ScrollHelper.postScrollIntoViewDefault(gridView, position);
        }
        getHost().refreshIntensity();
    }

    /**
     * A pattern that is missing while not remote-ready in pattern mode clears the selection first.
     * With an empty adapter it returns early, skipping the intensity refresh. Otherwise -1 is
     * still set and the scroll is skipped.
     */
    public final void selectPattern(SkuUnit2.PatternItem patternItem, boolean remoteReady) {
        Log.debug("EyelashesController", "pattern is: " + patternItem);
        if (patternItem == SkuUnit2.PatternItem.NONE) {
            resetPatternSelection();
            return;
        }
        final int position = patternAdapter.indexOfGuid(patternItem.getGuid());
        if (position == -1 && !remoteReady && isReady()) {
            if (patternAdapter.getItemCount() == 0) {
                return;
            }
            clearPatternSelection();
        }
        patternAdapter.setSelectedPosition(position);
        if (position != -1) {
            ScrollHelper.postScrollIntoViewDefault(gridView, position);
        }
        getHost().refreshIntensity();
    }

    /**
     * Runs the selected check on the subscribing thread, the database lookup on the query
     * scheduler, and the apply on the main thread. When nothing changes, done runs without
     * touching the preview.
     */
    public final void applyPaletteItem(@Nonnull final SkuListAdapter.SkuItem item,
                                       @Nonnull final ResetListener done) {
        final Session session = getHost().openSession();
        getHost().addDisposable(
                Single.fromCallable(this::checkPaletteSelected)
                        .observeOn(YmkDatabase.queryScheduler)
                        .map(isPaletteSelected -> isPatternChanged(item, isPaletteSelected))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .flatMap(isPatternChanged -> applyIfChanged(item, isPatternChanged))
                        .flatMapCompletable(isPatternChanged -> deferSelection(done, isPatternChanged))
                        .doFinally(session::close)
                        .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.errorLogger));
    }

    /**
     * With no palette row selected, the chain emits false and the mascara state stays as it is.
     */
    private Boolean checkPaletteSelected() throws Exception {
        if (paletteAdapter.getFirstSelectedPosition() == -1) {
            return Boolean.FALSE;
        }
        getHost().resetMascaraState();
        return Boolean.TRUE;
    }

    /**
     * Compares the first pattern GUID stored for the item's palette with the host's current
     * pattern. No selection or no stored patterns gives false, and a null first GUID counts as a
     * change.
     */
    private Boolean isPatternChanged(@Nonnull SkuListAdapter.SkuItem item, Boolean isPaletteSelected) throws Exception {
        if (!isPaletteSelected) {
            return Boolean.FALSE;
        }
        final SkuUnit2.PaletteItem sku = item.getSku();
        List<String> patterns = PatternLookup.getPatternGuids(
                YmkDatabase.getReadableDatabase(),
                sku.getPalette().getGuid(),
                null);

        if (CollectionUtils.isEmpty(patterns)) {
            return Boolean.FALSE;
        }
        String patternGuid = patterns.get(0);
        if (patternGuid == null) {
            return Boolean.TRUE;
        }
        return Boolean.valueOf(!patternGuid.equals(getHost().getPatternGuid()));
    }

    private SingleSource<Boolean> applyIfChanged(
            @Nonnull SkuListAdapter.SkuItem item,
            Boolean havePattern) throws Exception {
        // True when the item's palette SKU GUID equals the current palette's, despite the name.
        final boolean paletteChanged = (item.getSku().getPalette().getSkuGuid()
                .equals(getSkuUnit().getCurrentPalette().getPalette().getSkuGuid()));
        // Nothing to apply when there is no new pattern and the palette is the current one.
        if (!havePattern && paletteChanged) {
            return Single.just(Boolean.FALSE);
        }

        // The group is set before the current SKU is read, because getCurrentSku runs on the query
        // scheduler after this and resolves from the new group.
        setSelectedGroup(item.getSku());

        return Single.fromCallable(this::getCurrentSku)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(EyelashesController.this::applyItem);
    }

    private Boolean applyItem(SkuUnit2.PatternItem sku) throws Exception {
        setCurrentItem(sku);
        return Boolean.TRUE;
    }

    private io.reactivex.CompletableSource deferSelection(ResetListener done, Boolean needFinish) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> onPatternDone(needFinish, done));
    }

    /**
     * false means nothing was applied, so done runs at once. true loads intensity without the
     * selected-item flag, then applies the SKU to the preview.
     */
    private void onPatternDone(Boolean needFinish, @Nonnull ResetListener done) {
        if (!needFinish) {
            done.onReset();
            return;
        }
        getHost()
                .loadSkuIntensity(getSkuUnit(), false)
                .subscribe(CompletableObservers.forAction(() -> applyDeferred(done)));
    }

    private void applyDeferred(@Nonnull ResetListener done) throws Exception {
        getHost().applySkuToPreview(getSkuUnit(), true, true, done);
    }

    /**
     * Ends at once if no pattern row is selected or the pattern already matches the host's GUID.
     * Otherwise it sets the current item, then applies according to the mascara panel state:
     * inactive waits for the load callback (errors call done), visible waits for the mascara
     * callback, and any other state applies now.
     */
    public final void applyPattern(@Nonnull BasePatternAdapter.PatternItem item, boolean isSelectedItem, final ResetListener done) {
        if (patternAdapter.getFirstSelectedPosition() == -1) {
            done.onReset();
            return;
        }
        // An invalid mascara item leaves stale state behind, so it is reset before the new pattern
        // is chosen.
        if (!getHost().getMascaraItem().isValid()) {
            getHost().resetMascaraState();
        }
        if (item.getPatternItem().getGuid().equals(getHost().getPatternGuid())) {
            done.onReset();
            return;
        }
        final SkuUnit2.PatternItem pattern = item.getPatternItem();
        setCurrentItem(pattern);
        if (!getHost().isMascaraPanelActive()) {
            getHost().setMascaraLoadCallback(new SkuUnit2.Listener() {
                @Override
                public void onError(Throwable e) {
                    done.onReset();
                }

                @Override
                public void onReady() {
                    applySkuPattern(pattern, isSelectedItem, done);
                }

                @Override
                public void onComplete() {
                    applySkuPattern(pattern, isSelectedItem, done);
                }

            });
        } else if (getHost().isMascaraPanelVisible()) {
            getHost().setMascaraCallback(() -> applyPatternRetry(pattern, isSelectedItem, done));
        } else {
            applySkuPattern(pattern, isSelectedItem, done);
        }
    }

    private void applyPatternRetry(SkuUnit2.PatternItem pattern, boolean isSelectedItem, ResetListener done) {
        applySkuPattern(pattern, isSelectedItem, done);
    }

    /**
     * Re-selecting the NONE row in pattern mode resets the mascara state, so the pattern is not
     * layered on an old mascara. The selected group takes the mascara item only if it is valid.
     */
    public final void applySkuPattern(@Nonnull SkuUnit2.PatternItem sku, boolean isSelectedItem, final ResetListener done) {
        if (!getHost().isMascaraPanelVisible()) {
            getHost().reloadMascara();
        }
        getHost().selectMascaraPattern(sku);
        if (isReady() && isPatternFirstSelected()) {
            getHost().resetMascaraState();
        }
        setSelectedGroup(getHost().getMascaraItem().isValid() ? getHost().getMascaraItem() : getSelectedGroup());
        // Intensity must finish loading before the preview apply, or the preview would use the old
        // strength.
        getHost().loadSkuIntensity(getSkuUnit(), isSelectedItem)
                .subscribe(CompletableObservers.forAction(() -> applyDeferredItem(done)));
    }

    private void applyDeferredItem(@Nonnull ResetListener done) throws Exception {
        getHost().applySkuToPreview(getSkuUnit(), true, true, done);
    }

    /**
     * Host selection, intensity and SKU unit are refreshed before the optional preview apply, so
     * the apply reads the updated state.
     */
    public final void finishSelection(final boolean apply, final ResetListener done) {
        getHost().clearEyelashSelection();
        getHost().refreshIntensity();
        getSkuUnit().refreshSelection();
        getHost().updateSkuUnit();
        getHost().updateFreeTrialToast(null);
        if (apply) {
            getHost().applySkuToPreview(getSkuUnit(), true, true, done);
        } else {
            done.onReset();
        }
    }

    /**
     * A CUSTOM pattern has no download of its own, so the host's pattern GUID is the one to check.
     */
    private String resolvePatternGuid() throws Exception {
        String skuGuid = getCurrentItem().getGuid();
        return skuGuid.equals(YMKPrimitiveData.PatternData.CUSTOM.getGuid()) ?
                getHost().getPatternGuid() :
                skuGuid;
    }

    /**
     * Clears only the grid that belongs to the current mode; the other adapter keeps its
     * selection.
     */
    public final void selectDefault() {
        if (isReady()) {
            clearPatternSelection();
        } else {
            clearPaletteSelection();
        }
    }

    public final Single<Boolean> observePatternCheck() {
        return Single.fromCallable(this::checkPatternLoaded)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * A group with palette NONE counts as loaded. A group with no stored patterns gives false; any
     * other group gives true.
     */
    private Boolean checkPatternLoaded() throws Exception {
        SkuUnit2.PaletteItem item = getSelectedGroup();
        if (item.getPalette() == SkuUnit2.PaletteItem.NONE) {
            return Boolean.TRUE;
        }
        List<String> patterns = PatternLookup.getPatternGuids(
                YmkDatabase.getReadableDatabase(),
                item.getGuid(), null);

        if (CollectionUtils.isEmpty(patterns)) {
            return Boolean.FALSE;
        }

        Log.debug("EyelashesController", "patternGUID: " + patterns.get(0));
        return Boolean.TRUE;
    }

    /**
     * Emits true when the resolved pattern is already downloaded; the GUID is resolved on the
     * subscribing thread before the check moves to the query scheduler.
     */
    public final Single<Boolean> observeRemoteReady() {
        return Single.fromCallable(this::resolvePatternGuid)
                .observeOn(YmkDatabase.queryScheduler)
                .map(PanelDataCenter::isPatternDownloaded)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Used as a method reference in Rx maps; a null Boolean would throw when it is unboxed.
     */
    public static Boolean negate(Boolean b) throws Exception {
        return !b;
    }

}
