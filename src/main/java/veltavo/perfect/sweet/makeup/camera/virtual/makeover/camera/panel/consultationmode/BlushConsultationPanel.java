/*
 * Blush panel for consultation mode: it supplies the blush palette adapter, beauty mode, edit data
 * and SKU callback. On a background thread it turns the selected pattern and palette into a
 * one-color effect request, applies that to the live camera and waits for the result.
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

public final class BlushConsultationPanel extends LiveGridPanel {



    @Override
    @WorkerThread
    public CLMakeupLiveFilter applyBlushFilter() {
        // The apply below blocks on a future, so this must not run on the main thread.
        ThreadChecks.assertBackgroundThread();
        CLMakeupLiveFilter filter = cameraCtrl.getLiveCamCtrl().getEngine().getFilter();
        // Returns null without touching the camera when there is no filter yet or the palette and
        // pattern selection is not valid; the caller gets the filter back only after a successful
        // apply.
        if (filter != null && hasValidSelection()) {
            String colorId = ((ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem()).getGuid();
            String patternId = patternAdapter.getSelectedItem().getGuid();
            // The color data comes from the SKU unit for the current selection; without it the
            // missing filter is reported and nothing is applied.
            YMKPrimitiveData.ColorData colorData = LiveBaseFragment.resolveBeautyData(skuUnit, getBeautyMode(), paletteAdapter);
            if (colorData == null) {
                BaseCameraPanel.reportMissingFilter(cameraCtrl, getBeautyMode());
                return null;
            }
            ApplyEffectCtrl.ConfigurationBuilder builder = cameraCtrl.getLiveCamCtrl()
                    .getEffectCtrl()
                    .newConfiguration(getBeautyMode())
                    .withPattern(patternId)
                    .withPalette(colorId)
                    .withColors(
                            Collections.singletonList(
                                    colorData));
            // PanelDataCenter receives the first effect of the configuration for this mode before
            // the request is built.
            PanelDataCenter.applyEffectToMode(getBeautyMode(), builder.effectAt(0));
            
            ApplyEffectCtrl.EffectFeature request = builder.build();
            try {
                // Waits for the apply to finish; an interrupt restores the thread's flag, and both
                // failure cases log and return null.
                cameraCtrl.getLiveCamCtrl().apply(request).get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.errorThrowable("MultiBrandBlushPanel", "", e);
                return null;
            } catch (ExecutionException e) {
                Log.errorThrowable("MultiBrandBlushPanel", "", e);
                return null;
            }


            return filter;
        }
        return null;
    }
    @Override
    public boolean hasUnselectedItem() {
        if (paletteAdapter == null) {
            return false;
        } else {
            // True when the first selected palette position is not the adapter's none item; with
            // no adapter there is nothing selected.
            return !((MultiBrandPaletteAdapter.MultiBrandPaletteExAdapter) paletteAdapter)
                    .isNoneItem(paletteAdapter.getFirstSelectedPosition());
        }
    }

    /**
     * Created while the panel is constructed, and returned by getDefaultSkuState.
     */
    public SkuPanel.SkuCallback patternCallback = new BlushCallback(this);

    @Override
    public ColorItemAdapter<?, ?, ?> createPaletteAdapter() {
        return new MultiBrandPaletteAdapter.MultiBrandPaletteExAdapter(getActivity(), SkuBeautyMode.FeatureMode.BLUSH);
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return patternCallback;
    }

    
    @Override
    public MakeupLookSettings.BaseSetting getDataEditor() {
        return BeautyEffectBuilder.createBlushData();
    }
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.BLUSH;
    }
}
