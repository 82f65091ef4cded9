/*
 * Connects a FaceContourPanel to the editing session's SKU panel callbacks. It reports the panel's
 * skuPanelUnit as the primary panel and logs a face-contour pattern page-view event when the SKU
 * list is shown.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.facecontour;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent2;

import app.beautifier.EditingSessionPanel;

public class FaceContourPanelCallback extends EditingSessionPanel.SkuPanelCallbacks {
    public final FaceContourPanel panel;

    public FaceContourPanelCallback(FaceContourPanel panel) {
        // SkuPanelCallbacks is an inner class, so the panel is given as its enclosing instance.
        panel.super();
        this.panel = panel;
    }

    @Override
    public SkuUnit2 getPrimaryPanel() {
        return this.panel.skuPanelUnit;
    }

    @Override
    public void onSkuShown() {
        new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.FaceContourPattern).logSync();
    }
}
