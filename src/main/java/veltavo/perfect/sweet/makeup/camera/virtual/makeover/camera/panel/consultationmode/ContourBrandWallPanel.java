package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import com.pf.ymk.model.ItemSubType;

/**
 * The contour brand wall of consultation mode (LiveCategoryCtrl's CONTOUR tab with several
 * brands): the face contour wall listing contour SKUs; HighlightBrandWallPanel is its highlight
 * counterpart.
 */
public class ContourBrandWallPanel extends FaceContourConsultationPanel {
    @Override
    public ItemSubType getFeatureSubType() {
        return ItemSubType.CONTOUR;
    }
}
