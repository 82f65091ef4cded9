/*
 * Applies the eyeliner consultation panel's palette and pattern choice to the live camera. It
 * extends ConsultationPanelBase2 and supplies an eyeliner palette adapter, the eyeliner beauty
 * mode, its data editor and a page-view callback. applyMakeupFilter runs on a worker thread,
 * resolves one colour and blocks until the effect controller has applied it; when no colour
 * resolves, it resets the mode's effect instead.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.BaseCameraPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;

import app.colorlist.ColorItemAdapter;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.threading.ThreadChecks;

import java.util.Collections;
import java.util.concurrent.ExecutionException;

public final class EyelinerConsultationPanel extends ConsultationPanelBase2
{
    public SkuPanel.SkuCallback skuPanelListener = new EyelinerEventListener(this);

    @Override
    @WorkerThread
    public CLMakeupLiveFilter applyMakeupFilter() {
        // The blocking get() below requires this method to run off the main thread.
        ThreadChecks.assertWorkerThread();
        final CLMakeupLiveFilter filter = this.cameraCtrl.getEffectCtrl().getFilterProvider().getFilter();
        // Returns null, and applies nothing, when there is no filter or no valid selection.
        if (filter == null || !this.hasValidSelection()) {
            return null;
        }
        final String paletteGuid = ((ColorItemAdapter.ColorItemWrapper) this.paletteAdapter.getSelectedItem()).getGuid();
        final String patternGuid = this.patternAdapter.getSelectedItem().getGuid();
        // Resolves the single colour for this mode from the SKU unit and the palette adapter. A
        // null result resets the camera effect for the mode.
        final YMKPrimitiveData.ColorData data = LiveBaseFragment.resolveBeautyData(this.skuUnit, this.getBeautyMode(), this.paletteAdapter);
        if (data == null) {
            BaseCameraPanel.resetEffect(this.cameraCtrl, this.getBeautyMode());
            return null;
        }
        final ApplyEffectCtrl.ConfigurationBuilder configuration = this.cameraCtrl.getEffectCtrl().getConfigurationFactory().newConfiguration(this.getBeautyMode()).setPatternGuid(patternGuid).setPaletteGuid(paletteGuid).setColors(Collections.singletonList(data));
        // Records the eyeliner mode's effect (its first setting, with the intensity) before the effect is
        // built.
        PanelDataCenter.applyEffectToMode(this.getBeautyMode(), configuration.getSetting(0));
        final ApplyEffectCtrl.EffectFeature effect = configuration.build();
        try {
            // Blocks until the effect has been applied. The filter is returned only on success,
            // and both kinds of failure are logged and return null.
            this.cameraCtrl.getEffectCtrl().applyEffect(effect).get();
            return filter;
        }
        catch (InterruptedException ex) {
            // Sets the interrupt flag again so that later code on this worker thread can see it.
            Thread.currentThread().interrupt();
            Log.errorThrowable("OneBrandEyelinerPanel", "", ex);
            return null;
        }
        catch (ExecutionException ex2) {
            Log.errorThrowable("OneBrandEyelinerPanel", "", ex2);
            return null;
        }
    }

    @Override
    public boolean hasValidSelection2() {
        // False when there is no adapter, or when the first selected position holds the
        // placeholder item.
        return this.paletteAdapter != null && !((OneBrandPaletteAdapter.LivePaletteAdapter) this.paletteAdapter).isPlaceholderItem(this.paletteAdapter.getFirstSelectedPosition());
    }

    @Override
    public ColorItemAdapter<?, ?, ?> createAdapter() {
        return new OneBrandPaletteAdapter.LivePaletteAdapter(this.getActivity(), SkuBeautyMode.FeatureMode.EYE_LINE);
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return this.skuPanelListener;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LINES;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditor() {
        return BeautyEffectBuilder.createEyeLinesData();
    }
}
