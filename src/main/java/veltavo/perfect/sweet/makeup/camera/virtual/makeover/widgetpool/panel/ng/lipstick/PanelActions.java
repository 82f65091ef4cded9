/*
 * Lipstick panel callbacks that return the panel's lipstick sku unit and log a page view as LipArt
 * or LipColor, depending on whether lip art is selected.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.lipstick;

import analytics2.FeatureRoomPageViewEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.beautifier.EditingSessionPanel;

import com.pf.ymk.model.YMKFeatures;

public class PanelActions extends EditingSessionPanel.SkuPanelCallbacks {
    public final LipstickPanel panel;

    public PanelActions(LipstickPanel panel) {
        // Qualified super call: SkuPanelCallbacks is an inner class of EditingSessionPanel, and
        // panel becomes its enclosing instance.
        panel.super();
        this.panel = panel;
    }

    @Override
    public SkuUnit2 getPrimaryPanel() {
        return LipstickPanel.getLipstickSkuUnit(panel);
    }

    @Override
    public void logPageView() {
        YMKFeatures.EventFeature feature = LipstickPanel.isLipArtSelected(panel) ? YMKFeatures.EventFeature.LipArt : YMKFeatures.EventFeature.LipColor;
        new FeatureRoomPageViewEvent(feature).send();
    }
}
