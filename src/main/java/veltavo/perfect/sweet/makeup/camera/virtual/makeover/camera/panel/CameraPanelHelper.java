package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import androidx.recyclerview.widget.RecyclerView;

import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;

import java.util.ArrayList;
import java.util.List;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.MakeupCamBaseCtrl;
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

    /**
     * The highlight and contour strength bars of the contour panels: the live face contour colours
     * take the new strengths (-1 keeps one as it is; the highlight is the pattern's layer 0, the
     * contour layer 1, as in {@link MakeupLookSettings}) and go on the preview on the effect thread.
     */
    public static void applyContourProgress(int highlight, int contour, MakeupCamBaseCtrl ctrl) {
        final BeautyMode mode = BeautyMode.FACE_CONTOUR;
        final LiveSettings settings = LiveSettings.getInstance();
        final List<YMKPrimitiveData.ColorData> live = settings.getColors(mode);
        if (ctrl == null || live == null || live.isEmpty()) {
            return;
        }
        final List<YMKPrimitiveData.ColorData> colors = new ArrayList<>();
        for (YMKPrimitiveData.ColorData color : live) {
            colors.add(new YMKPrimitiveData.ColorData(color));
        }
        if (highlight >= 0) {
            colors.get(0).setIntensity(highlight);
        }
        if (contour >= 0 && colors.size() > 1) {
            colors.get(1).setIntensity(contour);
        }
        settings.getEffectState().put(mode, colors);
        final ApplyEffectCtrl effectCtrl = ctrl.getApplyEffectCtrl();
        effectCtrl.getExecutor().execute(() -> ctrl.getLiveCamCtrl().applyEffect(effectCtrl.newConfiguration(mode)
                .setPatternIdForAll(settings.getPatternGuid(mode))
                .setPaletteIdForAll(settings.getPaletteGuid(mode))
                .setColorsForAll(colors)
                .build()));
    }
}
