/*
 * Supplies the eye shadow panel's SKU callbacks to the editing session: it exposes the panel's SKU
 * unit as the primary panel, and each call to onApply sends a feature-room page view event for eye
 * shadow.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.beautifier.EditingSessionPanel;

public class EyeShadowActionHandler extends EditingSessionPanel.SkuPanelCallbacks {
    private final EyeShadowPanel panel;

    public EyeShadowActionHandler(final EyeShadowPanel panel) {
        // The callbacks are an inner class of the editing panel
        panel.super();
        this.panel = panel;
    }

    @Override
    public SkuUnit2 getPrimaryPanel() {
        return panel.skuUnit2;
    }

    @Override
    public void onApply() {
        new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.EyeShadow).send();
    }

    @Override
    public void onSkuHidden() {

    }
}
