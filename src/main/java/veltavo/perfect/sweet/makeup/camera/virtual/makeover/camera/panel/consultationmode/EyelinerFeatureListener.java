/*
 * Page-view listener for the eyeliner panel: panel.super() makes the panel the outer instance of
 * the inner base listener, and each page view sends the EyeLiner feature event.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

public class EyelinerFeatureListener extends ConsultationPanelBase.ConsultationItemListener {

    public EyelinerFeatureListener(ConsultationEyelinerPanel panel) {
        panel.super();
    }

    @Override
    public void sendPageViewEvent() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.EyeLiner).send();
    }
}
