/*
 * Page-view listener for the eye shadow panel: panel.super() makes the panel the outer instance of
 * the inner base listener, and each page view sends the EyeShadow feature event.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

public class EyeShadowFeatureListener extends ConsultationPanelBase.ConsultationItemListener {

    public EyeShadowFeatureListener(ConsultationEyeShadowPanel panel) {
        panel.super();
    }

    @Override
    public void sendPageViewEvent() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.EyeShadow).send();
    }
}
