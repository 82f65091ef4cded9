/*
 * Sends the eyelash page-view analytics event when the consultation item opens; each instance is
 * tied to one mascara panel.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import analytics2.FeatureRoomPageViewEvent;

import com.pf.ymk.model.YMKFeatures;

public class EyelashListener extends ConsultationPanelBase.ConsultationItemListener {
    public final MultiBrandMascaraPanel panel;

    public EyelashListener(MultiBrandMascaraPanel eyelashPanel) {
        // A qualified superclass call that makes the passed panel the enclosing instance of the
        // inner ConsultationItemListener.
        eyelashPanel.super();
        this.panel = eyelashPanel;
    }

    @Override
    public void onFeatureOpened() {
        FeatureRoomPageViewEvent featureRoomPageViewEvent = new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.Eyelashes);
        featureRoomPageViewEvent.send();
    }
}
