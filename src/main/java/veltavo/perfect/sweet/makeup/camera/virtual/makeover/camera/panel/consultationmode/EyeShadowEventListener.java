/*
 * Sends the eye shadow page-view analytics event as the eye shadow panel's default SKU callback;
 * panel.super() runs the constructor of the inner PanelReadyListener class for that panel
 * instance.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

public class EyeShadowEventListener extends OneBrandBasePanel.PanelReadyListener {

    public final EyeShadowConsultationPanel panel;

    public EyeShadowEventListener(EyeShadowConsultationPanel panel) {
        panel.super();
        this.panel = panel;
    }

    @Override
    public void logEvent() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.EyeShadow).send();
    }
}
