/*
 * Supplies the eyebrow panel's SKU callback, which sends a feature-room page view event tagged
 * with the eyebrow feature each time eyebrows are triggered.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import analytics2.FeatureRoomPageViewEvent;

import com.pf.ymk.model.YMKFeatures;

public class EyebrowFeatureAction extends ConsultationPanelBase.ConsultationItemListener {
    public EyebrowFeatureAction(MultiBrandEyebrowPanel panel) {
        panel.super();
    }

    @Override
    public void onEyebrowsTriggered() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.Eyebrows).send();
    }
}
