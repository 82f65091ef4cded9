package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.facecontour;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.beautifier.EditingSessionPanel;
import app.ids.YmkDatabase;

import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;

/**
 * The face contour panel of the photo editor: contour patterns with highlight and contour
 * palettes, one SKU unit listing the panel's sub type and the combined highlight-contour SKUs.
 * HighlightPanel is the same panel for the highlight sub type. The static helpers turn a palette
 * and a pattern's colour sections into the colours of each layer; the live contour panels use
 * them too.
 */
public class FaceContourPanel extends EditingSessionPanel {

    /**
     * What the panel's lower area shows: the patterns (the colour chooser row hides) or the
     * palettes.
     */
    public enum Category {
        PATTERN,
        PALETTE
    }

    /**
     * The highlight and contour intensities by colour type.
     */
    public static final class ContourColorState {
        private ContourColorState() {
        }

        /**
         * A copy whose lists are new, so later changes to the source's lists don't show in it.
         */
        public static Map<PerfectStyleUnit.ContourColorType, List<Integer>> copyStateMap(
                @NonNull Map<PerfectStyleUnit.ContourColorType, List<Integer>> source) {
            Map<PerfectStyleUnit.ContourColorType, List<Integer>> copy = new EnumMap<>(PerfectStyleUnit.ContourColorType.class);
            for (Map.Entry<PerfectStyleUnit.ContourColorType, List<Integer>> entry : source.entrySet()) {
                copy.put(entry.getKey(), entry.getValue() == null ? null : new ArrayList<>(entry.getValue()));
            }
            return copy;
        }
    }

    public SkuUnit2 skuPanelUnit;
    public final SkuPanel.SkuCallback skuCallback = new FaceContourPanelCallback(this);

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.FACE_CONTOUR;
    }

    @Override
    public ItemSubType getItemSubType() {
        return ItemSubType.CONTOUR;
    }

    @Override
    public boolean allowsSku() {
        return true;
    }

    @Override
    public SkuPanel.SkuCallback getSkuPanelState() {
        return skuCallback;
    }

    /**
     * The SKU unit lists the SKUs of the panel's sub type and the combined highlight-contour ones.
     */
    public SkuUnit2.Builder createSkuPanel() {
        return new SkuUnit2.Builder(this).setItemSubTypes(getItemSubType(), ItemSubType.HIGHLIGHT_CONTOUR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        skuPanelUnit = createSkuPanel().build().create();
    }

    /**
     * Each colour takes the intensity at its index; colours past the end of the list keep theirs.
     */
    public static void applyIntensities(List<ColorData> colors, List<? extends Number> intensities) {
        if (colors == null || intensities == null) {
            return;
        }
        for (int i = 0; i < colors.size() && i < intensities.size(); ++i) {
            Number intensity = intensities.get(i);
            if (intensity != null) {
                colors.get(i).setIntensity(intensity.intValue());
            }
        }
    }

    /**
     * The sub type of the unit's SKU: the selected palette's, else the SKU's own, else the unit's
     * first listed sub type; NONE when nothing names one.
     */
    @NonNull
    public static ItemSubType getSelectedSubType(@Nullable SkuUnit2 skuUnit) {
        if (skuUnit == null) {
            return ItemSubType.NONE;
        }
        SkuUnit2.PaletteItem palette = skuUnit.getCurrentPalette();
        if (palette != null && !TextUtils.isEmpty(palette.getSubType())) {
            ItemSubType type = ItemSubType.fromName(BeautyMode.FACE_CONTOUR, palette.getSubType());
            if (type != ItemSubType.NONE) {
                return type;
            }
        }
        SkuInfo skuInfo = skuUnit.getSkuInfo();
        if (skuInfo != null && skuUnit.hasSku()) {
            ItemSubType type = ItemSubType.fromName(BeautyMode.FACE_CONTOUR, skuInfo.getSubElement());
            if (type != ItemSubType.NONE) {
                return type;
            }
        }
        Collection<ItemSubType> types = skuUnit.getItemSubTypes();
        return types.isEmpty() ? ItemSubType.NONE : types.iterator().next();
    }

    /**
     * getSelectedSubType on the query thread (the palette data may come from the database).
     */
    public static Single<ItemSubType> querySelectedSubType(final SkuUnit2 skuUnit) {
        return Single.fromCallable(() -> getSelectedSubType(skuUnit)).subscribeOn(YmkDatabase.queryScheduler);
    }

    /**
     * The colours of each layer of a pattern: layer i takes the palette's colour i (the last one
     * when the palette has fewer) with the pattern's own intensities. Without palette colours the
     * pattern's colours stand as they are.
     */
    public static List<List<ColorData>> buildSections(List<ColorData> paletteColors, List<List<ColorData>> patternSections) {
        if (patternSections == null) {
            return Collections.emptyList();
        }
        List<List<ColorData>> sections = new ArrayList<>();
        for (int i = 0; i < patternSections.size(); ++i) {
            int colorIndex = paletteColors == null || paletteColors.isEmpty() ? -1 : Math.min(i, paletteColors.size() - 1);
            sections.add(colorSection(paletteColors, colorIndex, patternSections.get(i)));
        }
        return sections;
    }

    /**
     * As buildSections, but layer i takes the palette colour the palette's colour indexes name
     * for it (paletteIndexes.get(i)); a layer without an index, or with one out of range, keeps
     * the pattern's colours.
     */
    public static List<List<ColorData>> buildIndexedSections(List<ColorData> paletteColors, List<List<ColorData>> patternSections, List<Integer> paletteIndexes) {
        if (patternSections == null) {
            return Collections.emptyList();
        }
        List<List<ColorData>> sections = new ArrayList<>();
        for (int i = 0; i < patternSections.size(); ++i) {
            Integer index = paletteIndexes != null && i < paletteIndexes.size() ? paletteIndexes.get(i) : null;
            int colorIndex = index == null || paletteColors == null || index < 0 || index >= paletteColors.size() ? -1 : index;
            sections.add(colorSection(paletteColors, colorIndex, patternSections.get(i)));
        }
        return sections;
    }

    /**
     * A pattern's layers as colour sections: one section a stored intensity (the pattern's
     * intensities for the palette, layer by layer), each holding one colour of that intensity.
     */
    public static List<List<ColorData>> toSections(@Nullable List<Integer> intensities) {
        List<List<ColorData>> sections = new ArrayList<>();
        if (intensities != null) {
            for (Integer intensity : intensities) {
                sections.add(Collections.singletonList(new ColorData(0, intensity == null ? -1 : intensity)));
            }
        }
        return sections;
    }

    private static List<ColorData> colorSection(List<ColorData> paletteColors, int colorIndex, List<ColorData> patternColors) {
        List<ColorData> section = new ArrayList<>();
        if (patternColors == null) {
            return section;
        }
        for (ColorData patternColor : patternColors) {
            if (colorIndex < 0) {
                section.add(new ColorData(patternColor));
            } else {
                ColorData color = new ColorData(paletteColors.get(colorIndex));
                if (patternColor.getIntensity() >= 0) {
                    color.setIntensity(patternColor.getIntensity());
                }
                section.add(color);
            }
        }
        return section;
    }
}
