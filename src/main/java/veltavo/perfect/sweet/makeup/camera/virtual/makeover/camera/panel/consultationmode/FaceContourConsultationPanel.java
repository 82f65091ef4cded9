package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import app.beauty.settings.BeautyEffectBuilder;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.colorlist.ColorItemAdapter;
import app.threading.ThreadChecks;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraPanelHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.facecontour.FaceContourPanel;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.HighlightContour;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import analytics2.FeatureRoomPageViewEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Multi-brand face contour panel of consultation mode (the brand wall; ContourPanel is the one
 * brand panel). One palette holds the highlight and contour colours; the contour patterns are in
 * the sub menu. HighlightBrandWallPanel is the same panel for the highlight sub type.
 */
public class FaceContourConsultationPanel extends LiveGridPanel {

    public SkuPanel.SkuCallback contourCallback = new ItemListener(this);

    /**
     * Contour can be applied when the unit's SKU is of the panel's sub type, a combined
     * highlight-contour SKU, or names no sub type.
     */
    public static boolean canApplyContour(ItemSubType itemSubType, SkuUnit2 skuUnit) {
        final ItemSubType selected = FaceContourPanel.getSelectedSubType(skuUnit);
        return selected == ItemSubType.NONE || selected == itemSubType || selected == ItemSubType.HIGHLIGHT_CONTOUR;
    }

    /**
     * The sub type this wall lists (CONTOUR here, HIGHLIGHT for the highlight wall).
     */
    public ItemSubType getFeatureSubType() {
        return ItemSubType.CONTOUR;
    }

    @Override
    public ItemSubType getItemSubType() {
        return getFeatureSubType();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.FACE_CONTOUR;
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return contourCallback;
    }

    @Override
    public ColorItemAdapter<?, ?, ?> createPaletteAdapter() {
        return new LiveFaceContourPaletteAdapter(getActivity(), getItemSubType());
    }

    @Override
    @Nullable
    public MultiBrandPatternAdapter createPatternAdapter(RecyclerView recyclerView) {
        return new MultiBrandPatternAdapter.LiveContourPatternAdapter(this, recyclerView);
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditor() {
        return BeautyEffectBuilder.createFaceContourData(getItemSubType());
    }

    /**
     * Worker thread only: builds the contour payload from the selected palette (one layer a
     * colour) and pattern, applies it and waits for the apply. With nothing chosen the contour
     * is switched off. Returns the engine filter, or null when there is none or the apply fails.
     */
    @Override
    @WorkerThread
    public CLMakeupLiveFilter createLiveFilter() {
        ThreadChecks.assertBackgroundThread();
        CLMakeupLiveFilter filter = cameraCtrl.getLiveCamCtrl().getEngine().getFilter();
        if (filter == null) {
            return null;
        }
        ColorItemAdapter.ColorItemWrapper palette = paletteAdapter == null || paletteAdapter.getFirstSelectedPosition() == -1
                ? null : (ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem();
        String paletteId = palette == null ? null : palette.getGuid();
        String patternId = patternAdapter == null || patternAdapter.getFirstSelectedPosition() == -1
                ? null : patternAdapter.getSelectedItem().getGuid();
        List<YMKPrimitiveData.ColorData> paletteColors = palette == null ? Collections.emptyList() : palette.getColors();
        List<List<YMKPrimitiveData.ColorData>> sections = new ArrayList<>();
        for (YMKPrimitiveData.ColorData color : paletteColors) {
            sections.add(Collections.singletonList(new YMKPrimitiveData.ColorData(color)));
        }
        final ItemSubType type = FaceContourPanel.getSelectedSubType(skuUnit);
        final HighlightContour contour = CameraPanelHelper.buildContour(skuUnit, paletteId, patternId, sections,
                Collections.emptyList(), type == ItemSubType.NONE ? getItemSubType() : type);

        ApplyEffectCtrl.EffectFeature feature;
        LiveSettings.getInstance().putPayload(getBeautyMode(), contour);
        if (contour.getHighlight() == null && contour.getContour() == null) {
            feature = cameraCtrl.getLiveCamCtrl().getEffectCtrl().newConfiguration(getBeautyMode()).force().build();
        } else {
            List<YMKPrimitiveData.ColorData> colors = new ArrayList<>();
            for (List<YMKPrimitiveData.ColorData> section : sections) {
                colors.addAll(section);
            }
            feature = cameraCtrl.getLiveCamCtrl().getEffectCtrl().newConfiguration(getBeautyMode())
                    .setPatternIdForAll(patternId)
                    .setPaletteIdForAll(paletteId)
                    .setColorsForAll(colors)
                    .setPayloadForAll(contour)
                    .build();
        }
        try {
            cameraCtrl.getLiveCamCtrl().apply(feature).get();
            return filter;
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared.
            Thread.currentThread().interrupt();
            Log.errorThrowable("FaceContourConsultationPanel", "", e);
            return null;
        } catch (ExecutionException e) {
            Log.errorThrowable("FaceContourConsultationPanel", "", e);
            return null;
        }
    }

    /**
     * SKU callback of the contour wall: its page views go under the face contour pattern feature.
     */
    public static class ItemListener extends ConsultationPanelBase.ConsultationItemListener {
        public final FaceContourConsultationPanel panel;

        public ItemListener(FaceContourConsultationPanel panel) {
            // The panel is the enclosing instance that the inner superclass requires.
            panel.super();
            this.panel = panel;
        }

        @Override
        public void sendPageView() {
            new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.FaceContourPattern).send();
        }
    }
}
