/*
 * Supplies the eyeliner panel's SKU panel callbacks. Opening the feature sends an eyeliner
 * page-view event, hiding does nothing, and the primary panel is the panel's skuManager.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeliner;

import analytics2.FeatureRoomPageViewEvent2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.beautifier.EditingSessionPanel;

import com.pf.ymk.model.YMKFeatures;

public class EyelinerSkuListener extends EditingSessionPanel.SkuPanelCallbacks
{
    public final EyelinerPanel panel;

    public EyelinerSkuListener(EyelinerPanel panel)
    {
        // Qualified super call, since SkuPanelCallbacks is an inner class of EditingSessionPanel
        // and needs an enclosing instance.
        panel.super();
        this.panel = panel;
    }

    @Override
    public void onFeatureOpen()
    {
        new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.EyeLiner).send();
    }

    @Override
    public void onSkuHidden()
    {
    }

    @Override
    public SkuUnit2 getPrimaryPanel()
    {
        return panel.skuManager;
    }
}
