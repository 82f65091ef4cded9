/*
 * Contour panel variant that reports the highlight sub-type and returns a HighlightEventAction,
 * created with this panel, as its default SKU callback.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;

import com.pf.ymk.model.ItemSubType;

public class HighlightConsultationPanel extends ContourPanel {

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return listener;
    }

    @Override
    public ItemSubType getItemSubType() {
        return ItemSubType.HIGHLIGHT;
    }

    public SkuPanel.SkuCallback listener = new HighlightEventAction(this);

}
