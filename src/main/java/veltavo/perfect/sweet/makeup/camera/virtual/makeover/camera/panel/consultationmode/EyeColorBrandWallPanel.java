/*
 * Runs the eye colour wall of consultation mode. Loading clears the palette selection, reads the
 * SKU list for the unit's source on the database scheduler, then on the main thread binds it into
 * the palette adapter and wires the palette listeners. Later, on a worker thread, createFilter
 * turns the selected colour and pattern into an effect configuration, stores its first setting for
 * the beauty mode and blocks until the engine has applied it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import com.pf.ymk.model.YMKFeatures;
import analytics2.FeatureRoomPageViewEvent;
import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import androidx.annotation.WorkerThread;

import app.colorlist.BasePatternAdapter;
import app.colorlist.ColorItemAdapter;
import app.ids.YmkDatabase;
import app.threading.ThreadChecks;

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
import com.pf.ymk.model.SkuBeautyMode;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * The multi-brand eye colour (contact lens) wall: the brands' lens colours and their lens
 * patterns, applied live as LipstickBrandWallPanel applies its lip colours. The selected
 * pattern's id serves as both the effect category and the pattern id.
 */
public final class EyeColorBrandWallPanel extends LiveGridPanel {
    /**
     * Created with the panel and returned by getDefaultSkuState, so every caller gets this one
     * callback.
     */
    public SkuPanel.SkuCallback skuCallback = new ItemListener(this);

    /**
     * Runs on the main thread, reached from createApplyCompletable after observeOn. The adapter is
     * bound to a fresh SkuUnit over the unit's SKU panel before its items are set; listeners are
     * wired last, once the list view holds the adapter.
     */
    private void bindItemsToAdapter(List list) {
        new SkuUnit(skuUnit.getSkuPanel()).bindItem(paletteAdapter);
        paletteAdapter.setItems2(list);
        recyclerView.setAdapter(paletteAdapter);
        setupPaletteListeners();
    }

    @Override
    @WorkerThread
    public CLMakeupLiveFilter createFilter() {
        // Rejects calls off a worker thread, because the wait on the apply future below blocks the
        // calling thread.
        ThreadChecks.assertWorkerThread();

        CLMakeupLiveFilter filter = cameraCtrl.getEffectCtrl().getRenderer().getFilter();
        // Without a filter, or when canApplyEffect refuses, nothing is applied or cleared and the
        // method returns null.
        if (filter != null && canApplyEffect()) {
            final ColorItemAdapter.ColorItemWrapper color = (ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem();
            final BasePatternAdapter.PatternItem pattern = (BasePatternAdapter.PatternItem) patternAdapter.getSelectedItem();

            // The colour's id names the effect and is also its palette id.
            final String itemId = color.getGuid();
            final String categoryId = pattern.getGuid();

            List<YMKPrimitiveData.ColorData> allColorSwatchList = LiveBaseFragment.resolveBeautyList(skuUnit, getBeautyMode(), paletteAdapter);
            // Null means no colours could be resolved for this selection, so the mode's effect is
            // cleared and null is returned.
            if (allColorSwatchList == null) {
                BaseCameraPanel.clearEffect(cameraCtrl, getBeautyMode());
                return null;
            }

            final ApplyEffectCtrl.EffectConfig effectConfig = new ApplyEffectCtrl.EffectConfig.EffectConfigBuilder()
                    .setMode(getBeautyMode())
                    .setName(itemId)
                    .setCategory(categoryId)
                    .build();

            final ApplyEffectCtrl.ConfigurationBuilder builder = cameraCtrl.getApplyEffectCtrl().newConfiguration(getBeautyMode())
                    .setPatternId(categoryId)
                    .setPaletteId(itemId)
                    .setColorList(allColorSwatchList)
                    .setExtraData(PanelDataCenter.getEffectHandler(effectConfig));

            // Setting index 0 of the configuration is stored for the beauty mode before build()
            // produces the feature that the engine receives.
            PanelDataCenter.applyEffectToMode(getBeautyMode(), builder.getSetting(0));
            final ApplyEffectCtrl.EffectFeature feature = builder.build();

            try {
                // Only a completed apply returns the filter. An interrupt sets the thread's
                // interrupt flag again so callers can still see it. Both an interrupt and a failed
                // apply are logged and fall through to null.
                cameraCtrl.getEffectCtrl().applyEffect(feature).get();
                return filter;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.errorThrowable("EyeColorBrandWallPanel", "", e);
            } catch (ExecutionException e) {
                Log.errorThrowable("EyeColorBrandWallPanel", "", e);
            }
        }

        return null;
    }

    @Override
    public io.reactivex.Completable createPaletteLoadObservable() {
        paletteAdapter.clearSelection();
        // The query runs on the database scheduler, and observeOn moves binding to the main
        // thread, where the adapter and list view are touched. The Completable completes once the
        // items are bound.
        return io.reactivex.Single.fromCallable(() -> loadSkuList())
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(list -> createApplyCompletable(list));
    }

    private List loadSkuList() throws Exception {
        final List skuMetadataList = com.torletro.youcammakeup.kernelctrl.sku.SkuManager2.getSkuDao().getSkuInfoWithFilter(skuUnit.getSkuSource());
        return skuMetadataList;
    }

    private io.reactivex.CompletableSource createApplyCompletable(List skuMetadataList) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> {
            bindItemsToAdapter(skuMetadataList);
        });
    }

    @Override
    public boolean isValidSelection() {
        // False before the adapter exists and when the none item is selected.
        return paletteAdapter != null && !((MultiBrandPaletteAdapter) paletteAdapter).isNoneItem(paletteAdapter.getFirstSelectedPosition());
    }


    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuCallback;
    }

    @Override
    public ColorItemAdapter<?, ?, ?> createPaletteAdapter() {
        return new MultiBrandPaletteAdapter.LivePaletteAdapter(getActivity(), SkuBeautyMode.FeatureMode.EYE_CONTACT);
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_CONTACT;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditCenter() {
        return BeautyEffectBuilder.createAlmeZaData();
    }

    /**
     * SKU callback for the eye colour wall. Its page views are sent under the EyeColor feature.
     */
    public static class ItemListener extends ConsultationPanelBase.ConsultationItemListener {
        public final EyeColorBrandWallPanel panel;

        public ItemListener(EyeColorBrandWallPanel panel) {
            // ConsultationItemListener is an inner class of ConsultationPanelBase, so
            // panel.super() names this panel as its enclosing instance before the field is set.
            panel.super();
            this.panel = panel;
        }

        @Override
        public void sendPageView() {
            new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.EyeColor).send();
        }
    }
}
