/*
 * Runs a single-list live mascara panel: a palette of mascara items with no pattern sub-menu, so
 * the pattern getters return null and sub-item selection does nothing. Loading binds the palette
 * adapter and reads palettes on the database query scheduler. It then binds them and their click
 * actions on the main thread, resets the panel and applies the selected item. A color tap selects
 * and scrolls on the main thread and loads the matching pattern on the query scheduler; back on
 * the main thread it stores the pattern, updates the sku, fixes accessibility order and refreshes.
 * buildLiveFilter turns the current palette, pattern and color data into an eyelash effect and
 * waits, on a worker thread, for the camera to take it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.content.AccessibilityUtils;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;

import app.ids.YmkDatabase;

import app.editflow.ScrollHelper;

import app.threading.ThreadChecks;

import app.util.HangupListeners;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.BaseCameraPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import rx.ErrorConsumers;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

public final class MultiBrandMascaraPanel extends ConsultationPanelBase {

    public RecyclerView recyclerView;
    public MultiBrandPaletteAdapter.LivePaletteAdapter paletteAdapter;

    /**
     * Created during construction with this panel as its enclosing instance; getDefaultSkuState
     * returns it.
     */
    public SkuPanel.SkuCallback skuCallback = new EyelashListener(this);

    /**
     * bindViews runs when the chain is built, not when it is subscribed. Palettes are read off the
     * main thread and bound on the main thread.
     */
    public final Completable createLoadFlow() {
        bindViews();
        return Single.fromCallable(this::loadSkuList)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(this::bindPaletteChain);
    }

    public final void bindViews() {
        // Each call creates a new adapter; the cast relies on createAdapter returning a
        // LivePaletteAdapter, which this class's override does.
        recyclerView = getPaletteRecyclerView();
        MultiBrandPaletteAdapter.LivePaletteAdapter adapter = (MultiBrandPaletteAdapter.LivePaletteAdapter) createAdapter();
        paletteAdapter = adapter;
    }

    private List loadSkuList() throws Exception {
        // Blocks until palettes load; it is only reached through fromCallable on the query
        // scheduler.
        return skuUnit.loadPalettes().blockingGet();
    }

    private CompletableSource bindPaletteChain(List list) throws Exception {
        return Completable.fromAction(() -> bindPalettes(list));
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        bindViews();
    }

    public void runItemAction(int position) {
        // subscribeOn puts the selection step on the main thread, and observeOn moves the pattern
        // load to the query scheduler.
        addDisposable(Completable.fromAction(() -> applyItemSelection(position))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(YmkDatabase.queryScheduler)
                .andThen(Single.fromCallable(this::loadPatternItem))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPatternItemLoaded, ErrorConsumers.errorLogger));
    }

    private void onPatternItemLoaded(SkuUnit2.PatternItem patternItem) throws Exception {
        // The loaded pattern is stored before the sku is updated and the panel refreshed.
        skuUnit.setSelectedPattern(patternItem);
        updateSelectedSku(paletteAdapter.getSelectedItem().getPaletteItem());
        warnAccessibilityOrder(getActivity());
        refreshPanel();
    }

    private void reloadSelection() {
        // Resets the panel, then reapplies the currently selected palette item's sku and
        // refreshes.
        resetPanel();
        updateSelectedSku(paletteAdapter.getSelectedItem().getPaletteItem());
        refreshPanel();
    }

    @Override
    public Completable createLoadCompletable() {
        // reloadSelection runs only after the palettes are bound and their click actions set.
        return createLoadFlow()
                .andThen(Completable.fromAction(this::reloadSelection))
                ;
    }

    @Override
    public void warnAccessibilityOrder(Activity activity) {
        if (!HangupListeners.activityAlive(activity).isAlive()) {
            return;
        }

        View cameraHintViewContainer = activity.findViewById(R.id.cameraTopBarContainer);
        View plainSkuInfoView = activity.findViewById(R.id.brand_watermark_container);
        View cameraTopBar = activity.findViewById(R.id.consultation_mode_preview_text);
        View mainMenuRecyclerView = activity.findViewById(R.id.live_makeup_main_menu);
        View categoryContainer = activity.findViewById(R.id.liveCameraCategoryContainer);
        View textView = activity.findViewById(R.id.cameraMediaButtonContainer);
        View showPatternButton = activity.findViewById(R.id.liveCamShowPatternButton);


        AccessibilityUtils.setTraversalBefore(cameraHintViewContainer, R.id.consultation_mode_preview_text);
        AccessibilityUtils.setTraversalBefore(cameraTopBar, R.id.brand_watermark_container);

        // The watermark links to the brand name only when hasValidBrand holds; otherwise it links
        // to the back button.
        AccessibilityUtils.setTraversalBefore(plainSkuInfoView, hasValidBrand() ? R.id.product_brand_name : R.id.onebrand_back_button);
        AccessibilityUtils.setTraversalBefore(mainMenuRecyclerView, R.id.liveCameraCategoryContainer);
        AccessibilityUtils.setTraversalBefore(categoryContainer, R.id.cameraMediaButtonContainer);
        AccessibilityUtils.setTraversalBefore(textView, R.id.cameraModeContainer);
        // The pattern button is linked to the sub-menu list id, even though this panel returns no
        // sub-menu recycler.
        AccessibilityUtils.setTraversalBefore(showPatternButton, R.id.livePanelSubMenuRecyclerView);
    }

    @Override
    public ItemSubType getItemSubType() {
        return ItemSubType.MASCARA;
    }

    @Override
    @WorkerThread
    public CLMakeupLiveFilter buildLiveFilter() {
        // Checks that this runs on a worker thread; the submit below blocks until the effect
        // future finishes.
        ThreadChecks.assertWorkerThread();
        ApplyEffectCtrl.ConfigurationBuilder builder;

        CLMakeupLiveFilter filter = cameraCtrl.getLiveCamCtrl().getRenderer().getFilter();
        // Returns null without submitting when the renderer has no filter or the panel cannot be
        // shown.
        if (filter == null || !canShowPanel()) {
            return null;
        }

        // Takes the current pattern's guid; the palette guid comes from the selected adapter item
        // below.
        String pattern = skuUnit.getCurrentPattern().getGuid();
        SkuUnit2.SkuItem skuItem = skuUnit.getCurrentPattern();
        YMKPrimitiveData.ColorData cd = LiveBaseFragment.resolveBeautyData(skuUnit, getBeautyMode(), paletteAdapter);

        // Missing color data is reported to the camera controller and yields null instead of an
        // effect without colors.
        if (cd == null) {
            BaseCameraPanel.reportMissingFilter(cameraCtrl, getBeautyMode());
            return null;
        }

        builder = cameraCtrl.getLiveCamCtrl().getEffectCtrl()
                        .newConfiguration(getBeautyMode())
                        .withPalette(paletteAdapter.getSelectedItem().getGuid())
                        .withPattern(pattern)
                        .withColors(Collections.singletonList(cd));

        // The configuration's first effect is also recorded against the eyelash mode before the
        // build.
        PanelDataCenter.applyEffectToMode(getBeautyMode(), builder.getEffect(0));

        ApplyEffectCtrl.EffectFeature effectFeature = builder.build();
        try {
            // get() blocks this worker thread until the camera has processed the effect; the
            // filter is returned only after that.
            cameraCtrl.getLiveCamCtrl().submit(effectFeature).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag, logs the exception and returns null.
            Thread.currentThread().interrupt();
            Log.errorThrowable("MultiBrandMascaraPanel", "", e);
            return null;
        } catch (ExecutionException e) {
            // A failure inside the submitted work is logged and becomes a null filter.
            Log.errorThrowable("MultiBrandMascaraPanel", "", e);
            return null;
        }

        return filter;
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuCallback;
    }

    @Override
    public ColorItemAdapter<?, ?, ?> getAdapter() {
        return paletteAdapter;
    }

    @Override
    public ColorItemAdapter<?, ?, ?> createAdapter() {
        // Always a LivePaletteAdapter in mascara mode, which the cast in bindViews depends on.
        return new MultiBrandPaletteAdapter.LivePaletteAdapter(getActivity(), SkuBeautyMode.FeatureMode.MASCARA);
    }

    @Override
    public MultiBrandPatternAdapter getPatternAdapter() {
        // There is no pattern list here, so any caller of getPatternAdapter or getSubMenuRecycler
        // on this panel must accept null.
        return null;
    }

    @Override
    public RecyclerView getSubMenuRecycler() {
        return null;
    }

    @Override
    public void onSubItemSelected(int position) {

    }

    
    public boolean isLivePanel() {
        return true;
    }

    @Override
    public MakeupLookSettings.BaseSetting getSettings() {
        return BeautyEffectBuilder.createEyeLashesData();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LASHES;
    }

    public boolean hasValidBrand() {
        // Same rule as LiveGridPanel: false without an adapter or selection; otherwise it needs a
        // non-empty brand other than the literal below and a non-empty sku guid.
        int selection = -1;
        if (paletteAdapter != null) {
            selection = paletteAdapter.getFirstSelectedPosition();
        }

        if (paletteAdapter == null || selection == -1) {
            return false;
        }

        String currentBrand = skuUnit.getSkuInfo().getBrand();
        String currentSku = paletteAdapter.getSelectedItem().getPaletteItem().getSkuItemGuid();
        return !"Perfect".equals(currentBrand) && !TextUtils.isEmpty(currentBrand) && !TextUtils.isEmpty(currentSku);
    }

    private SkuUnit2.PatternItem loadPatternItem() throws Exception {
        return skuUnit.loadSelectedPattern().blockingGet();
    }

    private void applyItemSelection(int position) {
        // Reached on the main thread through runItemAction; the sku unit's palette is set before
        // the pattern load that follows there.
        paletteAdapter.setSelectedPosition(position);
        paletteAdapter.setPendingPosition(position);
        ScrollHelper.scrollToCenterItem(recyclerView, position);
        skuUnit.setSelectedPalette(paletteAdapter.getSelectedItem().getPaletteItem());
    }

    private void bindPalettes(List list) {
        // A SkuUnit over the same sku panel binds the adapter before the items are set; the local
        // instance is not kept.
        SkuUnit skuUnit = new SkuUnit(this.skuUnit.getSkuPanel());
        skuUnit.bindItem(paletteAdapter);

        paletteAdapter.setItems2(list);

        // Click actions are set before the adapter is attached to the list.
        paletteAdapter.setClickAction(MultiBrandPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), this::onColorSelected);
        paletteAdapter.setClickAction(MultiBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), this::onNoneSelected);

        recyclerView.setAdapter(paletteAdapter);
    }

    private boolean onColorSelected(SelectableAdapter.SelectableViewHolder holder) {
        LiveBaseFragment.startTryoutWithoutAnimation();
        // Color taps take the asynchronous path through runItemAction.
        runItemAction(holder.getAdapterPosition());
        return true;
    }

    private boolean onNoneSelected(SelectableAdapter.SelectableViewHolder holder) {
        // The none item only updates the selection and refreshes; unlike a color tap, it loads no
        // pattern and does not set the sku unit's palette.
        LiveBaseFragment.startTryoutWithoutAnimation();
        paletteAdapter.setSelectedPosition(holder.getAdapterPosition());
        paletteAdapter.setPendingPosition(paletteAdapter.getFirstSelectedPosition());
        refreshPanel();
        return true;
    }
}
