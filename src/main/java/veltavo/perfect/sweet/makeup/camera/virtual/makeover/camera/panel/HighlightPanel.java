/*
 * Live-only camera panel for face highlight. It limits the inherited SKU unit builder to live mode
 * with the highlight and highlight-contour item sub-types. It still reports plain HIGHLIGHT as its
 * own sub-type. A HighlightEventHandler bound to it serves as its default SKU state.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelTemplate;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;

import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.pf.ymk.model.ItemSubType;

public class HighlightPanel extends CameraPanelHelper {

    public SkuPanel.SkuCallback highlightListener = new HighlightEventHandler(this);

    @Override
    public SkuUnit2.Builder createSkuUnitBuilder(PanelTemplate template) {
        // Accepting both sub-types lets contour-combined highlight items appear next to plain
        // highlight items.
        return super.createSkuUnitBuilder(template).setSupportedMode(SupportedMode.LIVE_ONLY)
                .setItemSubTypes(ItemSubType.HIGHLIGHT, ItemSubType.HIGHLIGHT_CONTOUR);
    }

    @Override
    public ItemSubType getItemSubType() {
        return ItemSubType.HIGHLIGHT;
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return highlightListener;
    }
}
