package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import beauty.StateProvider;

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

/**
 * Foundation panel. It applies under the SKIN_TONER beauty mode.
 */
public final class FoundationPanel extends LiveMakeupPanel {
    public SkuPanel.SkuListener skuListener;

    public FoundationPanel() {
        this.skuListener = new BaseSkuListener() {
            @Override
            public void sendPageViewEvent() {
                new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.Foundation).send();
            }
        };
    }

    @Override
    @WorkerThread
    public void applyEffect() {
        ThreadChecks.assertWorkerThread();
        int tabIndex = this.colorAdapter.getSelectedPosition();
        YMKPrimitiveData.ColorData colorData = this.colorAdapter.getItem(tabIndex);
        YMKPrimitiveData.ColorData firstEffectData = LiveSettings.getInstance().getFirstEffect(getBeautyMode());
        // When the chosen color equals the applied one, the instance held by LiveSettings is used,
        // so the intensity set below lands on that object.
        if (firstEffectData != null && firstEffectData.equals(colorData)) {
            colorData = firstEffectData;
        }
        if (colorData == null) {
            clearEffect();
            return;
        }
        // Intensity is always the SKIN_TONER default, the same mode getBeautyMode returns.
        colorData.setIntensity((int) LiveSettings.defaultIntensity(BeautyMode.SKIN_TONER));
        // Only the palette guid and the color are set. No SKU guid is passed here.
        ApplyEffectCtrl.Configuration featureFactory = this.applyEffectCtrl.newConfiguration(getBeautyMode()).setPaletteGuid(this.colorAdapter.getPaletteGuid(tabIndex)).setColors(Collections.singletonList(colorData));
        PanelDataCenter.applyEffectToMode(getBeautyMode(), featureFactory.getEffectSetting(0));
        ApplyEffectCtrl.EffectFeature outFeature = featureFactory.build();
        FutureCallbacks.addCallbackOn(this.cameraCtrl.getEffectApplier().apply(outFeature), this.resultCallback, CallingThread.ANY);
    }

    @Override
    public SkuPanel.SkuListener getSkuListener() {
        return this.skuListener;
    }

    @Override
    public void onTabSelected(int index) {
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.SKIN_TONER;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditCenter() {
        return StateProvider.getFoundationSetting();
    }

    @Override
    public int getLayoutId() {
        return R.layout.panel_camera_livemakeup_foundation;
    }
}
