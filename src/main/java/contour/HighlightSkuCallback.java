/*
 * SKU panel callbacks for HighlightPanel: applying sends a FaceHighlight page-view event, and the
 * panel's skuPanelUnit is returned as the primary panel.
 */
package contour;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import analytics2.FeatureRoomPageViewEvent2;

import app.beautifier.EditingSessionPanel;

import com.pf.ymk.model.YMKFeatures;

public class HighlightSkuCallback extends EditingSessionPanel.SkuPanelCallbacks {
    public final HighlightPanel highlightPanel;

    public HighlightSkuCallback(HighlightPanel highlightPanel) {
        // A qualified superclass call that makes the given panel the enclosing instance of the
        // inner SkuPanelCallbacks class.
        highlightPanel.super();
        this.highlightPanel = highlightPanel;
    }

    @Override
    public void onApply() {
        new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.FaceHighlight).send();
    }

    @Override
    public SkuUnit2 getPrimaryPanel() {
        return highlightPanel.skuPanelUnit;
    }
}
