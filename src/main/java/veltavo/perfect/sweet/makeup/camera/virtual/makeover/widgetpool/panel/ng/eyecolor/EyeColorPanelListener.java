/*
 * Connects the eye color panel to the base panel's sku callbacks: a page view sends an EyeColor
 * feature-room event, and SkuUnit2 is the primary panel.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyecolor;

import analytics2.FeatureRoomPageViewEvent2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.pf.ymk.model.YMKFeatures;

import app.beautifier.EditingSessionPanel;

public class EyeColorPanelListener extends EditingSessionPanel.SkuPanelCallbacks {
    public final EyeColorPanel panel;

    public EyeColorPanelListener(EyeColorPanel panel) {
        // The qualified super call makes the panel the enclosing instance of this inner-class
        // subclass.
        panel.super();
        this.panel = panel;
    }

    @Override
    public void onPageView() {
        new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.EyeColor).send();
    }

    @Override
    public SkuUnit2 getPrimaryPanel() {
        return EyeColorPanel.getSkuUnit2(panel);
    }
}
