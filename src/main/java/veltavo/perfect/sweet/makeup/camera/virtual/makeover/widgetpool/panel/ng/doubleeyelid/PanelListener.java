/*
 * Provides the panel's SKU callbacks: there is no primary SKU panel, showing does nothing, and
 * each SKU change logs a double-eyelid page-view event. The qualified super call binds these inner
 * callbacks to the given panel.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.doubleeyelid;

import analytics2.FeatureRoomPageViewEvent2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.beautifier.EditingSessionPanel;

import com.pf.ymk.model.YMKFeatures;

public class PanelListener extends EditingSessionPanel.SkuPanelCallbacks {

    public PanelListener(DoubleEyelidPanel panel) {
        panel.super();
    }

    @Override
    public SkuUnit2 getPrimaryPanel() {
        return null;
    }

    @Override
    public void onSkuShown() {
    }

    @Override
    public void onSkuChanged() {
        new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.DoubleEyelid).log();
    }
}
