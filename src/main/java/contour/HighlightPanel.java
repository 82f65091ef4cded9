/*
 * A face contour panel for highlight: it supplies its own SKU callback, limits the SKU panel to
 * HIGHLIGHT and HIGHLIGHT_CONTOUR items, and reports HIGHLIGHT as its subtype.
 */
package contour;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.facecontour.FaceContourPanel;

import com.pf.ymk.model.ItemSubType;

public class HighlightPanel extends FaceContourPanel {
    /**
     * Created during field initialization with this panel; the callback only stores the reference.
     */
    public final SkuPanel.SkuCallback skuCallback = new HighlightSkuCallback(this);


    @Override
    public SkuPanel.SkuCallback getSkuPanelState() {
        return skuCallback;
    }

    @Override
    public SkuUnit2.Builder createSkuPanel() {
        return super.createSkuPanel().setItemSubTypes(ItemSubType.HIGHLIGHT, ItemSubType.HIGHLIGHT_CONTOUR);
    }

    @Override
    public ItemSubType getItemSubType() {
        return ItemSubType.HIGHLIGHT;
    }
}
