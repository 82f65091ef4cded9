/*
 * Sends an eye-colour page-view analytics event when the panel-ready callback runs;
 * EyeColorConsultationPanel uses one as its default SKU callback.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

public class EyeColorEventAction extends OneBrandBasePanel.PanelReadyListener {
    public final EyeColorConsultationPanel panel;

    public EyeColorEventAction(EyeColorConsultationPanel panel) {
        panel.super();
        this.panel = panel;
    }

    @Override
    public void execute() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.EyeColor).send();
    }
}
