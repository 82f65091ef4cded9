/*
 * Listener for the highlight panel's SKU events. self.super() makes the panel the enclosing
 * instance of the inherited inner listener. Each time the panel is shown, it logs a face-highlight
 * page-view event.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

public class HighlightEventHandler extends BaseCameraPanel.DefaultSkuPanelListener {
    public final HighlightPanel highlightPanel;

    public HighlightEventHandler(HighlightPanel self) {
        self.super();
        highlightPanel = self;
    }

    @Override
    public void onPanelShown() {
        (new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.FaceHighlight)).log();

    }
}
