/*
 * Builds the list behind the eye shadow palette picker: a leading none entry, then palettes
 * grouped by color count from five down to one. Each group holds custom palettes first, then
 * downloaded palettes, then default ones, with the last two reversed from their stored order. The
 * constructor fills the list through loadAllItems. That method also adds the palette applied in
 * LiveSettings when it has item records and its group lacks it. Position 0 keeps its own view type
 * and button class, and setItemChecked writes the per-item flag back to PanelDataCenter for
 * downloaded palettes.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import app.beauty.settings.CheckableItemView;
import app.beauty.settings.MultiColorPaletteItemView;
import app.beauty.settings.NoneEyeShadowButton;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.pf.makeupcam.camera.ItemSettings;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.util.CollectionUtils;

public final class EyeShadowPanelAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Flat list read by every position-based method; loadAllItems adds PanelItem.EMPTY first, so
     * position 0 is the none entry.
     */
    public final List<PanelItem> items = new ArrayList();
    /**
     * Written only through setSelectedPosition, which turns any position outside 1 to getCount() -
     * 1 into 0.
     */
    public int selectedPosition;

    public static final class PanelItem {
        /**
         * Shared none entry with no colors and no pattern text; getView draws position 0 with the
         * none button.
         */
        public static final PanelItem EMPTY = new PanelItem("", Collections.emptyList(), null, false);
        public final List<YMKPrimitiveData.ColorData> colors;
        public final String key;
        /**
         * Not final: setItemChecked changes it, and getView uses it to show or hide the new icon.
         */
        public boolean selected;
        /**
         * Pattern name found in addSelectedItem; items from loadItems pass null here.
         */
        public final String selectedText;

        public PanelItem(String key, List<YMKPrimitiveData.ColorData> colors, String selectedText, boolean selected) {
            this.key = key;
            this.colors = colors;
            this.selectedText = selectedText;
            this.selected = selected;
        }

        public String getSelectedText() {
            // Null and empty text both come back as an empty string, so callers never receive
            // null.
            return TextUtils.isEmpty(this.selectedText) ? "" : this.selectedText;
        }
    }

    // Adds the currently applied palette to its color-count group unless it is already listed there.
    public static void addSelectedItem(List<List<PanelItem>> itemList) {
        // The applied palette key is read as the eye shadow secondary color; a key without item
        // records adds nothing.
        String selectedKey = LiveSettings.getInstance().getSecondaryColor(BeautyMode.EYE_SHADOW);
        if (PanelDataCenter.hasItemRecords(selectedKey)) {
            YMKPrimitiveData.PaletteData paletteData = PanelDataCenter.getBeautyGroup(selectedKey);
            List<YMKPrimitiveData.ColorData> effects = LiveSettings.getInstance().getEffects(BeautyMode.EYE_SHADOW);
            // The group index is the color count minus one, so the applied effects must hold
            // between 1 and itemList.size() colors. An empty effect list has no group and is skipped.
            if (effects.isEmpty()) {
                return;
            }
            // Three applied colors select itemList.get(2), the three-color group; if the key is
            // already there the method returns without adding a duplicate.
            List<PanelItem> effectItemList = (List) itemList.get(effects.size() - 1);
            for (int i = 0; i < effectItemList.size(); i++) {
                if (((PanelItem) effectItemList.get(i)).key.equals(selectedKey)) {
                    return;
                }
            }
            ItemSettings payload = (ItemSettings) LiveSettings.getInstance().getPayload(BeautyMode.EYE_SHADOW);
            String patternName = null;
            // The pattern name is looked up only when a payload with at least one setting exists;
            // otherwise it stays null.
            if (payload != null) {
                List<ItemSettings.ItemSetting> itemSettings = payload.getSettings();
                if (!CollectionUtils.isEmpty(itemSettings)) {
                    // Setting indexes are joined with a comma and a space, e.g. indexes 2 and 5
                    // give "2, 5", which must equal a texture name in full to match.
                    String item_name = Joiner.on(", ").join(Lists.transform(itemSettings, ItemSettings.ItemSetting::getIndex));
                    String patternPath = ((ItemSettings.ItemSetting) itemSettings.get(0)).getPath();
                    // blockingGet waits on the calling thread for the texture names under the
                    // first setting's path; with no break, the last equal name is kept.
                    for (String name : (List<String>) (List) PanelDataCenter.loadPatternTexturesAsync(patternPath, null).blockingGet()) {
                        if (item_name.equals(name)) {
                            patternName = name;
                        }
                    }
                }
            }
            // The selected flag starts from the palette's new state, as in loadItems, and the item
            // is filed under the group for its color count.
            PanelItem selected = new PanelItem(paletteData.getGuid(), effects, patternName, paletteData.isNew());
            ((List) itemList.get(selected.colors.size() - 1)).add(selected);
        }
    }

    public static Collection<PanelItem> loadItems(int numberOfColors) {
        Collection<YMKPrimitiveData.PaletteData> paletteDataList = new ArrayList();
        // Custom palettes come first in stored order; the downloaded and default lists are each
        // reversed in place before being appended.
        paletteDataList.addAll(PanelDataCenter.getTemplateInfos(BeautyMode.EYE_SHADOW, YMKPrimitiveData.SourceType.CUSTOM, numberOfColors));
        List<YMKPrimitiveData.PaletteData> download = PanelDataCenter.getTemplateInfos(BeautyMode.EYE_SHADOW, YMKPrimitiveData.SourceType.DOWNLOAD, numberOfColors);
        Collections.reverse(download);
        paletteDataList.addAll(download);
        List<YMKPrimitiveData.PaletteData> def = PanelDataCenter.getTemplateInfos(BeautyMode.EYE_SHADOW, YMKPrimitiveData.SourceType.DEFAULT, numberOfColors);
        Collections.reverse(def);
        paletteDataList.addAll(def);
        Collection<PanelItem> items = new ArrayList();
        for (YMKPrimitiveData.PaletteData paletteData : paletteDataList) {
            List<YMKPrimitiveData.ColorData> effects = PanelDataCenter.getEffectsForGroup(paletteData);
            // Colors come from PanelDataCenter for the palette; pattern text is null and the
            // selected flag copies the palette's new state.
            items.add(new PanelItem(paletteData.getGuid(), effects, null, paletteData.isNew()));
        }
        return items;
    }

    public EyeShadowPanelAdapter(Context context) {
        this.context = context;
        // Items load at once, so getCount is usable as soon as the constructor returns.
        loadAllItems();
    }

    @Override
    public PanelItem getItem(int i) {
        // checkElementIndex throws IndexOutOfBoundsException for a negative or too-large position
        // before the list is touched.
        i = Preconditions.checkElementIndex(i, getCount());
        return (PanelItem) this.items.get(i);
    }

    // Groups palettes by number of colors (1 to 5); groups with more colors are listed first.
    public final void loadAllItems() {
        List<List<PanelItem>> allItemList = new ArrayList();
        // EMPTY is added before the groups so it sits at position 0, which getView,
        // getItemViewType and setSelectedPosition treat as the none entry.
        this.items.add(PanelItem.EMPTY);
        int i = 0;
        while (i < 5) {
            List<PanelItem> itemListByColorNum = new ArrayList();
            // i is incremented before loadItems, so index 0 through 4 hold the 1-color through
            // 5-color groups.
            i++;
            itemListByColorNum.addAll(loadItems(i));
            allItemList.add(itemListByColorNum);
        }
        // The applied palette is added before flattening, so it ends up inside its color group
        // rather than at the end of the list.
        addSelectedItem(allItemList);
        // Walking from index 4 down to 0 puts the five-color group right after EMPTY and the
        // one-color group last.
        for (i = allItemList.size() - 1; i >= 0; i--) {
            this.items.addAll((Collection) allItemList.get(i));
        }
    }

    public final boolean isItemChecked(int position) {
        return getItem(position).selected;
    }

    public void setItemChecked(int position, boolean checked) {
        getItem(position).selected = checked;
        YMKPrimitiveData.PaletteData paletteData = PanelDataCenter.getBeautyGroup(getItem(position).key);
        // Only downloaded palettes store the flag in PanelDataCenter; for other sources the change
        // lives only on the PanelItem.
        if (paletteData.getSourceType() == YMKPrimitiveData.SourceType.DOWNLOAD) {
            PanelDataCenter.setBooleanFlag(paletteData.getGuid(), checked);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckableItemView itemView;
        if (convertView == null) {
            // A new view is chosen by position, the none button at 0 and a palette view elsewhere;
            // a recycled view is reused as is, which relies on getItemViewType keeping position 0
            // apart.
            if (position == 0) {
                itemView = new NoneEyeShadowButton(this.context);
            } else {
                itemView = new MultiColorPaletteItemView(this.context);
            }
        } else {
            itemView = (CheckableItemView) convertView;
        }
        itemView.setColors(getItem(position).colors);
        itemView.setNewIconVisible(isItemChecked(position));
        return itemView;
    }

    public void setSelectedPosition(int position) {
        // Negative, zero and out-of-range positions all fall back to 0, the none entry.
        if (position <= 0 || position >= getCount()) {
            this.selectedPosition = 0;
        } else {
            this.selectedPosition = position;
        }
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        // A palette's view type is its color count, e.g. three colors give type 3; position 0 is
        // type 0.
        return getItem(position).colors.size();
    }

    @Override
    public int getViewTypeCount() {
        // Covers type 0 and color counts 1 to 5, the range getItemViewType must stay within.
        return 6;
    }
}
