package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import androidx.recyclerview.widget.RecyclerView;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.torletro.youcammakeup.kernelctrl.sku.PaletteSource;

/**
 * The camera's face contour panel (LiveCategoryCtrl's contour tab outside consultation and live
 * makeup): contour patterns with the face contour palettes, the SKU palettes or the built-in
 * (perfect) ones by the SKU unit's palette source. HighlightPanel is the same panel for the
 * highlight sub types.
 */
public class CameraPanelHelper extends CameraPatternPalettePanel {

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.FACE_CONTOUR;
    }

    @Override
    public ItemSubType getItemSubType() {
        return ItemSubType.CONTOUR;
    }

    @Override
    public CameraPatternAdapter createPatternAdapter(RecyclerView recyclerView, boolean isLiveVideo) {
        return new CameraPatternAdapter.LiveContourPatternAdapter(this, subMenuRecyclerView, isLiveVideo);
    }

    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean isLiveVideo) {
        // Built-in palettes before the SKU unit exists or when it lists the perfect palettes.
        if (skuUnit == null || skuUnit.getPaletteSource() == PaletteSource.PERFECT) {
            return new CameraPaletteAdapter.FaceContourPerfectPaletteAdapter(getActivity(), isLiveVideo, taskContext);
        }
        return new CameraPaletteAdapter.FaceContourSkuPaletteAdapter(getActivity(), isLiveVideo, taskContext);
    }
}
