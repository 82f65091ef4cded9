/*
 * Supplies the blush panel's sku panel callbacks. Showing the sku panel logs a blush page-view
 * event, hiding does nothing, and the primary panel is the blush panel's sku unit.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.blush;

import analytics2.FeatureRoomPageViewEvent2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.beautifier.EditingSessionPanel;

import com.pf.ymk.model.YMKFeatures;

public class BlushSkuListener extends EditingSessionPanel.SkuPanelCallbacks {
    public final BlushPanel panel;

    public BlushSkuListener(BlushPanel panel) {
        // Calls the inner superclass constructor with panel as its enclosing instance.
        panel.super();
        this.panel = panel;
    }

    @Override
    public void onSkuShown() {
        new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.Blush).logSync();
    }

    @Override
    public void onSkuHidden() {}

    @Override
    public SkuUnit2 getPrimaryPanel() {
        return panel.skuUnit;
    }
}
