/*
 * Sends a blush page-view analytics event when the panel-ready callback runs; the qualified
 * `panel.super()` makes the given panel the enclosing instance of the inner listener.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

public class BlushEventAction extends OneBrandBasePanel.PanelReadyListener {
    public final BlushPanel panel;

    public BlushEventAction(BlushPanel panel) {
        panel.super();
        this.panel = panel;
    }

    @Override
    public void execute() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.Blush).send();
    }
}
