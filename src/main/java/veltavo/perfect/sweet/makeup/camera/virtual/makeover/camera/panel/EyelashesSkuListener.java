/*
 * Sends the eyelashes feature page-view event when its panel's SKU listener reports the feature
 * was viewed.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

public class EyelashesSkuListener extends BaseCameraPanel.DefaultSkuPanelListener {
    public final EyelashesPanel panel;

    public EyelashesSkuListener(EyelashesPanel function) {
        // The qualified super call binds the panel as the enclosing instance of the inner base
        // listener.
        function.super();
        this.panel = function;
    }

    @Override
    public void onFeatureViewed() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.Eyelashes).send();
    }
}
