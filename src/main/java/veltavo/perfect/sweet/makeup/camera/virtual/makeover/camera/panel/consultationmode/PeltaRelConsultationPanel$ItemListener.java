package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

/**
 * SKU callback for the hair dye panel. Its page views are sent under the PeltaRel feature.
 */
public class PeltaRelConsultationPanel$ItemListener extends ConsultationPanelBase.ConsultationItemListener {
    public final PeltaRelConsultationPanel panel;

    public PeltaRelConsultationPanel$ItemListener(PeltaRelConsultationPanel panel) {
        // The superclass is an inner class of ConsultationPanelBase and needs the panel as its
        // enclosing instance.
        panel.super();
        this.panel = panel;
    }

    @Override
    public void sendPageView() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.PeltaRel).send();
    }
}
