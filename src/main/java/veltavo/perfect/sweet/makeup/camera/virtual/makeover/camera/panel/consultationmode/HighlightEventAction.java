/*
 * Sends a feature-room page-view analytics event tagged FaceHighlight when the highlight
 * consultation panel reports ready; panel.super() binds this inner listener to that panel.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

public class HighlightEventAction extends OneBrandBasePanel.PanelReadyListener {
    public HighlightEventAction(HighlightConsultationPanel panel) {
        panel.super();
    }

    @Override
    public void onPanelReady() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.FaceHighlight).send();
    }
}
