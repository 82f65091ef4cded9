/*
 * Links the eyebrows panel to the editing session's SKU callbacks: it reports the panel's skuUnit
 * as the primary one and sends an eyebrows feature-room page-view event each time onSkuShown is
 * called.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyebrows;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent2;

import app.beautifier.EditingSessionPanel;

public class EyebrowsPanelTarget extends EditingSessionPanel.SkuPanelCallbacks {
    private final EyebrowsPanel panel;

    public EyebrowsPanelTarget(final EyebrowsPanel panel) {
        // SkuPanelCallbacks is an inner class, so the panel is passed as the enclosing instance of
        // the superclass.
        panel.super();
        this.panel = panel;
    }

    @Override
    public SkuUnit2 getPrimaryPanel() {
        return panel.skuUnit;
    }

    @Override
    public void onSkuShown() {
        new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.Eyebrows).send();
    }
}
