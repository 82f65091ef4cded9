/*
 * Narrows the pattern adapter to eye shadow, drawing item guids from one palette panel instead of
 * the mode-wide lists. Either a sub-category query or collectAvailableNames supplies the guids,
 * and each one with pattern data becomes a PatternItem. The super constructor calls loadItems
 * before panelId is assigned, so the override returns early there and the real load runs from this
 * class's constructor.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import android.content.Context;
import android.text.TextUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.List;

public final class EyeShadowAdapter
        extends ColorItemAdapter {
    public final String panelId;
    public final String subCategoryId;

    public EyeShadowAdapter(final Context context, final String panelId, final String subCategoryId) {
        super(context, BeautyMode.EYE_SHADOW);
        this.panelId = panelId;
        this.subCategoryId = subCategoryId;
        // This second call does the real load; the first, from super, saw panelId still null and
        // added nothing.
        loadItems();
    }

    @Override
    public void loadItems() {
        // Also reached from the super constructor, before the fields are set.
        if (panelId == null) {
            return;
        }

        List<String> itemNames;
        if (!TextUtils.isEmpty(subCategoryId)) {
            // blockingGet waits on the calling thread, here the constructor's, until the
            // sub-category pattern list arrives.
            itemNames = (List) PanelDataCenter.getSubCategoryPatterns(panelId, subCategoryId, null, null).blockingGet();
        } else {
            itemNames = collectAvailableNames(panelId, LiveSettings.getInstance().getPrimaryColor(BeautyMode.EYE_SHADOW));
        }

        for (int i = 0; i < itemNames.size(); i++) {
            YMKPrimitiveData.PatternData data = PanelDataCenter.getPattern(itemNames.get(i));
            if (data != null) {
                items.add(new LivePatternItemView.PatternItem(data));
            }
        }
    }

    /**
     * Gathers the palette's guids in source order custom, default, download, SKU, keeping only the
     * first copy of a repeat. The selection is appended only when absent, known, and with as many
     * colors as the palette: for a two-color palette, a two-color selected pattern is added and a
     * one-color one is not.
     */
    public static List<String> collectAvailableNames(String panelId, String selected) {
        List<String> result = new ArrayList<>();
        addAllUnique(result,
                PanelDataCenter.getPatternGuidsOfPalette(panelId, YMKPrimitiveData.SourceType.CUSTOM));
        addAllUnique(result,
                PanelDataCenter.getPatternGuidsOfPalette(panelId, YMKPrimitiveData.SourceType.DEFAULT));
        addAllUnique(result,
                PanelDataCenter.getPatternGuidsOfPalette(panelId, YMKPrimitiveData.SourceType.DOWNLOAD));
        addAllUnique(result,
                PanelDataCenter.getPatternGuidsOfPalette(panelId, YMKPrimitiveData.SourceType.SKU));

        int selectedColorCount = PanelDataCenter.getColorsOfPattern(selected).size();
        int paletteColorCount = PanelDataCenter.getPalette(panelId).getColorCount();

        // Append the current selection when it is missing but still usable with this palette.
        if (!result.contains(selected)
                && PanelDataCenter.hasPattern(selected)
                && selectedColorCount == paletteColorCount) {
            result.add(selected);
        }

        return result;
    }

    /**
     * Appends names not yet in list, in their given order; each contains check scans the list, so
     * cost grows with both sizes.
     */
    public static void addAllUnique(List<String> list, List<String> names) {
        for (String name : names) {
            if (!list.contains(name)) {
                list.add(name);
            }
        }
    }
}
