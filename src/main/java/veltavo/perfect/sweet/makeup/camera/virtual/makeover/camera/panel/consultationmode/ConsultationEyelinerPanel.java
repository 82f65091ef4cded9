/*
 * A consultation-mode eyeliner panel built on the shared grid base. It supplies an eye-line
 * palette adapter, the EYE_LINES mode, default eyeliner data and its page-view listener, and
 * applies one resolved color as a live effect. applyLiveEffect runs on a worker thread and blocks
 * until the camera control finishes. It returns null when the filter is missing, the base refuses,
 * no color resolves (the effect is then removed) or applying fails.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import androidx.annotation.WorkerThread;

import app.threading.ThreadChecks;
import app.colorlist.ColorItemAdapter;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.BaseCameraPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.SkuBeautyMode.FeatureMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.concurrent.ExecutionException;

public final class ConsultationEyelinerPanel extends LiveGridPanel {

    public SkuPanel.SkuCallback skuListener = new EyelinerFeatureListener(this);

    private static final String TAG = "MultiBrandEyelinerPanel";

    @Override
    @WorkerThread
    public CLMakeupLiveFilter applyLiveEffect() {
        ThreadChecks.assertNotMainThread();
        CLMakeupLiveFilter liveFilter = cameraCtrl.getMakeupCamCtrl().getRenderer().getFilter();
        if (liveFilter == null || !canApplyEffect()) {
            return null;
        }
        // As the names stand, patternGuid holds the selected palette item's GUID and is passed as
        // the palette GUID below, while colorGuid holds the selected pattern's GUID.
        final String patternGuid = ((ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem()).getGuid();
        final String colorGuid = patternAdapter.getSelectedItem().getGuid();
        final YMKPrimitiveData.ColorData v = LiveBaseFragment.resolveBeautyData(skuUnit, getBeautyMode(), paletteAdapter);

        // When no color resolves, the eyeliner effect is removed from the camera instead of being
        // applied.
        if(v == null) {
            BaseCameraPanel.removeEffect(cameraCtrl, getBeautyMode());
            return null;
        }

        // apply
        final ApplyEffectCtrl.ConfigurationBuilder cfgBuilder = cameraCtrl.getMakeupCamCtrl().getApplyEffectCtrl().newConfiguration(getBeautyMode())
                .setPatternGuid(colorGuid)
                .setPaletteGuid(patternGuid)
                .setColors(Collections.singletonList(v));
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
    public boolean isEffectSelected() {
        // True unless the first selected row is the blank item; false while the adapter does not
        // exist yet.
        if (paletteAdapter != null) {
            return !((MultiBrandPaletteAdapter.LivePaletteAdapter) paletteAdapter).isBlankItem(paletteAdapter.getFirstSelectedPosition());
        } else {
            return false;
        }
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LINES;
    }

    @Override
    public ColorItemAdapter<?, ?, ?> createPaletteAdapter() {
        return new MultiBrandPaletteAdapter.LivePaletteAdapter(getActivity(), FeatureMode.EYE_LINE);
    }


    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuListener;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDefaultSetting() {
        return BeautyEffectBuilder.createEyeLinesData();
    }
}
