/*
 * Applies the effect for BeautyMode.EYE_LINES. On a worker thread, loadPatternWorker combines the
 * selected color and pattern into an effect configuration, records its first setting in
 * PanelDataCenter and sends the built feature to the camera renderer. An adapter color equal to
 * this mode's live color is replaced by the live object, and having no selected color switches the
 * mode off.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import app.beauty.settings.BeautyEffectBuilder;
import app.futures.FutureCallbacks;

import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;

import com.pf.common.concurrent.CallingThread;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;

import app.threading.ThreadChecks;

import java.util.Collections;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;

/**
 * Live-camera panel for BeautyMode.EYE_LINES. Unlike AlmeZaPanel, its configuration sets no
 * index.
 */
public final class EyeLinerPanel extends LivePatternColorPanel {

    /**
     * Built once with this panel as its enclosing instance, and returned by getDefaultSkuState.
     */
    public SkuPanel.SkuCallback skuPanelListener =  new EyeLinerFeatureAction(this);


    @WorkerThread
    @Override
    public void loadPatternWorker() {
        ThreadChecks.checkWorkerThread();

        final int colorPosition = colorAdapter.getSelectedPosition();
        ColorData colorData = colorAdapter.getItem(colorPosition);
        // The live color object replaces an equal adapter color, so the later intensity check
        // leaves its own intensity in place.
        final ColorData liveColor = LiveSettings.getInstance().getFirstEffect(getBeautyMode());
        if (liveColor != null && liveColor.equals(colorData)) {
            colorData = liveColor;
        }

        // With no color to render, the mode is switched off and nothing is sent to the renderer.
        if (colorData == null) {
            deactivateCurrentMode();
            return;
        }

        // A null pattern item becomes a null pattern id in the configuration rather than an error.
        final int selectedIndex = patternAdapter.getSelectedPosition();
        final LivePatternItemView.PatternItem data = patternAdapter.getItem(selectedIndex);
        // The default is not written onto the live-setting object when that instance was reused
        // above, so it keeps its intensity.
        if (colorData != liveColor) {
            colorData.setIntensity((int) LiveSettings.defaultIntensity(getBeautyMode()));
        }

        // Each part of the configuration gets the same pattern id, the palette key read from the
        // color adapter and the single color.
        ApplyEffectCtrl.ConfigurationBuilder configBuilder = applyEffectCtrl.newConfiguration(getBeautyMode())
                .setPatternIdForAll(data != null ? data.guid : null)
                .setPaletteIdForAll(colorAdapter.getKeyAt(colorPosition))
                .setColorsForAll(Collections.singletonList(colorData));

        // The first part's setting is stored for this mode before the feature is built and
        // applied.
        PanelDataCenter.applyEffectToMode(getBeautyMode(), configBuilder.getSetting(0));

        final ApplyEffectCtrl.EffectFeature feature = configBuilder.build();

        // Returns without waiting. applyCallback handles the renderer's result and is attached
        // with CallingThread.ANY.
        FutureCallbacks.addCallbackOn(cameraCtrl.getRenderer().applyEffect(feature), applyCallback, CallingThread.ANY);
    }


    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuPanelListener;
    }

    @Override
    public void onSelectedIndexChanged(int position) {
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LINES;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditor() {
        return BeautyEffectBuilder.createEyeLinesData();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.panel_camera_livemakeup_eye_liner;
    }
}
