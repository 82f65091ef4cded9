/*
 * Keeps built-in hat, wig and hair dye catalogues in static ordered maps and merges them into SKU
 * lists supplied by callers. For a mode, the merge methods copy the caller's list and drop entries
 * whose guid is also a built-in key of that mode, found through findSku. They then append fresh
 * items for every built-in entry in map insertion order. SkuBuilder fills SkuItem fields for the
 * static initializer, which runs once when SkuItem is first touched, so any lookup here triggers
 * it.
 */
package app.editflow;

import android.text.TextUtils;

import androidx.annotation.StringRes;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import app.appinfo.PfCommons;
import app.util.CollectionUtils;

public class BeautyModeSkuHelper {
    /**
     * Only HAIR_DYE has built-ins here, and for any other mode the input list itself is returned,
     * not a copy. Example: input [A, P] where P's pattern guid is "peltarel_pattern_full_color_03"
     * gives [A] followed by the six built-in dyes.
     */
    public static List<SkuUnit2.PaletteItem> mergePeltaRelSkus(BeautyMode beautyMode, List<SkuUnit2.PaletteItem> paletteItems) {
        Collection<SkuItem> items;
        List<SkuUnit2.PaletteItem> customedPaletteItems;
        customedPaletteItems = new ArrayList<>();

        switch (beautyMode) {
            case HAIR_DYE:
                items = SkuItem.peltaRelSkus.values();
                break;
            default:
                items = Collections.emptyList();
        }

        for (SkuItem item : items) {
            // Each built-in becomes a palette item whose pattern uses the entry's id as guid.
            // NO_SKU_INFO fills the catalogue info slots, and the entry's palette path is passed
            // as well.
            customedPaletteItems.add(new SkuUnit2.PaletteItem(
                    new SkuUnit2.PatternItem(
                            SkuManager2.NO_SKU_INFO,
                            SkuItem.idOf(item),
                            beautyMode
                    ),
                    SkuManager2.NO_SKU_INFO,
                    item.getPalettePath(),
                    "0"
            ));

        }
        // This list is empty only when the mode has no built-ins, since every loop pass adds one
        // item.
        if (CollectionUtils.isEmpty(customedPaletteItems)) {
            return paletteItems;
        }
        List<SkuUnit2.PaletteItem> result = new ArrayList<>(paletteItems);
        // The loop walks the original list, so removing from the copy is allowed. Each visit
        // removes the first element equal to the visited one, so every matching occurrence is
        // removed in turn.
        for (SkuUnit2.PaletteItem item : paletteItems) {
            if (findSku(item.getPattern().getGuid(), beautyMode) != null) {
                result.remove(item);
            }
        }
        // Built-ins go last, after the caller's remaining items, in hair dye map order.
        result.addAll(customedPaletteItems);
        return result;
    }

    /**
     * Does the same merge for WIG and HAT through buildDefaultSkus. Unlike the palette merge, it
     * always returns a new list. For other modes that list is a plain copy, since nothing matches
     * and nothing is appended.
     */
    public static List<SkuUnit2.PatternItem> mergeWigSkus(BeautyMode beautyMode, List<SkuUnit2.PatternItem> wigSkus) {
        List<SkuUnit2.PatternItem> result = new ArrayList<>(wigSkus);
        List<SkuUnit2.PatternItem> internalSkus = buildDefaultSkus(beautyMode);
        if (internalSkus == null) {
            return result;
        }
        // Caller items whose guid is a built-in key are dropped, so those guids then come only
        // from the appended built-ins.
        for (SkuUnit2.PatternItem item : wigSkus) {
            if (findSku(item.getGuid(), beautyMode) != null) {
                result.remove(item);
            }
        }
        result.addAll(internalSkus);
        return result;
    }

    /**
     * Builds the built-in pattern items of the given mode.
     *
     * @return list of built-in skus
     */
    public static List<SkuUnit2.PatternItem> buildDefaultSkus(BeautyMode beautyMode) {
        // The result is never null, because modes without built-ins yield an empty list. Items
        // follow map insertion order, so WIG starts with "180619_color_wig_01".
        List<SkuUnit2.PatternItem> result = new ArrayList<>();
        Collection<SkuItem> items;
        switch (beautyMode) {
            case WIG:
                items = SkuItem.wigSkus.values();
                break;
            case HAT:
                items = SkuItem.hatSkus.values();
                break;
            default:
                items = Collections.emptyList();
        }

        for (SkuItem item : items) {
            SkuUnit2.PatternItem skuUnit = new SkuUnit2.PatternItem(
                    SkuManager2.NO_SKU_INFO,
                    item.getId(),
                    beautyMode
            );
            result.add(skuUnit);
        }
        return result;
    }

    /**
     * Looks up by map key, which equals the entry id. Modes other than WIG, HAT and HAIR_DYE, and
     * guids not in the map, give null.
     */
    public static SkuItem findSku(String skuGuid, @Nonnull BeautyMode beautyMode) {
        switch (beautyMode) {
            case WIG:
                return SkuItem.wigSkus.get(skuGuid);
            case HAT:
                return SkuItem.hatSkus.get(skuGuid);
            case HAIR_DYE:
                return SkuItem.peltaRelSkus.get(skuGuid);
            default:
                return null;
        }
    }

    /**
     * Hats and wigs match on their map key, but hair dyes match on their palette path. A hair dye
     * pattern id such as "peltarel_pattern_full_color_03" therefore returns false.
     */
    public static boolean isBuiltInSku(String skuGuid) {
        // Hat and wig keys are checked whatever the mode. A null guid is in neither map and equals
        // no palette path, so it returns false.
        if (SkuItem.hatSkus.containsKey(skuGuid) || SkuItem.wigSkus.containsKey(skuGuid)) {
            return true;
        }

        // Scans the six hair dye entries linearly, so "peltaRel_palette_full_color_05" returns
        // true here.
        for (SkuItem item : SkuItem.peltaRelSkus.values()) {
            if (TextUtils.equals(SkuItem.palettePathOf(item), skuGuid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Holds one built-in entry as a value that never changes. In every map the key equals the
     * entry's id, so findSku given an item's id finds that entry again.
     */
    public static class SkuItem {
        /**
         * These maps are filled once in the static initializer below. LinkedHashMap keeps
         * insertion order, which sets the order of merged and default lists.
         */
        public static Map<String, SkuItem> hatSkus;
        public static Map<String, SkuItem> wigSkus;
        public static Map<String, SkuItem> peltaRelSkus;
        public final String id;
        public final String thumbPath;
        public final String displayName;
        public final boolean isNew;
        /**
         * Only hair dye entries set this; hats and wigs leave it null.
         */
        public final String palettePath;

        static {
            //hat
            hatSkus = new LinkedHashMap<>();
            // Hat entries carry only an id and a thumbnail: no display name, no new mark and no
            // palette.
            hatSkus.put("161019_hats_04", new SkuBuilder().withId("161019_hats_04").withThumbPath("hat/thumb/thumb_161019_hats_04.jpg").build());
            hatSkus.put("161019_hats_05", new SkuBuilder().withId("161019_hats_05").withThumbPath("hat/thumb/thumb_161019_hats_05.jpg").build());
            hatSkus.put("161019_hats_06", new SkuBuilder().withId("161019_hats_06").withThumbPath("hat/thumb/thumb_161019_hats_06.jpg").build());
            hatSkus.put("161019_hats_07", new SkuBuilder().withId("161019_hats_07").withThumbPath("hat/thumb/thumb_161019_hats_07.jpg").build());
            hatSkus.put("161019_hats_08", new SkuBuilder().withId("161019_hats_08").withThumbPath("hat/thumb/thumb_161019_hats_08.jpg").build());
            hatSkus.put("161019_hats_09", new SkuBuilder().withId("161019_hats_09").withThumbPath("hat/thumb/thumb_161019_hats_09.jpg").build());
            hatSkus.put("161019_hats_10", new SkuBuilder().withId("161019_hats_10").withThumbPath("hat/thumb/thumb_161019_hats_10.jpg").build());
            hatSkus.put("161019_hats_11", new SkuBuilder().withId("161019_hats_11").withThumbPath("hat/thumb/thumb_161019_hats_11.jpg").build());

            //wig
            wigSkus = new LinkedHashMap<>();
            // resourceString runs during class initialization. The app context must therefore be
            // in PfCommons before SkuItem is first used, and names stay in the locale
            // current at that moment.
            wigSkus.put("180619_color_wig_01", new SkuBuilder().withId("180619_color_wig_01").withThumbPath("wig/thumb/180619_color_wig_01_thumb.jpg").withName(resourceString(R.string.wig_beach_wave)).markNew().build());
            wigSkus.put("180619_color_wig_02", new SkuBuilder().withId("180619_color_wig_02").withThumbPath("wig/thumb/180619_color_wig_02_thumb.jpg").withName(resourceString(R.string.wig_baby_blonde)).markNew().build());
            wigSkus.put("180619_color_wig_03", new SkuBuilder().withId("180619_color_wig_03").withThumbPath("wig/thumb/180619_color_wig_03_thumb.jpg").withName(resourceString(R.string.wig_chill_brown)).markNew().build());
            wigSkus.put("180619_color_wig_04", new SkuBuilder().withId("180619_color_wig_04").withThumbPath("wig/thumb/180619_color_wig_04_thumb.jpg").withName(resourceString(R.string.wig_pixie_cute)).markNew().build());
            wigSkus.put("180619_color_wig_05", new SkuBuilder().withId("180619_color_wig_05").withThumbPath("wig/thumb/180619_color_wig_05_thumb.jpg").withName(resourceString(R.string.wig_rockstar)).markNew().build());
            wigSkus.put("180619_color_wig_06", new SkuBuilder().withId("180619_color_wig_06").withThumbPath("wig/thumb/180619_color_wig_06_thumb.jpg").withName(resourceString(R.string.wig_hot_bob)).markNew().build());
            wigSkus.put("180619_color_wig_07", new SkuBuilder().withId("180619_color_wig_07").withThumbPath("wig/thumb/180619_color_wig_07_thumb.jpg").withName(resourceString(R.string.wig_ombre_blue)).markNew().build());
            wigSkus.put("180619_color_wig_08", new SkuBuilder().withId("180619_color_wig_08").withThumbPath("wig/thumb/180619_color_wig_08_thumb.jpg").withName(resourceString(R.string.wig_pink_doll)).markNew().build());
            wigSkus.put("180619_color_wig_09", new SkuBuilder().withId("180619_color_wig_09").withThumbPath("wig/thumb/180619_color_wig_09_thumb.jpg").withName(resourceString(R.string.wig_edgy_blonde)).markNew().build());
            wigSkus.put("180619_color_wig_10", new SkuBuilder().withId("180619_color_wig_10").withThumbPath("wig/thumb/180619_color_wig_10_thumb.jpg").withName(resourceString(R.string.wig_aqua_glam)).markNew().build());
            wigSkus.put("180619_color_wig_11", new SkuBuilder().withId("180619_color_wig_11").withThumbPath("wig/thumb/180619_color_wig_11_thumb.jpg").withName(resourceString(R.string.wig_buck_wild)).markNew().build());
            wigSkus.put("180619_color_wig_12", new SkuBuilder().withId("180619_color_wig_12").withThumbPath("wig/thumb/180619_color_wig_12_thumb.jpg").withName(resourceString(R.string.wig_guys_night)).markNew().build());
            wigSkus.put("180619_color_wig_13", new SkuBuilder().withId("180619_color_wig_13").withThumbPath("wig/thumb/180619_color_wig_13_thumb.jpg").withName(resourceString(R.string.wig_clean_cut)).markNew().build());
            wigSkus.put("180619_color_wig_14", new SkuBuilder().withId("180619_color_wig_14").withThumbPath("wig/thumb/180619_color_wig_14_thumb.jpg").withName(resourceString(R.string.wig_spiked_up)).markNew().build());
            wigSkus.put("180619_color_wig_15", new SkuBuilder().withId("180619_color_wig_15").withThumbPath("wig/thumb/180619_color_wig_15_thumb.jpg").withName(resourceString(R.string.wig_dark_glaze)).markNew().build());

            // From here on, wigs have a name but are not marked new, unlike entries 01 to 15
            // above.
            wigSkus.put("Bouncy_Bob_wig_160225", new SkuBuilder().withId("Bouncy_Bob_wig_160225").withThumbPath("wig/thumb/Bouncy_Bob_wig_160225.jpg").withName(resourceString(R.string.wig_monroe)).build());
            wigSkus.put("patten_wig_05", new SkuBuilder().withId("patten_wig_05").withThumbPath("wig/thumb/patten_wig_05.jpg").withName(resourceString(R.string.wig_pixie)).build());
            wigSkus.put("patten_wig_a01", new SkuBuilder().withId("patten_wig_a01").withThumbPath("wig/thumb/patten_wig_a01.jpg").withName(resourceString(R.string.wig_envy)).build());
            wigSkus.put("wig_20151119_01", new SkuBuilder().withId("wig_20151119_01").withThumbPath("wig/thumb/patten_wig_20151119_01.jpg").withName(resourceString(R.string.wig_wavy_braids)).build());
            wigSkus.put("Mermaid_wig_160224", new SkuBuilder().withId("Mermaid_wig_160224").withThumbPath("wig/thumb/Mermaid_wig_160224.jpg").withName(resourceString(R.string.wig_angela)).build());
            wigSkus.put("Victoria_wig_160225", new SkuBuilder().withId("Victoria_wig_160225").withThumbPath("wig/thumb/Victoria_wig_160225.jpg").withName(resourceString(R.string.wig_princess)).build());
            wigSkus.put("patten_wig_07", new SkuBuilder().withId("patten_wig_07").withThumbPath("wig/thumb/patten_wig_07.jpg").withName(resourceString(R.string.wig_echo)).build());
            wigSkus.put("Harmony_wig_160224", new SkuBuilder().withId("Harmony_wig_160224").withThumbPath("wig/thumb/Harmony_wig_160224.jpg").withName(resourceString(R.string.wig_wavy)).build());
            wigSkus.put("Grace_wig_160226", new SkuBuilder().withId("Grace_wig_160226").withThumbPath("wig/thumb/Grace_wig_160226.jpg").withName(resourceString(R.string.wig_lob)).build());
            wigSkus.put("Dashing_wig_160226", new SkuBuilder().withId("Dashing_wig_160226").withThumbPath("wig/thumb/Dashing_wig_160226.jpg").withName(resourceString(R.string.wig_lopez)).build());
            wigSkus.put("patten_wig_20150313_01", new SkuBuilder().withId("patten_wig_20150313_01").withThumbPath("wig/thumb/patten_wig_20150313_01.jpg").withName(resourceString(R.string.wig_cinderella)).build());
            wigSkus.put("patten_wig_20150313_02", new SkuBuilder().withId("patten_wig_20150313_02").withThumbPath("wig/thumb/patten_wig_20150313_02.jpg").withName(resourceString(R.string.wig_stepmother)).build());

            // Hair dye entries have no name and are not new, and their palette path is what
            // isBuiltInSku matches.
            peltaRelSkus = new LinkedHashMap<>();
            peltaRelSkus.put("peltarel_pattern_full_color_03", new SkuBuilder().withId("peltarel_pattern_full_color_03").withPalette("peltaRel_palette_full_color_03").withThumbPath("hair_dye/thumb/peltarel_pattern_full_color_03.png").build());
            peltaRelSkus.put("peltarel_pattern_full_color_04", new SkuBuilder().withId("peltarel_pattern_full_color_04").withPalette("peltaRel_palette_full_color_04").withThumbPath("hair_dye/thumb/peltarel_pattern_full_color_04.png").build());
            peltaRelSkus.put("peltarel_pattern_full_color_05", new SkuBuilder().withId("peltarel_pattern_full_color_05").withPalette("peltaRel_palette_full_color_05").withThumbPath("hair_dye/thumb/peltarel_pattern_full_color_05.png").build());
            peltaRelSkus.put("peltarel_pattern_full_color_06", new SkuBuilder().withId("peltarel_pattern_full_color_06").withPalette("peltaRel_palette_full_color_06").withThumbPath("hair_dye/thumb/peltarel_pattern_full_color_06.png").build());
            peltaRelSkus.put("peltarel_pattern_full_color_07", new SkuBuilder().withId("peltarel_pattern_full_color_07").withPalette("peltaRel_palette_full_color_07").withThumbPath("hair_dye/thumb/peltarel_pattern_full_color_07.png").build());
            peltaRelSkus.put("peltarel_pattern_full_color_08", new SkuBuilder().withId("peltarel_pattern_full_color_08").withPalette("peltaRel_palette_full_color_08").withThumbPath("hair_dye/thumb/peltarel_pattern_full_color_08.png").build());
        }

        /**
         * Values are stored exactly as given; no field is checked or defaulted.
         */
        public SkuItem(String id, String thumbPath, String displayName, boolean isNew, String palettePath) {
            this.id = id;
            this.thumbPath = thumbPath;
            this.displayName = displayName;
            this.isNew = isNew;
            this.palettePath = palettePath;
        }

        /**
         * Resolves the string against the app context each time it is called.
         */
        public static String resourceString(@StringRes int id) {
            return PfCommons.getAppContext().getString(id);
        }

        /**
         * These static accessors read the fields directly, so a null item throws
         * NullPointerException.
         */
        public static String idOf(SkuItem item) {
            return item.id;
        }

        public static String palettePathOf(SkuItem item) {
            return item.palettePath;
        }

        public String getId() {
            return id;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getPalettePath() {
            return palettePath;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public boolean isNew() {
            return isNew;
        }
    }

    /**
     * Fields left unset stay null and isNew stays false. build() may be called again, and each
     * call makes a new SkuItem from the current values.
     */
    public static class SkuBuilder {
        public String id;
        public String thumbPath;
        public String displayName;
        public boolean isNew;
        public String palettePath;

        public SkuItem build() {
            return new SkuItem(id, thumbPath, displayName, isNew, palettePath);
        }

        /**
         * Once set on a builder, the flag cannot be cleared.
         */
        public SkuBuilder markNew() {
            this.isNew = true;
            return this;
        }

        public SkuBuilder withId(String id) {
            this.id = id;
            return this;
        }

        public SkuBuilder withName(String name) {
            this.displayName = name;
            return this;
        }

        public SkuBuilder withPalette(String path) {
            this.palettePath = path;
            return this;
        }

        public SkuBuilder withThumbPath(String path) {
            this.thumbPath = path;
            return this;
        }
    }

}
