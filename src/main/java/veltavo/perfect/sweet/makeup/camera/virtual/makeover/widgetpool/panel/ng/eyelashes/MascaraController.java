/*
 * Drives the mascara colour list in the eyelashes panel. It owns the palette adapter shown in the
 * grid, loads palette items asynchronously, keeps the adapter's selected position in step with the
 * controller's selected group, and pushes the chosen colour to the preview. Loading goes through
 * loadPalettes or loadAndApply, which rebuild the adapter with setPalettes and then pick a
 * position. A click or applyColor queries colour swatches and hands them to PaletteLoadCallback,
 * which leads to changePalette and then applyPalette. Async results are gated by the panel's
 * lifecycle provider and tied to a pending task, and completion is reported through the
 * ResetListener passed down each chain.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyelashes;

import android.app.Activity;
import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.colorlist.SelectableAdapter;
import app.colorlist.SkuListAdapter;
import app.editflow.ScrollHelper;
import app.util.HangupListeners;
import app.futures.FutureCallbacks;
import rx.CompletableObservers;
import rx.ErrorConsumers;

import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.pf.common.utility.Log;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import rx.ErrorConsumers;

import preload.ResourcePreloader;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public class MascaraController extends CameraBasePanel {
    /**
     * Starts as an empty adapter, so selection reads before palettes load see no items instead of
     * null. setPalettes replaces the whole adapter.
     */
    public MascaraPaletteAdapter paletteAdapter;

    public MascaraController(EyelashesPanel panel, View view) {
        super(panel, view, R.id.mascaraContainer, ItemSubType.MASCARA, true);
        this.paletteAdapter = new MascaraPaletteAdapter(panel.getActivity(), Collections.<SkuUnit2.PaletteItem>emptyList());
    }

    /**
     * Selects position 0 and posts the scroll so the grid moves to it.
     */
    public final void selectFirstItem() {
        this.paletteAdapter.setSelectedPosition(0);
        ScrollHelper.postScrollIntoViewDefault(this.gridView, 0);
    }

    /**
     * NONE always maps to the first item. A palette not found in the adapter falls back to
     * position 0, or does nothing if the adapter is empty. For example, indexOfSku returning 3
     * selects and scrolls to 3, then refreshes intensity.
     */
    public void selectPalette(SkuUnit2.PaletteItem paletteItem) {
        int position = 0;
        if (paletteItem == SkuUnit2.PaletteItem.NONE) {
            selectFirstItem();
            return;
        }
        int index = this.paletteAdapter.indexOfSku(paletteItem);
        if (index != -1) {
            position = index;
        } else if (this.paletteAdapter.getItemCount() == 0) {
            return;
        }
        // Without a grid view the selection is left unchanged.
        if (this.gridView != null) {
            this.paletteAdapter.setSelectedPosition(position);
            ScrollHelper.postScrollIntoViewDefault(this.gridView, position);
            getPanel().refreshIntensity();
        }
    }

    /**
     * The adapter is new on every call, so its click actions must be reattached and it must be
     * bound to the MASCARA type before the grid receives it.
     */
    public final void setPalettes(Activity activity, List<SkuUnit2.PaletteItem> palettes) {
        this.paletteAdapter = new MascaraPaletteAdapter(activity, palettes);
        setupAdapterListeners();
        getSkuHelper().bindItemWithType(this.paletteAdapter, ItemSubType.MASCARA);
        this.gridView.setAdapter(this.paletteAdapter);
    }

    public final void applyColor(SkuListAdapter.SkuItem item, boolean fromSkuEditor, CameraBasePanel.ResetListener callback) {
        // With nothing selected (position -1) there is nothing to apply, so the caller is reset at
        // once.
        if (this.paletteAdapter.getFirstSelectedPosition() == -1) {
            callback.onReset();
            return;
        }
        // Eyelashes are cleared first when the controller is not ready or the current pattern is
        // invalid.
        if (!(isReady() && getPanel().getEyelashPatternHolder().isValid())) {
            getPanel().clearEyelashes();
        }
        SkuUnit2.PaletteItem palette = item.getSku();
        YMKPrimitiveData.PaletteData data = palette.getPaletteData();
        // PaletteLoadCallback receives the swatches for this palette's data and decides how the
        // colour gets applied.
        FutureCallbacks.addCallback(CameraBasePanel.queryColorSwatches(data), HangupListeners.filterFutureAction(getPanel().getLifecycleProvider(), new PaletteLoadCallback(
            this, getPanel().createPendingTask(0L, 0), callback, data, palette, fromSkuEditor)));
    }

    public final void clearAdapter() {
        this.paletteAdapter.clearSelection();
    }

    /**
     * Sets the position first. If the controller is ready and the eyelash panel is active, it
     * finishes at once. If it is ready but the panel is not active, it defers the same steps to
     * the eyelash callback's applied or cancelled events. If it is not ready, it clears the
     * eyelash unit and finishes.
     */
    public void selectIndex(int index, boolean withApply, CameraBasePanel.ResetListener callback) {
        this.paletteAdapter.setSelectedPosition(index);
        if (isReady()) {
            if (getPanel().isEyelashPanelActive()) {
                getPanel().refreshEyelashUnit();
                finishSelection(withApply, callback);
                return;
            }
            getPanel().setEyelashCallback(new SkuUnit2.Listener() {
                @Override
                public void onApplied() {
                    MascaraController.this.getPanel().refreshEyelashUnit();
                    MascaraController.finishSelectionStatic(MascaraController.this, withApply, callback);
                }

                @Override
                public void onCancelled() {
                    MascaraController.this.getPanel().refreshEyelashUnit();
                    MascaraController.finishSelectionStatic(MascaraController.this, withApply, callback);
                }

                @Override
                public void onError(Throwable e) {
                }
            });
            return;
        }
        getPanel().clearEyelashUnit();
        finishSelection(withApply, callback);
    }

    /**
     * The eyelash unit is refreshed unless an eyelash is selected and visible, so the pattern read
     * next is current. The pattern is read before setEyelashItem replaces the item.
     */
    public final void changePalette(SkuUnit2.PaletteItem paletteItem, boolean fromSkuEditor, CameraBasePanel.ResetListener callback) {
        if (!getPanel().isEyelashSelectedAndVisible()) {
            getPanel().refreshEyelashUnit();
        }
        SkuUnit2.PatternItem pattern = getPanel().getEyelashPatternHolder();
        getPanel().setEyelashItem(paletteItem);
        applyPalette(pattern, paletteItem, fromSkuEditor, callback);
    }

    /**
     * Makes the pattern the current item and logs the beauty mode and palette name. After the
     * intensity loads, it applies the sku to the preview, which takes over the callback.
     */
    public final void applyPalette(SkuUnit2.PatternItem patternItem, SkuUnit2.PaletteItem paletteItem, boolean fromSkuEditor, CameraBasePanel.ResetListener callback) {
        setCurrentItem(patternItem);
        Object beautyMode = getBeautyMode();
        // A single "null" text serves as the log fallback for both the beauty mode and the palette
        // name.
        String nullText = "null";
        if (beautyMode == null) {
            beautyMode = nullText;
        }
        StringBuilder builder = new StringBuilder().append("MultiColorToolPanelMenu changePalette, BeautyMode = ");
        StringBuilder message = builder.append(beautyMode).append(" , palette = ");
        String name = paletteItem.getName();
        if (name != null) {
            nullText = name;
        }
        Log.debug("MascaraController", message.append(nullText).toString());
        getPanel().loadSkuIntensity(getSkuUnit(), fromSkuEditor).subscribe(CompletableObservers.forAction(() -> {
            getPanel().applySkuToPreview(getSkuUnit(), true, true, callback);
        }));
    }

    /**
     * The flag is the caller's apply choice. When true, the preview apply receives the callback;
     * otherwise the callback is reset right away. Selection is cleared, the session refreshed and
     * the unit updated before either path.
     */
    public final void finishSelection(boolean fromSkuEditor, CameraBasePanel.ResetListener callback) {
        getPanel().clearEyelashSelection();
        refreshSession();
        getPanel().updateSkuUnit();
        getPanel().updateFreeTrialToast(null);
        if (fromSkuEditor) {
            getPanel().applySkuToPreview(getSkuUnit(), true, true, callback);
        } else {
            callback.onReset();
        }
    }

    public final void refreshSession() {
        getSkuUnit().refreshSelection();
    }

    /**
     * A session that already holds an item goes through loadPalettes(false, true, false). With
     * needSelection false, that path selects the stored palette and then resets. Otherwise it
     * loads the palettes, installs them and selects index 0 without applying.
     */
    public final void loadAndApply(SessionState sessionState, CameraBasePanel.ResetListener callback) {
        if (hasSessionItem(sessionState)) {
            loadPalettes(false, true, false, callback);
        } else {
            FutureCallbacks.addCallback(loadPaletteItems(), HangupListeners.filterFutureAction(getPanel().getLifecycleProvider(), new CameraBasePanel.SkuCloseableTask<List<SkuUnit2.PaletteItem>>(getPanel().createPendingTask(0L, 0)) {
                @Override
                public void onSuccess(@Nullable List<SkuUnit2.PaletteItem> result) {
                    MascaraController.setPalettesStatic(MascaraController.this, MascaraController.this.getPanel().getActivity(), result);
                    MascaraController.this.selectIndex(0, false, callback);
                }
            }));
        }
    }

    public MascaraPaletteAdapter getPaletteAdapter() {
        return this.paletteAdapter;
    }

    /**
     * Without a session item, it falls back to index 0 without applying. Otherwise it reselects
     * the stored group and reports completion.
     */
    public final void onPaletteStateChanged(SessionState sessionState, CameraBasePanel.ResetListener callback) {
        if (!hasSessionItem(sessionState)) {
            selectIndex(0, false, callback);
        } else {
            selectPalette(getSelectedGroup());
            callback.onReset();
        }
    }

    /**
     * Picks position 1 unless the adapter holds exactly one item. For example, five items give
     * position 1 and one item gives 0. The selected group then follows the adapter's item.
     */
    public final void selectDefault() {
        int position;
        if (this.paletteAdapter.getItemCount() == 1) {
            position = 0;
        } else {
            position = 1;
        }
        this.paletteAdapter.setSelectedPosition(position);
        setSelectedGroup(this.paletteAdapter.getSelectedItem().getSku());
    }

    /**
     * Actions are keyed by view-type ordinal. Both handlers act only when the tapped position
     * differs from the current selection, and both return true in every case.
     */
    public final void setupAdapterListeners() {
        this.paletteAdapter.setClickAction(MascaraPaletteAdapter.ViewType.NONE.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder selectableViewHolder) {
                if (MascaraController.getAdapter(MascaraController.this).getFirstSelectedPosition() != selectableViewHolder.getAdapterPosition()) {
                    EyelashesPanel.logApplyEvent();
                    // The NONE entry goes through selectIndex with apply on and a no-op callback.
                    MascaraController.this.selectIndex(selectableViewHolder.getAdapterPosition(), true, SelectionCallback.NO_OP);
                    return true;
                }
                return true;
            }
        });
        this.paletteAdapter.setClickAction(MascaraPaletteAdapter.ViewType.COLOR.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder selectableViewHolder) {
                if (MascaraController.getAdapter(MascaraController.this).getFirstSelectedPosition() != selectableViewHolder.getAdapterPosition()) {
                    EyelashesPanel.logApplyEvent();
                    MascaraController.getAdapter(MascaraController.this).setSelectedPosition(selectableViewHolder.getAdapterPosition());
                    MascaraController.this.getPanel().setFromOriginal(false);
                    MascaraController.applyColorStatic(MascaraController.this, MascaraController.getAdapter(MascaraController.this).getSelectedItem(), false, SelectionCallback.NO_OP);
                } else if (ResourcePreloader.isLoaded() && MascaraController.this.isReady()) {
                    MascaraController.this.getPanel().showPremiumPreview();
                }
                return true;
            }
        });
    }

    /**
     * The sku id is captured before the session load. After loading, an unchanged id only syncs
     * the palette selection, while a changed id triggers a full reload through loadAndApply.
     * Errors are logged.
     */
    public final void observeState(SessionState state, CameraBasePanel.ResetListener callback) {
        String id = getSkuUnit().getSkuState().getSkuId();
        getPanel().addDisposable(getSkuUnit().loadForSession(state).subscribe(
            () -> handleSessionState(id, state, callback), ErrorConsumers.LOG));
    }

    private void handleSessionState(String id, SessionState state, CameraBasePanel.ResetListener callback) throws Exception {
        if (getSkuUnit().getSkuState().getSkuId().equals(id)) {
            onPaletteStateChanged(state, callback);
        } else {
            loadAndApply(state, callback);
        }
    }

    @Override
    public void onSkuApplied(boolean fromSkuEditor, SkuUnit2.Listener listener) {
        if (fromSkuEditor) {
            getPanel().setFromOriginal(false);
        }
        getPanel().getColorPickerUnit().onSkuChanged(getSkuUnit().getSkuState().getSkuId());
        getPanel().addDisposable(getPanel().syncMascaraPalette().subscribe(
                () -> {
                    applySkuAfterLoad(listener, fromSkuEditor);
                }, ErrorConsumers.DEFAULT));
    }

    private void applySkuAfterLoad(SkuUnit2.Listener listener, boolean fromSkuEditor) throws Exception {
        // Adapts the listener to a ResetListener, so completion is reported as onCancelled.
        SelectionCallback callback = listener::onCancelled;
        // For the default sku when ready, it uses the held pattern, or the default pattern if that
        // one is invalid, and always loads with apply on. Otherwise apply follows fromSkuEditor.
        if (getPanel().isDefaultSku() && isReady()) {
            SkuUnit2.PatternItem item = getPanel().getEyelashPatternHolder();
            setCurrentItem(!item.isValid() ? getSkuUnit().getDefaultPattern() : item);
            loadPalettes(fromSkuEditor, true, true, callback);
            return;
        }
        loadPalettes(fromSkuEditor, fromSkuEditor, true, callback);
    }

    /**
     * These static forwarders are used by the anonymous classes here and by PaletteListener and
     * PaletteLoadCallback. Each one only delegates to the matching instance method.
     */
    public static MascaraPaletteAdapter getAdapter(MascaraController controller) {
        return controller.paletteAdapter;
    }

    public static void applyColorStatic(MascaraController controller, SkuListAdapter.SkuItem item, boolean fromSkuEditor, CameraBasePanel.ResetListener callback) {
        controller.applyColor(item, fromSkuEditor, callback);
    }

    public static void changePaletteStatic(MascaraController controller, SkuUnit2.PaletteItem paletteItem, boolean fromSkuEditor, CameraBasePanel.ResetListener callback) {
        controller.changePalette(paletteItem, fromSkuEditor, callback);
    }

    public static void applyPaletteStatic(MascaraController controller, SkuUnit2.PatternItem patternItem, SkuUnit2.PaletteItem paletteItem, boolean fromSkuEditor, CameraBasePanel.ResetListener callback) {
        controller.applyPalette(patternItem, paletteItem, fromSkuEditor, callback);
    }

    public static void finishSelectionStatic(MascaraController controller, boolean fromSkuEditor, CameraBasePanel.ResetListener callback) {
        controller.finishSelection(fromSkuEditor, callback);
    }

    public static void setPalettesStatic(MascaraController controller, Activity activity, List<SkuUnit2.PaletteItem> palettes) {
        controller.setPalettes(activity, palettes);
    }

    public boolean isFirstSelected() {
        return this.paletteAdapter.getFirstSelectedPosition() == 0;
    }

    /**
     * After installing the palettes, apply mode reselects the stored group, an active eyelash sub
     * panel selects the first item, and otherwise the selection is cleared. Then a selection past
     * 0 is recoloured through applyColor. A selection at 0 with needSelection true is reselected,
     * applying only when the sub panel is inactive. Any other case just resets.
     */
    public final void loadPalettes(boolean needSelection, boolean withApply, boolean fromSkuEditor, CameraBasePanel.ResetListener callback) {
        FutureCallbacks.addCallback(loadPaletteItems(), HangupListeners.filterFutureAction(getPanel().getLifecycleProvider(), new CameraBasePanel.SkuCloseableTask<List<SkuUnit2.PaletteItem>>(getPanel().createPendingTask(0L, 0)) {
            @Override
            public void onSuccess(@Nullable List<SkuUnit2.PaletteItem> result) {
                MascaraController.setPalettesStatic(MascaraController.this, MascaraController.this.getPanel().getActivity(), result);
                SkuUnit2.PaletteItem selected = MascaraController.this.getSelectedGroup();
                if (withApply) {
                    MascaraController.this.selectPalette(selected);
                } else if (MascaraController.this.getPanel().isEyelashSubPanelActive()) {
                    MascaraController.this.selectFirstItem();
                } else {
                    MascaraController.this.clearAdapter();
                }
                if (!needSelection || !MascaraController.this.hasNonDefaultSelection()) {
                    boolean apply = true;
                    if (!needSelection || !MascaraController.this.isFirstSelected()) {
                        callback.onReset();
                        return;
                    }
                    MascaraController mascaraController = MascaraController.this;
                    if (MascaraController.this.getPanel().isEyelashSubPanelActive()) {
                        apply = false;
                    }
                    mascaraController.selectIndex(0, apply, callback);
                    return;
                }
                MascaraController.applyColorStatic(MascaraController.this, MascaraController.getAdapter(MascaraController.this).getSelectedItem(), fromSkuEditor, callback);
            }
        }));
    }

    /**
     * True only for a real selection past the first item. For example, -1 gives false, 0 gives
     * false and 3 gives true.
     */
    public final boolean hasNonDefaultSelection() {
        return (this.paletteAdapter.getFirstSelectedPosition() == -1 || isFirstSelected()) ? false : true;
    }

    public final boolean isSingleItem() {
        return this.paletteAdapter.getItemCount() == 1;
    }

    public interface SelectionCallback extends CameraBasePanel.ResetListener {
        /**
         * Used by click handlers, which need no completion signal.
         */
        public static final SelectionCallback NO_OP = new SelectionCallback() {
            @Override
            public void onReset() {
            }
        };
    }
}
