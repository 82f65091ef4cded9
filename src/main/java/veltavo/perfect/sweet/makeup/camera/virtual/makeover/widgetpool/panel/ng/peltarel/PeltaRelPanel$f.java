package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;

/**
 * SKU panel callbacks that tie the hair dye panel to its page view event and its SKU unit.
 */
public class PeltaRelPanel$f extends SkuPanel.SkuPanelCallbacks
{
    public final PeltaRelPanel panel;

    public PeltaRelPanel$f(final PeltaRelPanel panel)
    {
        this.panel = panel;
    }

    /**
     * Sends a new PeltaRel page view event on every action.
     */
    @Override
    public void onPageView()
    {
        (new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.PeltaRel)).send();
    }

    @Override
    public SkuUnit2 getPrimaryPanel()
    {
        return PeltaRelPanel.getSkuUnit(panel);
    }
}
