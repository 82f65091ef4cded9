package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import androidx.recyclerview.widget.RecyclerView;

import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;

import android.text.TextUtils;
import android.view.View;

import app.colorlist.ColorItemAdapter;

import com.pf.makeupcam.camera.HighlightContour;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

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
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the built-in colours need no SKU download: the lists open with the panel
        addDisposable(onSkuReady(true).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, rx.ErrorConsumers.LOG));
    }

    @Override
    public CameraPatternAdapter createPatternAdapter(RecyclerView recyclerView, boolean isLiveVideo) {
        return new CameraPatternAdapter.LiveContourPatternAdapter(this, subMenuRecyclerView, isLiveVideo);
    }

    @Override
    public void setupPaletteClickListeners() {
        super.setupPaletteClickListeners();
        // A SKU palette's sub-palette row (its colours) is picked as its palette row is.
        paletteAdapter.setClickAction(CameraPaletteAdapter.FaceContourSkuPaletteAdapter.ViewType.SUB_PALETTE.ordinal(),
                paletteAdapter.getClickAction(CameraPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal()));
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
     * The selection with the contour payload the live face contour feature draws from (one layer a
     * palette colour, as the consultation contour panel builds it).
     */
    @Override
    public com.google.common.util.concurrent.ListenableFuture<ApplyEffectCtrl.EffectFeature> applyCurrentEffect() {
        final ColorItemAdapter.ColorItemWrapper palette = paletteAdapter == null || paletteAdapter.getFirstSelectedPosition() == -1
                ? null : (ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem();
        final List<YMKPrimitiveData.ColorData> colors = new ArrayList<>();
        final List<List<YMKPrimitiveData.ColorData>> sections = new ArrayList<>();
        for (YMKPrimitiveData.ColorData color : palette == null ? new ArrayList<YMKPrimitiveData.ColorData>() : palette.getColors()) {
            colors.add(new YMKPrimitiveData.ColorData(color));
            sections.add(java.util.Collections.singletonList(colors.get(colors.size() - 1)));
        }
        final String paletteId = skuUnit.getSelectedPalette().getGuid();
        final String patternId = skuUnit.getSelectedPattern().getGuid();
        return cameraCtrl.getLiveCamCtrl().applyEffect(cameraCtrl.getApplyEffectCtrl().newConfiguration(getBeautyMode())
                .setPaletteIdForAll(paletteId).setPatternIdForAll(patternId).setColorsForAll(colors)
                .setPayloadForAll(buildContour(skuUnit, paletteId, patternId, sections, new ArrayList<>(), getItemSubType()))
                .build());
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

    /**
     * The live contour payload for a palette and a pattern: the layers' colours (sections, one
     * list a layer) in one list; a two-layer (or highlight-contour) choice fills both configs (the
     * highlight reads colour 0, the contour colour 1), a single sub type fills its own config and
     * keeps the other as LiveSettings has it. An empty palette id clears the configs it targets.
     * The palette's colour indexes are already applied to the sections.
     */
    public static HighlightContour buildContour(SkuUnit2 skuUnit, String paletteId, String patternId,
                                                List<List<YMKPrimitiveData.ColorData>> sections,
                                                List<Integer> paletteIndexes, ItemSubType type) {
        final HighlightContour old = (HighlightContour) LiveSettings.getInstance().getPayload(BeautyMode.FACE_CONTOUR);
        HighlightContour.ItemConfig highlight = old == null ? null : old.getHighlight();
        HighlightContour.ItemConfig contour = old == null ? null : old.getContour();
        final List<YMKPrimitiveData.ColorData> colors = new ArrayList<>();
        if (sections != null) {
            for (List<YMKPrimitiveData.ColorData> section : sections) {
                colors.addAll(section);
            }
        }
        final boolean empty = TextUtils.isEmpty(paletteId) || colors.isEmpty();
        ItemSubType target = type == null || type == ItemSubType.NONE
                ? skuUnit != null && skuUnit.getItemSubTypes().contains(ItemSubType.HIGHLIGHT) ? ItemSubType.HIGHLIGHT : ItemSubType.CONTOUR
                : type;
        if (colors.size() >= 2 && sections.size() >= 2) {
            target = ItemSubType.HIGHLIGHT_CONTOUR;
        }
        switch (target) {
            case HIGHLIGHT:
                highlight = empty ? null : new HighlightContour.ItemConfig(patternId, paletteId, colors, ItemSubType.HIGHLIGHT, 0, 0, true);
                break;
            case HIGHLIGHT_CONTOUR:
                highlight = empty ? null : new HighlightContour.ItemConfig(patternId, paletteId, colors, ItemSubType.HIGHLIGHT, 0, 0, true);
                contour = empty ? null : new HighlightContour.ItemConfig(patternId, paletteId, colors, ItemSubType.CONTOUR, 1, Math.min(1, colors.size() - 1), true);
                break;
            default:
                contour = empty ? null : new HighlightContour.ItemConfig(patternId, paletteId, colors, ItemSubType.CONTOUR, 0, 0, true);
                break;
        }
        return new HighlightContour.HighlightContourBuilder()
                .setHighlight(highlight)
                .setContour(contour)
                .setStrength(old != null ? old.getStrength() : 50)
                .build();
    }

    /**
     * Shows the highlight and contour bars a contour payload has, at its colours' intensities;
     * with no palette chosen (or the "none" row) both bars hide.
     */
    public static void applySeekBarProgress(ColorItemAdapter<?, ?, ?> paletteAdapter, SeekBarUnit highlightBar, SeekBarUnit contourBar,
                                            ItemSubType type, HighlightContour.ItemConfig highlight, HighlightContour.ItemConfig contour) {
        final boolean selected = paletteAdapter != null && paletteAdapter.getFirstSelectedPosition() > 0;
        final boolean showHighlight = selected && highlight != null && type != ItemSubType.CONTOUR;
        final boolean showContour = selected && contour != null && type != ItemSubType.HIGHLIGHT;
        if (highlightBar != null) {
            if (showHighlight) {
                highlightBar.setProgressValue(intensityOf(highlight));
            }
            highlightBar.applyVisibility(showHighlight ? View.VISIBLE : View.GONE);
        }
        if (contourBar != null) {
            if (showContour) {
                contourBar.setProgressValue(intensityOf(contour));
            }
            contourBar.applyVisibility(showContour ? View.VISIBLE : View.GONE);
        }
    }

    private static int intensityOf(HighlightContour.ItemConfig config) {
        final List<YMKPrimitiveData.ColorData> colors = config.getColors();
        if (colors == null || colors.isEmpty()) {
            return 0;
        }
        final int index = config.getIndex() >= 0 && config.getIndex() < colors.size() ? config.getIndex() : 0;
        return Math.max(0, colors.get(index).getIntensity());
    }
}
