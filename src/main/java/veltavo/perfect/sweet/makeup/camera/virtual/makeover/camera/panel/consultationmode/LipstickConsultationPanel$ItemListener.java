package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

/**
 * SKU callback for the lipstick panel. Its page views are sent under the LipColor feature.
 */
public class LipstickConsultationPanel$ItemListener extends ConsultationPanelBase.ConsultationItemListener {
    public final LipstickConsultationPanel panel;

    public LipstickConsultationPanel$ItemListener(LipstickConsultationPanel panel) {
        // The panel is the enclosing instance that the inner superclass requires.
        panel.super();
        this.panel = panel;
    }

    @Override
    public void sendPageView() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.LipColor).send();
    }
}
