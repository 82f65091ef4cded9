package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

/**
 * SKU callback for the highlight panel. Its page views are sent under the FaceHighlight feature.
 */
public class HighlightConsultationPanel$ItemListener extends ConsultationPanelBase.ConsultationItemListener {
    public final HighlightConsultationPanel panel;

    public HighlightConsultationPanel$ItemListener(HighlightConsultationPanel panel) {
        // The panel is the enclosing instance that the inner superclass requires.
        panel.super();
        this.panel = panel;
    }

    @Override
    public void sendPageView() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.FaceHighlight).send();
    }
}
