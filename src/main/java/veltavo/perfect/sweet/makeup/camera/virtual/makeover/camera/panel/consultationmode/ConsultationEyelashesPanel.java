/*
 * Drives the consultation-mode eyelashes list: a single palette RecyclerView with COLOR and NONE
 * rows and no pattern list, since getPatternRecyclerView and getPatternAdapter return null.
 * createLoadSingle recreates the adapter, loads palettes on the background scheduler and binds
 * them on the main thread; refreshPalettes then sets up the consultation UI and restores the
 * selection. Choosing a color by tap or fling goes through applyPaletteIndex. It selects the row
 * on the main thread, reads SKU info in the background, then stores it, updates the SKU and
 * reorders accessibility traversal back on the main thread. applyLiveEffect applies one resolved
 * color, or removes the effect when none resolves.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import app.content.AccessibilityUtils;
import app.editflow.ScrollHelper;
import executor.AppSchedulers;
import app.threading.ThreadChecks;
import app.util.HangupListeners;

import rx.ErrorConsumers;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.BaseCameraPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraPatternPalettePanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

public final class ConsultationEyelashesPanel extends ConsultationPanelBase {

    public RecyclerView recyclerView;
    /**
     * initViews replaces this adapter on each onViewCreated and createLoadSingle call, so
     * setupPalettes installs the click actions on each new instance.
     */
    public LiveEyelashesPaletteAdapter paletteAdapter;
    /**
     * A color tap goes through applyPaletteIndex, which also reloads and applies the SKU info.
     */
    public final SelectableAdapter.ClickPredicate onColorClick = new SelectableAdapter.ClickPredicate() {
        @Override
        public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
            LiveBaseFragment.startTryoutWithoutAnimation();
            applyPaletteIndex(holder.getAdapterPosition());
            return true;
        }
    };
    /**
     * A NONE tap selects the row and makes it pending without scrolling or touching skuUnit, then
     * refreshes the panel.
     */
    public final SelectableAdapter.ClickPredicate onNoneClick = new SelectableAdapter.ClickPredicate() {
        @Override
        public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
            LiveBaseFragment.startTryoutWithoutAnimation();
            paletteAdapter.setSelectedPosition(holder.getAdapterPosition());
            // The pending position is set to the selection that was just made.
            paletteAdapter.setPendingPosition(paletteAdapter.getFirstSelectedPosition());
            refreshPanel();
            return true;
        }
    };
    public SkuPanel.SkuCallback skuListener = new EyelashesFeatureListener(this);

    /**
     * The panel has no pattern list, so this callback does nothing.
     */
    @Override
    public void onPatternSelected(int directionIndex) {
    }

    /**
     * Binds a new local SkuUnit over the field's SKU panel to the adapter and installs the COLOR
     * and NONE click actions before the adapter is attached.
     */
    private void setupPalettes(List palettes) {
        SkuUnit skuUnit = new SkuUnit(this.skuUnit.getSkuPanel());
        skuUnit.bindItem(paletteAdapter);
        paletteAdapter.setItems(palettes);
        paletteAdapter.setClickAction(LiveEyelashesPaletteAdapter.ViewType.COLOR.ordinal(), onColorClick);
        paletteAdapter.setClickAction(LiveEyelashesPaletteAdapter.ViewType.NONE.ordinal(), onNoneClick);
        recyclerView.setAdapter(paletteAdapter);
    }

    @Override
    public io.reactivex.Completable createLoadTask() {
        // The palettes must be bound before refreshPalettes reads the selected item.
        return createLoadSingle().andThen(io.reactivex.Completable.fromRunnable(this::refreshPalettes));
    }

    /**
     * The selected and pending positions move together, the row is centered, and skuUnit is given
     * the chosen palette before the SKU info is read.
     */
    private void selectPalette(int position) {
        paletteAdapter.setSelectedPosition(position);
        paletteAdapter.setPendingPosition(position);
        ScrollHelper.scrollToCenterItem(recyclerView, position);
        skuUnit.setSelectedPalette(paletteAdapter.getSelectedItem().getPalette());
    }

    /**
     * The SKU selection is stored first so the SKU info and hasBrandName read skuUnit after the
     * update.
     */
    private void applySkuItem(SkuInfo skuItem) throws Exception {
        skuUnit.setSkuInfo(skuItem);
        updateSelectedSku(paletteAdapter.getSelectedItem().getPalette());
        warnAccessibilityOrder(getActivity());
        restoreSelection();
    }

    /**
     * Runs after the palettes are bound; the SKU update is skipped while no adapter exists.
     */
    private void refreshPalettes() {
        setupConsultationUi();
        if (paletteAdapter != null) {
            updateSelectedSku(paletteAdapter.getSelectedItem().getPalette());
        }
        restoreSelection();
    }

    /**
     * Does nothing once the activity is no longer alive. Otherwise it chains the screen-reader
     * order: top bar, preview text, watermark, then the product brand name when hasBrandName is
     * true, or the back button when it is false. The menu, category, media and mode containers
     * form a second chain, and the shortcut button goes before the sub-menu list.
     */
    @Override
    public void warnAccessibilityOrder(Activity parentActivity) {
        if (HangupListeners.activityAlive(parentActivity).isAlive()) {
            View cameraTopBarContainer = parentActivity.findViewById(R.id.cameraTopBarContainer);
            View watermarkContainer = parentActivity.findViewById(R.id.brand_watermark_container);
            View consultationPreviewText = parentActivity.findViewById(R.id.consultation_mode_preview_text);
            View liveCameraMainMenuContainer = parentActivity.findViewById(R.id.live_makeup_main_menu);
            View liveCameraCategoryContainer = parentActivity.findViewById(R.id.liveCameraCategoryContainer);
            View cameraMediaButtonContainer = parentActivity.findViewById(R.id.cameraMediaButtonContainer);
            View liveCameraShortcutContainer = parentActivity.findViewById(R.id.liveCamShowPatternButton);
            AccessibilityUtils.setTraversalBefore(cameraTopBarContainer, R.id.consultation_mode_preview_text);
            AccessibilityUtils.setTraversalBefore(consultationPreviewText, R.id.brand_watermark_container);
            AccessibilityUtils.setTraversalBefore(watermarkContainer, hasBrandName() ? R.id.product_brand_name : R.id.onebrand_back_button);
            AccessibilityUtils.setTraversalBefore(liveCameraMainMenuContainer, R.id.liveCameraCategoryContainer);
            AccessibilityUtils.setTraversalBefore(liveCameraCategoryContainer, R.id.cameraMediaButtonContainer);
            AccessibilityUtils.setTraversalBefore(cameraMediaButtonContainer, R.id.cameraModeContainer);
            AccessibilityUtils.setTraversalBefore(liveCameraShortcutContainer, R.id.livePanelSubMenuRecyclerView);
        }
    }

    /**
     * Flings are ignored when the list is empty or the live makeup control is still processing.
     */
    @Override
    public void onFlingDirection(FlingGestureListener.Direction direction) {
        ColorItemAdapter<?, ?, ?> itemAdapter = getColorAdapter();

        if(itemAdapter == null || itemAdapter.getItemCount() == 0) {
            return;
        }
        if (LiveMakeupCtrl.isProcessing()) {
            return;
        }

        int size = itemAdapter.getItemCount();
        int selected = CameraPatternPalettePanel.nextWrappedIndex(direction, 1, size, itemAdapter.getSelectedPositions());
        // -1 means there is no index to move to.
        if (selected != -1) {
            // The list scrolls to the new row first, and then the row is applied the same way as a
            // tap.
            ScrollHelper.postScrollIntoViewDefault(getPaletteRecyclerView(), selected);
            applyPaletteIndex(selected);
        }
    }

    private static final String TAG = "MultiBrandEyelashesPanel";

    @Override
    @WorkerThread
    public CLMakeupLiveFilter applyLiveEffect() {
        // The method must stay off the main thread because it waits on the applyEffect future
        // below.
        ThreadChecks.assertNotMainThread();
        CLMakeupLiveFilter liveFilter = cameraCtrl.getMakeupCamCtrl().getRenderer().getFilter();
        if (liveFilter == null || !canApplyEffect()) {
            return null;
        }
        final String guid = paletteAdapter.getSelectedItem().getGuid();
        final SkuUnit2.PatternItem patternAdapter = skuUnit.getSelectedPattern();
        // The single color to apply is resolved from skuUnit and the adapter selection; a null
        // result removes the eyelashes effect from the camera.
        final YMKPrimitiveData.ColorData v = LiveBaseFragment.resolveBeautyData(skuUnit, getBeautyMode(), paletteAdapter);

        if(v == null) {
            BaseCameraPanel.removeEffect(cameraCtrl, getBeautyMode());
            return null;
        }

        // apply
        final ApplyEffectCtrl.ConfigurationBuilder cfgBuilder = cameraCtrl.getMakeupCamCtrl().getApplyEffectCtrl().newConfiguration(getBeautyMode())
                .setPatternGuid(patternAdapter.getGuid())
                .setPaletteGuid(guid)
                .setColors(Collections.singletonList(v));
        // The mode's stored configuration is updated from configuration 0 before the feature is
        // built.
        PanelDataCenter.applyEffectToMode(getBeautyMode(), cfgBuilder.getConfiguration(0));
        ApplyEffectCtrl.EffectFeature effectFeature = cfgBuilder.build();
        try {
            // Blocks until the effect is applied. An interrupt restores the thread's interrupt
            // flag; either failure is logged and returns null.
            cameraCtrl.getMakeupCamCtrl().applyEffect(effectFeature).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.errorThrowable(TAG, "", e);
            return null;
        } catch (ExecutionException e) {
            Log.errorThrowable(TAG, "", e);
            return null;
        }
        return liveFilter;
    }

    @Override
    public MultiBrandPatternAdapter getPatternAdapter() {
        return null;
    }

    @Override
    public ItemSubType getItemSubType() {
        return ItemSubType.EYELASHES;
    }

    @Override
    public ColorItemAdapter<?, ?, ?> getColorAdapter() {
        return paletteAdapter;
    }

    /**
     * False when there is no adapter or no selection (-1). Otherwise it is true only when the SKU
     * brand is non-empty and not the one excluded literal, and the selected palette has a
     * non-empty SKU GUID.
     */
    public boolean hasBrandName() {
        int selectedPosition = (paletteAdapter != null) ? paletteAdapter.getFirstSelectedPosition() : -1;
        if (paletteAdapter == null || selectedPosition == -1) {
            return false;
        }

        final String oneBrand = skuUnit.getSkuInfo().getBrand();
        final String skuGuid = paletteAdapter.getSelectedItem().getPalette().getSkuGuid();

        return !"Perfect".equals(oneBrand) &&
                !TextUtils.isEmpty(oneBrand) &&
                !TextUtils.isEmpty(skuGuid);
    }

    /**
     * initViews runs first, so a fresh adapter exists before the loaded list is bound on the main
     * thread.
     */
    public final io.reactivex.Completable createLoadSingle() {
        initViews();
        return io.reactivex.Single.fromCallable(this::loadPaletteData)
                .subscribeOn(AppSchedulers.background)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(this::setupPalettesTask);
    }

    /**
     * Selection runs on the main thread, the SKU info is read on the background scheduler, and
     * applySkuItem runs back on the main thread. The subscription is held through addDisposable,
     * and errors go to the error logger.
     */
    public void applyPaletteIndex(int index) {
        addDisposable(io.reactivex.Completable.fromRunnable(() -> {
                selectPalette(index);
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).observeOn(AppSchedulers.background)
                .andThen(io.reactivex.Single.fromCallable(this::loadSkuItem))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::applySkuItem, ErrorConsumers.errorLogger));
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LASHES;
    }

    @Override
    public ColorItemAdapter<?, ?, ?> createPaletteAdapter() {
        return new LiveEyelashesPaletteAdapter(getActivity());
    }

    /**
     * Both fields are reassigned here; the new adapter has no items until setupPalettes runs.
     */
    public final void initViews() {
        recyclerView = getPaletteRecyclerView();
        paletteAdapter = (LiveEyelashesPaletteAdapter) createPaletteAdapter();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.panel_live_cam_base_eyelashes, container, false);
        return rootView;
    }

    
    public boolean hasCustomLayout() {
        return true;
    }

    @Override
    public RecyclerView getPatternRecyclerView() {
        return null;
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuListener;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDefaultSetting() {
        return BeautyEffectBuilder.createEyeLashesData();
    }

    /**
     * blockingGet is acceptable here because createLoadSingle subscribes this call on the
     * background scheduler.
     */
    private List loadPaletteData() throws Exception {
        return skuUnit.loadPalettes().blockingGet();
    }

    private io.reactivex.CompletableSource setupPalettesTask(List repoCallResultWithParsedData) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> setupPalettes(repoCallResultWithParsedData));
    }

    private SkuInfo loadSkuItem() throws Exception {
        return skuUnit.getSkuInfo();
    }
}
