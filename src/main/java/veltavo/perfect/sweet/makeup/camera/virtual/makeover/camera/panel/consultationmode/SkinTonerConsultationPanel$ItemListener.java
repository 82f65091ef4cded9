package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

/**
 * SKU callback for the skin toner panel. Its page views are sent under the Foundation feature.
 */
public class SkinTonerConsultationPanel$ItemListener extends ConsultationPanelBase.ConsultationItemListener {
    public final SkinTonerConsultationPanel panel;

    public SkinTonerConsultationPanel$ItemListener(SkinTonerConsultationPanel panel) {
        // The superclass is an inner class of ConsultationPanelBase, so it needs the panel as its
        // enclosing instance.
        panel.super();
        this.panel = panel;
    }

    @Override
    public void sendPageView() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.Foundation).send();
    }
}
