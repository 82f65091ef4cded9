/*
 * The highlight brand wall: FaceContourConsultationPanel's contour wall run for the HIGHLIGHT sub
 * type, so its palette adapter and data editor take HIGHLIGHT. It keeps its own SKU callback,
 * which reports page views under the face highlight feature.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import com.pf.ymk.model.YMKFeatures;
import analytics2.FeatureRoomPageViewEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;

import com.pf.ymk.model.ItemSubType;

public class HighlightBrandWallPanel extends FaceContourConsultationPanel {
    /**
     * Built alongside the inherited contourCallback, which this panel's getDefaultSkuState no
     * longer returns.
     */
    public SkuPanel.SkuCallback skuCallback = new ItemListener(this);

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuCallback;
    }

    @Override
    public ItemSubType getFeatureSubType() {
        return ItemSubType.HIGHLIGHT;
    }

    public static class ItemListener extends ConsultationPanelBase.ConsultationItemListener {
        public final HighlightBrandWallPanel panel;

        public ItemListener(HighlightBrandWallPanel panel) {
            panel.super();
            this.panel = panel;
        }

        @Override
        public void sendPageView() {
            new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.FaceHighlight).send();
        }
    }
}
