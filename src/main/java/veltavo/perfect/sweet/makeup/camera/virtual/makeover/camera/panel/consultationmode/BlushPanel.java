/*
 * Drives the blush consultation panel, which applies one colour from the selected palette and
 * pattern to the live camera. applyLiveFilter runs on a worker thread and blocks until the
 * camera's effect controller has applied the new configuration. The palette adapter is a
 * LivePaletteExAdapter whose none entry counts as no palette selected. The default SKU callback is
 * a BlushEventAction that reports a blush page view.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import androidx.annotation.WorkerThread;

import app.colorlist.ColorItemAdapter;
import app.threading.ThreadChecks;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.BaseCameraPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.concurrent.ExecutionException;

public final class BlushPanel extends ConsultationPanelBase2 {

    /**
     * Returns the renderer's filter only when the effect was applied. It returns null when there
     * is no filter, when canApplyEffect is false, when no colour resolves (the blush effect is
     * then removed), or when the apply fails or is interrupted.
     */
    @Override
    @WorkerThread
    public CLMakeupLiveFilter applyLiveFilter() {
        ThreadChecks.checkWorkerThread();
        CLMakeupLiveFilter filter = this.cameraCtrl.getEffectCtrl().getRenderer().getFilter();
        if (filter != null && this.canApplyEffect()) {
            String paletteGuid = ((ColorItemAdapter.ColorItemWrapper) this.paletteAdapter.getSelectedItem()).getGuid();
            String patternGuid = this.patternAdapter.getSelectedItem().getGuid();
            // One ColorData for the current SKU and palette selection; null means there is nothing
            // to draw.
            YMKPrimitiveData.ColorData colorData = LiveBaseFragment.resolveBeautyData(this.skuUnit, this.getBeautyMode(), this.paletteAdapter);

            if (colorData == null) {
                BaseCameraPanel.removeEffect(this.cameraCtrl, this.getBeautyMode());
                return null;
            } else {
                // Blush carries a single colour, so the colour list always has exactly one
                // element.
                ApplyEffectCtrl.ConfigurationBuilder effectTrack = this.cameraCtrl.getApplyEffectCtrl().newConfiguration(this.getBeautyMode()).setPatternGuid(patternGuid).setPaletteGuid(paletteGuid).setColors(Collections.singletonList(colorData));
                // The first effect parameter is copied into PanelDataCenter before build, so the
                // stored mode data matches what is sent to the camera.
                PanelDataCenter.applyEffectToMode(this.getBeautyMode(), effectTrack.getEffectParam(0));
                ApplyEffectCtrl.EffectFeature feature = effectTrack.build();

                try {
                    // get() blocks this worker thread until the camera finishes, so the filter is
                    // returned only after the effect is live.
                    this.cameraCtrl.getEffectCtrl().applyEffect(feature).get();
                    return filter;
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so callers further up the worker thread can
                    // still see the interruption.
                    Thread.currentThread().interrupt();
                    Log.errorThrowable("OneBrandBlushPanel", "", e);
                    return null;
                } catch (ExecutionException e) {
                    Log.errorThrowable("OneBrandBlushPanel", "", e);
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean isPaletteSelected() {
        // The cast is valid because createPaletteAdapter builds a LivePaletteExAdapter. A missing
        // adapter, or a first selection on the adapter's none entry, counts as not selected.
        return this.paletteAdapter != null && !((OneBrandPaletteAdapter.LivePaletteExAdapter) this.paletteAdapter).isNoneItem(this.paletteAdapter.getFirstSelectedPosition());
    }

    @Override
    public ColorItemAdapter<?, ?, ?> createPaletteAdapter() {
        return new OneBrandPaletteAdapter.LivePaletteExAdapter(this.getActivity(), SkuBeautyMode.FeatureMode.BLUSH);
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuListener;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.BLUSH;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditor() {
        return BeautyEffectBuilder.createBlushData();
    }

    /**
     * Built during field initialisation, so every panel instance has its own listener bound to
     * itself.
     */
    public SkuPanel.SkuCallback skuListener = new BlushEventAction(this);

}
