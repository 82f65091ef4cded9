/*
 * Listener used as the blush panel's SKU callback: it logs a blush feature-room page view when
 * asked, and takes the given panel as the enclosing instance of its inner superclass.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

public class BlushCallback extends ConsultationPanelBase.ConsultationItemListener {
    public final BlushConsultationPanel blushPanel;

    public BlushCallback(BlushConsultationPanel blushPanel){
        blushPanel.super();
        this.blushPanel = blushPanel;
    }

    @Override
    public void logBlushFeature() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.Blush).log();
    }
}
