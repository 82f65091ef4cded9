/*
 * Lipstick consultation panel that loads palette SKUs off the main thread, shows them in a
 * lipstick palette adapter, and renders the selected palette and pattern as a live camera effect.
 * createPaletteLoadChain empties the list, queries palettes on YmkDatabase.queryScheduler, then
 * binds them and wires click listeners on the main thread. applyLiveFilter runs on a worker
 * thread, reads the palette and pattern selections, builds an effect configuration and blocks
 * until the camera's effect controller has applied it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.BaseCameraPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.ids.YmkDatabase;
import app.threading.ThreadChecks;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import app.colorlist.ColorItemAdapter;
import app.colorlist.BasePatternAdapter;

public final class LipstickConsultationPanel extends ConsultationPanelBase2 {

    /**
     * Called on the main thread inside the load chain; replaces the adapter's items with the
     * loaded list, reattaches the adapter, then registers the palette listeners.
     */
    private void applyPaletteList(List skuDataList) {
        // Binds the palette adapter through a fresh SkuUnit of the current sku panel
        new SkuUnit(skuUnit.getSkuPanel()).bindItem(paletteAdapter);
        paletteAdapter.setItems2(skuDataList);
        paletteRecycler.setAdapter(paletteAdapter);

        bindPaletteListeners();
    }

    /**
     * Blocks until the SKU unit's palette Single emits; it is called only from the fromCallable in
     * createPaletteLoadChain, so it runs on the query scheduler.
     */
    private List loadPalettes() throws Exception {
        return skuUnit.loadPalettes().blockingGet();
    }

    /**
     * fromRunnable delays the binding until subscription, which happens on the main thread because
     * of the preceding observeOn.
     */
    private io.reactivex.CompletableSource createSkuSelectionChain(List skuDataList) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> applyPaletteList(skuDataList));
    }

    @Override
    public io.reactivex.Completable createPaletteLoadChain() {
        // These resets run at call time, not at subscription, so the list shows empty with no
        // selection until the query result is bound.
        paletteAdapter.clearSelection();
        paletteAdapter.setItems2(Collections.emptyList());
        paletteRecycler.setAdapter(paletteAdapter);

        // Nothing is queried until a caller subscribes; an exception from loadPalettes becomes an
        // error of the returned Completable.
        return io.reactivex.Single.fromCallable(this::loadPalettes)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(this::createSkuSelectionChain);
    }

    @Override
    public boolean hasValidSelection() {
        // False when there is no adapter or the selected position is the adapter's none entry; the
        // cast assumes the adapter came from createPaletteAdapter.
        return paletteAdapter != null && !((OneBrandPaletteAdapter.LipstickPaletteAdapter2) paletteAdapter).isNoneItem(paletteAdapter.getSelectedPosition());
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return listener;
    }

    @Override
    public ColorItemAdapter<?, ?, ?> createPaletteAdapter() {
        return new OneBrandPaletteAdapter.LipstickPaletteAdapter2(getActivity());
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.LIP_STICK;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditor() {
        return BeautyEffectBuilder.createLipstickData();
    }

    public SkuPanel.SkuCallback listener = new LipColorEventAction(this);

    @WorkerThread
    @Override
    public CLMakeupLiveFilter applyLiveFilter() {
        // Enforces the worker-thread contract, since the apply step below blocks on a future.
        ThreadChecks.checkWorkerThread();

        CLMakeupLiveFilter filter = cameraCtrl.getEffectCtrl().getLiveRenderer().getFilter();
        // Without a live filter, or before the panel is ready, null is returned and the current
        // effect is left untouched.
        if (filter == null) {
            return null;
        } else if (!isReadyToApply()) {
            return null;
        }

        // The casts assume the palette adapter holds ColorItemWrapper entries and the pattern
        // adapter holds PatternItem entries; their product ids become the effect name and
        // category.
        ColorItemAdapter.ColorItemWrapper editingItem = (ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem();
        BasePatternAdapter.PatternItem patternItem = (BasePatternAdapter.PatternItem) patternAdapter.getSelectedItem();
        final String skuId = editingItem.getProductId();
        final String patternId = patternItem.getProductId();
        final List<YMKPrimitiveData.ColorData> beautyDataList = LiveBaseFragment.resolveBeautyList(skuUnit, getBeautyMode(), paletteAdapter);

        // A null colour list means nothing resolves for this selection, so the lipstick effect is
        // removed instead of applied.
        if (beautyDataList == null) {
            BaseCameraPanel.removeEffect(cameraCtrl, getBeautyMode());
            return null;
        }

        final ApplyEffectCtrl.EffectConfig effectConfig =
                new ApplyEffectCtrl.EffectConfig.EffectConfigBuilder()
                        .setMode(getBeautyMode())
                        .setName(skuId)
                        .setCategory(patternId)
                        .build();

        // The same palette and pattern ids feed the configuration, and every entry gets the
        // payload handler obtained from the EffectConfig built above.
        final ApplyEffectCtrl.ConfigurationBuilder configurationBuilder = cameraCtrl.getEffectCtrl()
                .newConfiguration(getBeautyMode())
                .setPatternId(patternId)
                .setPaletteId(skuId)
                .setColors(beautyDataList)
                .setPayloadForAll(PanelDataCenter.getEffectHandler(effectConfig));

        // Records the first effect parameter for this beauty mode before the feature is built and
        // applied.
        PanelDataCenter.applyEffectToMode(getBeautyMode(), configurationBuilder.getEffectParam(0));

        ApplyEffectCtrl.EffectFeature feature = configurationBuilder.build();

        try {
            // Blocks until the apply finishes; an interrupt restores the thread's interrupt flag,
            // and either failure is logged and yields null.
            cameraCtrl.getEffectCtrl().applyEffect(feature).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.errorThrowable("OneBrandLipstickPanel", "", e);
            return null;
        } catch (ExecutionException e) {
            Log.errorThrowable("OneBrandLipstickPanel", "", e);
            return null;
        }

        // Reached only after a successful apply; returns the filter fetched at the start.
        return filter;
    }

}
