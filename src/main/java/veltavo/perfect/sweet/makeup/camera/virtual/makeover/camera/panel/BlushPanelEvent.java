/*
 * Connects the blush panel to SKU panel events and sends a Blush feature page-view analytics event
 * each time the panel is shown.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

public class BlushPanelEvent extends BaseCameraPanel.DefaultSkuPanelListener {
    public final BlushPanel blushPanel;

    public BlushPanelEvent(BlushPanel blushPanel) {
        // DefaultSkuPanelListener is an inner class of BaseCameraPanel, so the panel supplies the
        // enclosing instance for the super call.
        blushPanel.super();
        this.blushPanel = blushPanel;
    }

    @Override
    public void onPanelShown() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.Blush).send();
    }
}
