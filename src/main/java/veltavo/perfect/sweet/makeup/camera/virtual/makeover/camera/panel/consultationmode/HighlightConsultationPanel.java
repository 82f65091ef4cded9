package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;

import com.pf.ymk.model.ItemSubType;

/**
 * Face contour panel limited to the highlight subtype. It has its own callback, so page views
 * report highlight.
 */
public class HighlightConsultationPanel extends FaceContourConsultationPanel {
    public SkuPanel.SkuCallback skuCallback = new HighlightConsultationPanel$ItemListener(this);

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuCallback;
    }

    @Override
    public ItemSubType getFeatureSubType() {
        return ItemSubType.HIGHLIGHT;
    }

}
