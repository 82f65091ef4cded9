/*
 * Live-camera blush panel: it supplies the blush layout, beauty mode, data editor and SKU
 * callback. On a worker thread it turns the selected color and brush into an effect.
 * loadPatternWorker reads the selections of colorAdapter and patternAdapter and records the first
 * setting in PanelDataCenter. It then sends the built feature to the camera renderer with
 * applyCallback attached.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import app.beauty.settings.BeautyEffectBuilder;
import app.futures.FutureCallbacks;
import app.threading.ThreadChecks;

import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.pf.common.concurrent.CallingThread;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;

public final class LiveBlushPanel extends LivePatternColorPanel {
    /**
     * Created once with this panel as its enclosing instance. getDefaultSkuState returns this same
     * callback on each call.
     */
    public SkuPanel.SkuCallback listener = new BlushEventListener(this);

    @Override
    public int getLayoutResId() {
        return R.layout.panel_camera_livemakeup_blush;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.BLUSH;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditor() {
        return BeautyEffectBuilder.createBlushData();
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return listener;
    }

    @Override
    @WorkerThread
    public void loadPatternWorker() {
        // Checks that the method runs on a worker thread, as its annotation states, before the
        // adapters or the renderer are used.
        ThreadChecks.ensureWorkerThread();

        final int position = colorAdapter.getSelectedPosition();
        YMKPrimitiveData.ColorData item = colorAdapter.getItem(position);
        // use the applied color instance when it matches the selection
        YMKPrimitiveData.ColorData blush = LiveSettings.getInstance().getFirstEffect(getBeautyMode());
        if (blush != null && blush.equals(item)) {
            item = blush;
        }
        // When there is no color at the selected position, blush is deactivated and nothing is
        // applied.
        if (item == null) {
            deactivateCurrentMode();
            return;
        }

        // There may be no brush selection; a null pattern item gives a null pattern id in the
        // configuration below.
        final int brushIndex = patternAdapter.getSelectedPosition();
        final LivePatternItemView.PatternItem brushItem = patternAdapter.getItem(brushIndex);

        // Intensity is reset to the default unless the applied instance is reused, which keeps
        // its value. The cast drops any fraction.
        if (item != blush) {
            item.setIntensity((int) LiveSettings.defaultIntensity(BeautyMode.BLUSH));
        }

        ApplyEffectCtrl.ConfigurationBuilder configBuilder = applyEffectCtrl.newConfiguration(getBeautyMode())
                .setPatternIdForAll((brushItem != null) ? brushItem.guid : null).setPaletteIdForAll(colorAdapter.getKeyAt(position)).setColorsForAll(Collections.singletonList(item));

        // The setting at index 0 is recorded for blush before the feature is built and sent to the
        // renderer.
        PanelDataCenter.applyEffectToMode(getBeautyMode(), configBuilder.getSetting(0));

        ApplyEffectCtrl.EffectFeature feature = configBuilder.build();
        // CallingThread.ANY is passed, so applyCallback may run on any thread.
        FutureCallbacks.addCallbackOn(cameraCtrl.getRenderer().applyEffect(feature), applyCallback, CallingThread.ANY);
    }

    @Override
    public void onSelectedIndexChanged(int position) {
    }
}
