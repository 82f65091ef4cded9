/*
 * SkuCallback bound through panel.super() to a lip color panel; logPageView sends a
 * FeatureRoomPageViewEvent for LipColor.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

public class LipColorFeatureCallback extends LivePatternColorPanel.SkuCallback {

    public LipColorFeatureCallback(LipColorEffectPanel panel) {
        panel.super();
    }

    @Override
    public void logPageView() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.LipColor)
                .send();
    }
}
