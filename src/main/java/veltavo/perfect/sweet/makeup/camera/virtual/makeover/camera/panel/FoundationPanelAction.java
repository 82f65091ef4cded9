/*
 * SKU callback for the foundation panel: it binds to its panel as an inner instance and sends a
 * Foundation feature-room page-view event whenever the panel is shown.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

public class FoundationPanelAction extends BaseCameraPanel.DefaultSkuPanelListener {

    private final FoundationPanel panel;

    public FoundationPanelAction(FoundationPanel panel) {
        panel.super();
        this.panel = panel;
    }

    @Override
    public void onPanelShown() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.Foundation).send();
    }
}
