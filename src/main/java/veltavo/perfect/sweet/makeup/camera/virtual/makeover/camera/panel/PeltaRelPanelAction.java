/*
 * SKU callback for PeltaRelCameraPanel: it binds to that panel as an inner instance and sends a
 * PeltaRel feature-room page-view event whenever the panel is shown.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

public class PeltaRelPanelAction extends BaseCameraPanel.DefaultSkuPanelListener {

    private final PeltaRelCameraPanel panel;

    public PeltaRelPanelAction(PeltaRelCameraPanel panel) {
        panel.super();
        this.panel = panel;
    }

    @Override
    public void onPanelShown() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.PeltaRel).send();
    }
}
