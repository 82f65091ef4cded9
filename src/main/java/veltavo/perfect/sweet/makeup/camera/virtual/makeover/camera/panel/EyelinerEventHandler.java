/*
 * Listener for the eyeliner panel's SKU events. self.super() makes the panel the enclosing
 * instance of the inherited inner listener. Each time the panel is shown, it logs an eyeliner
 * page-view event.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

public class EyelinerEventHandler extends BaseCameraPanel.DefaultSkuPanelListener {
    public final EyelinerPanel eyelinerPanel;

    public EyelinerEventHandler(EyelinerPanel self) {
        self.super();
        eyelinerPanel = self;
    }

    @Override
    public void onPanelShown() {
        (new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.EyeLiner)).log();
    }
}
