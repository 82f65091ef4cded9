/*
 * Applies the selected eyelash color and pattern to the live camera. loadPatternWorker reads the
 * selected color tab and pattern on a worker thread. It reuses the LiveSettings instance when that
 * equals the chosen color and otherwise sets the eyelash default intensity, then stores the
 * setting and sends it to the renderer. With no color selected the mode is turned off, and tab
 * changes are ignored.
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

public final class EyelashPanel extends LivePatternColorPanel {
    /**
     * Built in the constructor and returned by getDefaultSkuState; it logs an Eyelashes page view.
     */
    public SkuPanel.SkuListener skuListener;

    public EyelashPanel() {
        this.skuListener = new SkuCallback() {
            @Override
            public void logPageView() {
                new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.Eyelashes).send();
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
            // No selected color turns eyelashes off instead of applying anything.
            deactivateCurrentMode();
            return;
        }
        int itemId = this.patternAdapter.getSelectedPosition();
        LivePatternItemView.PatternItem skuData = this.patternAdapter.getItem(itemId);
        // Identity test: only a color that is not the LiveSettings instance gets the EYE_LASHES
        // default, e.g. a new tab resets intensity while re-picking the applied color keeps it.
        if (colorData != firstEffectData) {
            colorData.setIntensity((int) LiveSettings.defaultIntensity(BeautyMode.EYE_LASHES));
        }
        // The pattern id is null when no pattern item is selected; the one color goes to every
        // setting.
        ApplyEffectCtrl.ConfigurationBuilder featureFactory = this.applyEffectCtrl.newConfiguration(getBeautyMode()).setPatternIdForAll(skuData != null ? skuData.guid : null).setPaletteIdForAll(this.colorAdapter.getKeyAt(tabIndex)).setColorsForAll(Collections.singletonList(colorData));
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
     * Tab changes need no handling here; this panel has no seek bars to show or hide.
     */
    @Override
    public void onSelectedIndexChanged(int index) {
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LASHES;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditor() {
        return BeautyEffectBuilder.createEyeLashesData();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.panel_camera_livemakeup_eyelashes;
    }
}
