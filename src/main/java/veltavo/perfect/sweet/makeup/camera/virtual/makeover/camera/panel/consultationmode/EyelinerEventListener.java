/*
 * Sends the eyeliner page-view analytics event as the eyeliner panel's default SKU callback;
 * panel.super() runs the constructor of the inner PanelReadyListener class for that panel
 * instance.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

public class EyelinerEventListener extends OneBrandBasePanel.PanelReadyListener {

    public final EyelinerConsultationPanel panel;

    public EyelinerEventListener(EyelinerConsultationPanel panel) {
        panel.super();
        this.panel = panel;
    }

    @Override
    public void logEvent() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.EyeLiner).send();
    }
}
