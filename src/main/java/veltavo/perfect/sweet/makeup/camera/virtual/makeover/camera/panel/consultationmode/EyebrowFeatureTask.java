/*
 * Sends an Eyebrows feature-room page-view event when the panel it is bound to reports ready.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import analytics2.FeatureRoomPageViewEvent;

import com.pf.ymk.model.YMKFeatures;

public class EyebrowFeatureTask extends OneBrandBasePanel.PanelReadyListener {

    @Override
    public void onPanelReady() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.Eyebrows).send();
    }

    public EyebrowFeatureTask(EyeBrowConsultationPanel panel) {
        // Binds this inner-class listener to the given panel.
        panel.super();
    }
}
