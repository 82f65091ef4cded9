/*
 * Sends a blush feature-room page view event when asked to log a page view; panel.super() makes
 * the given blush panel the enclosing instance of the inner SkuCallback superclass.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

public class BlushEventListener extends LivePatternColorPanel.SkuCallback {

    public BlushEventListener(LiveBlushPanel panel) {
        panel.super();
    }

    @Override
    public void logPageView() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.Blush).send();
    }
}
