/*
 * Page-view listener for the eyelashes panel: panel.super() makes the panel the outer instance of
 * the inner base listener, and each page view sends the FakeEyelashes feature event.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

public class EyelashesFeatureListener extends ConsultationPanelBase.ConsultationItemListener {

    public EyelashesFeatureListener(ConsultationEyelashesPanel panel) {
        panel.super();
    }

    @Override
    public void sendPageViewEvent() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.FakeEyelashes).send();
    }
}
