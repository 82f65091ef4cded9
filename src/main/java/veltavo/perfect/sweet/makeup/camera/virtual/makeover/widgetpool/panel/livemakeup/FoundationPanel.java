/*
 * Applies the selected foundation color to the live camera, with no pattern. loadPatternWorker
 * reads the selected color tab on a worker thread and reuses the LiveSettings instance when that
 * equals the chosen color. Otherwise it sets the default intensity, then stores the setting and
 * sends it to the renderer. With no color selected the mode is turned off, and tab changes are
 * ignored.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import app.beauty.settings.BeautyEffectBuilder;

import androidx.annotation.WorkerThread;

import app.threading.ThreadChecks;
import app.futures.FutureCallbacks;
import analytics2.FeatureRoomPageViewEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.pf.common.concurrent.CallingThread;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;

public final class FoundationPanel extends LivePatternColorPanel {
    /**
     * Built in the constructor and returned by getDefaultSkuState; it logs a Foundation page view.
     */
    public SkuPanel.SkuListener skuListener;

    public FoundationPanel() {
        this.skuListener = new SkuCallback() {
            @Override
            public void logPageView() {
                new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.Foundation).send();
            }
        };
    }

    @Override
    @WorkerThread
    public void loadPatternWorker() {
        // Enforces the worker-thread contract declared by the annotation.
        ThreadChecks.assertWorkerThread();
        int tabIndex = this.colorAdapter.getSelectedPosition();
        YMKPrimitiveData.ColorData colorData = this.colorAdapter.getItem(tabIndex);
        YMKPrimitiveData.ColorData firstEffectData = LiveSettings.getInstance().getFirstEffect(getBeautyMode());
        // When the chosen color equals the applied one, the instance held by LiveSettings is used,
        // and it keeps its intensity.
        if (firstEffectData != null && firstEffectData.equals(colorData)) {
            colorData = firstEffectData;
        }
        if (colorData == null) {
            // No selected color turns foundation off instead of applying anything.
            deactivateCurrentMode();
            return;
        }
        // Intensity is the SKIN_TONER default, the same mode getBeautyMode returns, unless the
        // applied instance is reused, which keeps its value.
        if (colorData != firstEffectData) {
            colorData.setIntensity((int) LiveSettings.defaultIntensity(BeautyMode.SKIN_TONER));
        }
        // Unlike the pattern panels no pattern id is set; only the palette key and the single
        // color go into every setting.
        ApplyEffectCtrl.ConfigurationBuilder featureFactory = this.applyEffectCtrl.newConfiguration(getBeautyMode()).setPaletteIdForAll(this.colorAdapter.getKeyAt(tabIndex)).setColorsForAll(Collections.singletonList(colorData));
        // The first setting is stored for the mode before the effect is rendered.
        PanelDataCenter.applyEffectToMode(getBeautyMode(), featureFactory.getSetting(0));
        ApplyEffectCtrl.EffectFeature outFeature = featureFactory.build();
        // applyCallback gets the render result on whatever thread completes it.
        FutureCallbacks.addCallbackOn(this.cameraCtrl.getRenderer().applyEffect(outFeature), this.applyCallback, CallingThread.ANY);
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return this.skuListener;
    }

    /**
     * Tab changes need no handling in this panel.
     */
    @Override
    public void onSelectedIndexChanged(int index) {
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.SKIN_TONER;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditor() {
        return BeautyEffectBuilder.createSkinTonerData();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.panel_camera_livemakeup_foundation;
    }
}
