/*
 * Supplies the SKU panel callbacks for CameraBasePanel: it sends a Foundation feature page-view
 * event and exposes the panel's skuUnit2 as the primary SKU panel.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.foundation;

import analytics2.FeatureRoomPageViewEvent2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.beautifier.EditingSessionPanel;

import com.pf.ymk.model.YMKFeatures;

public class FoundationSkuListener extends EditingSessionPanel.SkuPanelCallbacks {

    public final CameraBasePanel panel;

    public FoundationSkuListener(final CameraBasePanel panel) {
        // Qualified superclass constructor call that binds the inner SkuPanelCallbacks to this
        // panel as its enclosing instance.
        panel.super();
        this.panel = panel;
    }

    @Override
    public void logPageView() {
        new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.Foundation).send();
    }

    @Override
    public SkuUnit2 getPrimaryPanel() {
        return panel.skuUnit2;
    }
}
