/*
 * Combines one SKU's metadata record, its string resources, a per-sub-item map of UI data and
 * extra UI paths, and answers the app's questions about images, names and sub items from them.
 * Most getters delegate to SkuMetadata or read SkuData.skuStrings. Several image getters prefer
 * the thumbnail and fall back to a menu, popup or logo path when it is null or empty. Sub-item
 * lookups go through SkuData.getSubItem, which returns a shared default SubItemInfo (empty
 * strings, false flags) for unknown guids instead of null. Equality and hashing rest on the
 * metadata's SKU guid, not on skuId, and the nested enums turn stored button strings into
 * constants with UNDEFINED for anything unmatched.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

import com.pf.common.gson.Gsonlizable;

import checks.Preconditions2;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sku Metadata information attached some UI attributes
 */
@SuppressWarnings("WeakerAccess")
public final class SkuInfo {
    @NonNull public final SkuMetadata metadata;
    @NonNull public final SkuData skuData;
    @NonNull public final SkuUiInfo uiInfo;
    public final boolean enabled;
    @NonNull public final String skuId;

    public SkuInfo(@NonNull final SkuMetadata metadata, @NonNull final SkuData skuData, @NonNull final SkuUiInfo uiInfo, @NonNull final String skuId) {
        this.metadata = Preconditions2.checkNotNull(metadata);
        this.skuData = Preconditions2.checkNotNull(skuData);
        this.uiInfo = Preconditions2.checkNotNull(uiInfo);
        // Computed once here from the metadata rather than passed in, so it is true exactly when
        // the metadata was not marked deleted at construction time.
        enabled = !metadata.isDeleted();
        this.skuId = Preconditions2.checkNotNull(skuId);
    }


    /**
     * TextUtils.isEmpty counts both null and "" as missing, so either falls back to the menu path;
     * e.g. thumbnail "" and menu path "m.png" gives "m.png", while a non-empty thumbnail always
     * wins.
     */
    @NonNull
    public String getMenuImage() {
        String thumb = getThumbnailPath();
        String path = getMenuPath();
        return TextUtils.isEmpty(thumb) ? path : thumb;
    }

    /**
     * Same thumbnail-first rule as getMenuImage, but the fallback is the menu popup path.
     */
    @NonNull
    public String getMenuPopupImage() {
        String thumb = getThumbnailPath();
        String path = getMenuPopupPath();
        return TextUtils.isEmpty(thumb) ? path : thumb;
    }

    /**
     * Returns "" rather than null when the guid has no entry in the SKU's color-to-thumbnail map.
     */
    public String getColorThumbnailPath(String guid) {
        return skuData.skuStrings.colorReferenceIdToThumbnailPath.containsKey(guid) ? skuData.skuStrings.colorReferenceIdToThumbnailPath.get(guid) : "";
    }

    /**
     * Picks the consultation image whose aspect ratio is closest to the screen's.
     */
    @NonNull
    public String getConsultationImage() {
        final DisplayMetrics metrics = Globals.getInstance().getResources().getDisplayMetrics();
        // Height over width as a float; e.g. a 1080x1920 screen gives about 1.778 and a 1536x2048
        // screen gives about 1.333.
        float e = (float) metrics.heightPixels / metrics.widthPixels;
        // For 1.778 the distance to 16/9 is about 0 against 0.444 to 4/3, so the 16:9 image is
        // chosen; for 1.333 the 4:3 one is. The strict < means a tie goes to 16:9.
        return Math.abs(4 / 3f - e) < Math.abs(16 / 9f - e) ? skuData.skuStrings.skuConsultation4to3 : skuData.skuStrings.skuConsultation16to9;
    }

    /**
     * Thumbnail-first again, falling back to the square logo path.
     */
    public String getLogoSquareOrThumbnail() {
        String thumb = getThumbnailPath();
        String path = getLogoSquarePath();
        return TextUtils.isEmpty(thumb) ? path : thumb;
    }

    /**
     * Linear scan of the available items, returning the first whose guid equals itemGuid, or null
     * when none matches.
     */
    @Nullable
    public SkuMetadata.SkuItem findMetadataItem(@NonNull final String itemGuid) {
        for (final SkuMetadata.SkuItem item : metadata.getAvailableItems()) {
            if (item.getItemGuid().equals(itemGuid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Normalises null to "" so callers can use the result without null checks; any non-empty
     * string is returned unchanged.
     */
    public static String or(final String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    public String getType() {
        return metadata.getSkuLongName();
    }

    /**
     * Like getMenuThumb below, returns "" when the stored string is null or empty.
     */
    public String getMenu() {
        return or(skuData.skuStrings.skuMenuPopupNThumb);
    }

    public String getMenuThumb() {
        return or(skuData.skuStrings.skuMenuThumb);
    }

    @NonNull
    public SkuMetadata getMetadata() {
        return metadata;
    }

    public String getVendor() {
        return metadata.getSkuName();
    }

    public String getLeftProduct() {
        return skuData.skuStrings.skuLeftProduct;
    }

    /**
     * Builds a new DeprecatedLocalizedText from the stored JSON string on every call; nothing is
     * cached.
     */
    public PanelDataCenter.DeprecatedLocalizedText getLeftProductName() {
        return new PanelDataCenter.DeprecatedLocalizedText(skuData.skuStrings.skuLeftProductNameJson);
    }

    public String getRightProduct() {
        return skuData.skuStrings.skuRightProduct;
    }

    public PanelDataCenter.DeprecatedLocalizedText getRightProductName() {
        return new PanelDataCenter.DeprecatedLocalizedText(skuData.skuStrings.skuRightProductNameJson);
    }

    public String getRoomPromoIcon() {
        return skuData.skuStrings.skuRoomPromoIcon;
    }

    public String getThumbnailPath() {
        return skuData.skuStrings.skuThumbnailPath;
    }

    @NonNull
    public String getCategoryName() {
        return metadata.getEffectiveVendor();
    }

    public String getBrand() {
        return metadata.getSourceCustomerId();
    }

    @Nullable
    public SkuMetadata.SubItem2 findMetadataPart(final CharSequence partGuid) {
        return metadata.findSubItem(partGuid);
    }

    @NonNull
    public String getSubElement() {
        return metadata.getSubType();
    }

    @NonNull
    public String getTag() {
        return metadata.getType();
    }

    public boolean hasThumbnail() {
        return !TextUtils.isEmpty(getThumbnailPath());
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * For a guid with no entry, getSubItem returns the shared default whose flags are all false,
     * so this and the two checks below answer false.
     */
    public boolean isLeftVisible(final String subItem) {
        return skuData.getSubItem(subItem).visible;
    }

    /**
     * True when the sub item is visible or cached (see SubItemInfo.canTry).
     */
    public boolean isPreviewable(final String subItem) {
        return skuData.getSubItem(subItem).canTry();
    }

    /**
     * True when any of preview, hidden, sample or shopping is set; visible and cached do not
     * count.
     */
    public boolean hasActions(final String subItem) {
        return skuData.getSubItem(subItem).hasAnyAction();
    }

    public long getTimestamp() {
        return metadata.getLastModified();
    }

    public String getUiLogoPath() {
        return uiInfo.logoPath;
    }

    @NonNull
    public SkuUiInfo getUiInfo() {
        return uiInfo;
    }

    /**
     * Equal when both metadata SKU guids match (TextUtils.equals also treats two null guids as
     * equal); skuId, data and UI info are ignored. hashCode hashes the same guid, which keeps the
     * two consistent in hash-based collections.
     */
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof SkuInfo && TextUtils.equals(metadata.getSkuGuid(), ((SkuInfo) obj).metadata.getSkuGuid());
    }

    public SkuData getSkuData() {
        return skuData;
    }

    @Nullable
    public SkuMetadata.SkuItem findItem(final CharSequence itemGuid) {
        return metadata.findItem(itemGuid);
    }

    public String getSubType() {
        return metadata.getSubType();
    }

    public String getBrandName() {
        return metadata.getBrandName();
    }

    public String getLocalizedName() {
        return metadata.getDisplayName();
    }

    public String getProductName() {
        return metadata.getSkuName();
    }

    /** The palette's (sub item's) name in this SKU. */
    public String getPaletteName(final String paletteGuid) {
        return getSubItemName(paletteGuid);
    }

    public String getIconUrl() {
        return getLogoImagePath();
    }

    /** The item's display name, or null when the SKU has no such available item. */
    @Nullable
    public String findItemName(final CharSequence itemGuid) {
        final SkuMetadata.SkuItem item = findItem(itemGuid);
        return item != null ? item.getName() : null;
    }

    /** The item's display name, or "" when the SKU has no such available item. */
    @NonNull
    public String getItemName(final CharSequence itemGuid) {
        return or(findItemName(itemGuid));
    }

    /** The item, or SkuItem.EMPTY when the SKU has no such available item. */
    @NonNull
    public SkuMetadata.SkuItem getSkuItem(final CharSequence itemGuid) {
        final SkuMetadata.SkuItem item = findItem(itemGuid);
        return item != null ? item : SkuMetadata.SkuItem.EMPTY;
    }

    /** The item's thumbnail, else the SKU's own thumbnail. */
    public String getItemImagePath(final String itemGuid) {
        // An unknown itemGuid yields the default sub item with an empty thumbnail, so the
        // SKU-level image is used.
        final String path = getSubItemThumbnail(itemGuid);
        return TextUtils.isEmpty(path) ? getImagePath() : path;
    }

    /** The SKU's image: its thumbnail, else its logo. */
    public String getImagePath() {
        final String thumb = getThumbnailPath();
        // When both the thumbnail and the logo are missing, the result is "" rather than null.
        return TextUtils.isEmpty(thumb) ? or(getLogoImagePath()) : thumb;
    }

    @NonNull
    public String getSkuLogo(final String itemGuid) {
        // Returns the sub item's name field, which is "" for an unknown guid.
        return skuData.getSubItem(itemGuid).name;
    }

    @Override
    public int hashCode() {
        return Preconditions2.hash(metadata.getSkuGuid());
    }

    @NonNull
    public List<SkuMetadata.SkuItem> getItems() {
        return metadata.getAvailableItems();
    }

    /**
     * getSkuId, getGuid and getSkuKey all return this same skuId, which is separate from the
     * metadata guid used by equals, hashCode and getPrimaryKey.
     */
    public String getSkuId() {
        return skuId;
    }

    /** The SKU's guid (its id) under the names the SKU lists use. */
    public String getGuid() {
        return skuId;
    }

    public String getSkuKey() {
        return skuId;
    }

    public String getLogoImagePath() {
        return skuData.skuStrings.skuLogoPath;
    }

    public final String getLogoSquarePath() {
        return skuData.skuStrings.skuLogoSquarePath;
    }

    public String getMenuPath() {
        return skuData.skuStrings.skuMenuPath;
    }

    public String getMenuPopupPath() {
        return skuData.skuStrings.skuMenuPopupPath;
    }

    /**
     * Null or unrecognised stored names map to UNDEFINED through fromName, and the same holds for
     * getRoomButtonImage.
     */
    public ButtonAction getRoomButtonAction() {
        return ButtonAction.fromName(skuData.skuStrings.roomButtonAction);
    }

    public ButtonImage getRoomButtonImage() {
        return ButtonImage.fromName(skuData.skuStrings.roomButtonImage);
    }

    public String getSubItemCollagePath(final String subItem) {
        return skuData.getSubItem(subItem).collagePath;
    }

    @NonNull
    public SkuStrings getSkuStrings() {
        return skuData.skuStrings;
    }

    @NonNull
    public String getPrimaryKey() {
        return metadata.getSkuGuid();
    }

    public String getMakeupCam(String skuPartGuid){
        // Reads the SkuStrings map keyed by sub-item guid and returns "" when it has no entry;
        // this map is separate from SubItemInfo.collagePath, which getSubItemCollagePath reads.
        return skuData.skuStrings.subItemToCollage.containsKey(skuPartGuid)? skuData.skuStrings.subItemToCollage.get(skuPartGuid) : "";
    }

    public SubItemInfo getSubItem(final String subItem) {
        return skuData.getSubItem(subItem);
    }

    public String getSubItemName(final String subItem) {
        return skuData.getSubItem(subItem).name;
    }

    public String getSubItemLabel(final String subItem) {
        return skuData.getSubItem(subItem).label;
    }

    public String getSubItemPopupPath(final String subItem) {
        return skuData.getSubItem(subItem).popupPath;
    }

    public String getSubItemThumbnail(final String subItem) {
        return skuData.getSubItem(subItem).thumbnailPath;
    }

    /**
     * Flat holder of one SKU's string resources, marked for Gson. Construction sets every string
     * to "" (the button fields to the UNDEFINED names), so unset values read as empty rather than
     * null.
     */
    @Gsonlizable
    public static final class SkuStrings {
        /**
         * Shared through SkuData.DEFAULT; its fields and maps are public and mutable, so it must
         * not be written to.
         */
        public static final SkuStrings DEFAULT = new SkuStrings();
        public String skuLogoPath, skuMenuPath, skuMenuPopupPath, skuConsultation16to9, skuConsultation4to3, skuThumbnailPath, skuLogoSquarePath, skuRoomPromoIcon;
        public String skuLeftProduct, skuRightProduct, roomButtonAction, roomButtonImage;
        public String skuLeftProductNameJson, skuRightProductNameJson, skuMenuThumb, skuMenuPopupNThumb;
        public final Map<String, String> subItemToCollage;
        public final Map<String, String> colorReferenceIdToThumbnailPath;

        /**
         * Used for DEFAULT, with all five paths set to "".
         */
        private SkuStrings() {
            this("", "", "", "", "");
        }

        public SkuStrings(String logoPath, String menuPath, String menuPopupPath, String consultation16to9, String consultation4to3) {
            this.skuLogoPath = logoPath;
            this.skuMenuPath = menuPath;
            this.skuMenuPopupPath = menuPopupPath;
            this.skuConsultation16to9 = consultation16to9;
            this.skuConsultation4to3 = consultation4to3;
            this.skuThumbnailPath = "";
            skuLogoSquarePath = "";
            skuRoomPromoIcon = "";
            skuLeftProduct = "";
            skuRightProduct = "";
            // Stored as the enum's name string (UNDEFINED's is ""), which fromName turns back into
            // UNDEFINED.
            roomButtonAction = ButtonAction.UNDEFINED.name;
            roomButtonImage = ButtonImage.UNDEFINED.name;
            skuLeftProductNameJson = "";
            skuRightProductNameJson = "";
            skuMenuThumb = "";
            skuMenuPopupNThumb = "";
            // Each instance gets its own maps, so entries added for one SKU do not appear in
            // another.
            subItemToCollage = new HashMap<>();
            colorReferenceIdToThumbnailPath = new HashMap<>();
        }
    }

    /**
     * Pairs a SKU's strings with a map of SubItemInfo keyed by sub-item guid.
     */
    public static final class SkuData {
        /**
         * Its sub-item map is Collections.emptyMap(), which rejects put, so getOrCreateSubItem
         * cannot be used on it; getSubItem lookups on it return the SubItemInfo default.
         */
        public final static SkuData DEFAULT = new SkuData(SkuStrings.DEFAULT, Collections.emptyMap());
        @NonNull
        public final SkuStrings skuStrings;
        @NonNull
        public final Map<String, SubItemInfo> subItems;

        /**
         * Both references are stored as given; the map is not copied, so later changes made
         * through the caller's reference show up here.
         */
        public SkuData(final SkuStrings skuStrings, final Map<String, SubItemInfo> subItems) {
            this.skuStrings = skuStrings;
            this.subItems = subItems;
        }

        /**
         * Builds fresh strings from the five paths and an empty mutable sub-item map.
         */
        public SkuData(final String logoImagePath, final String menuImage, final String menuPopupImage, final String consultation16X9, final String consultation4x3) {
            skuStrings = new SkuStrings(logoImagePath, menuImage, menuPopupImage, consultation16X9, consultation4x3);
            subItems = new HashMap<>();
        }

        /**
         * Unknown guids return the shared DEFAULT instead of null, so callers must not modify the
         * result, since it may be that shared object.
         */
        public SubItemInfo getSubItem(String guid) {
            return subItems.containsKey(guid) ? subItems.get(guid) : SubItemInfo.getDefault();
        }

        /**
         * Unlike getSubItem, this stores a fresh SubItemInfo for a missing guid, so writes through
         * the result persist in this SkuData, and repeated calls with the same guid return the
         * same object.
         */
        public SubItemInfo getOrCreateSubItem(String guid) {
            if (!subItems.containsKey(guid)) {
                subItems.put(guid, new SubItemInfo());
            }

            return subItems.get(guid);
        }
    }

    /**
     * Per-sub-item UI data: names and paths start as "" and every flag starts false.
     */
    public static final class SubItemInfo {
        /**
         * Returned by SkuData.getSubItem for every unknown guid.
         */
        public final static SubItemInfo DEFAULT = new SubItemInfo();
        public String name, thumbnailPath, collagePath, popupPath, label;
        public boolean visible, preview, hidden, sample, shopping, cached;
        /** The item's indexed thumbnail (item_thumbnail_indexed); "" when the SKU has none. */
        public String indexedThumbnailPath = "";

        public SubItemInfo() {
            name = thumbnailPath = collagePath = popupPath = label = "";
            visible = preview = hidden = sample = shopping = cached = false;
        }

        public static SubItemInfo getDefault() {
            return DEFAULT;
        }

        public String getCollagePath() {
            return collagePath;
        }

        public String getLabel() {
            return label;
        }

        public String getPopupPath() {
            return popupPath;
        }

        public String getThumbnailPath() {
            return thumbnailPath;
        }

        public String getName() {
            return name;
        }

        public boolean isHidden() {
            return hidden;
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean isShopping() {
            return shopping;
        }

        public boolean isCached() {
            return cached;
        }

        /**
         * E.g. visible false and cached true gives true; only both false gives false.
         */
        public boolean canTry() {
            return visible || cached;
        }

        public boolean isPreview() {
            return preview;
        }

        public boolean hasAnyAction() {
            return preview || hidden || sample || shopping;
        }

        public boolean isSample() {
            return sample;
        }
    }

    /**
     * Maps the stored roomButtonAction string to a constant; each constant's name is the exact
     * string it matches.
     */
    @Gsonlizable
    public enum ButtonAction {
        SHOPPING("shopping"), MORE_INFO("moreInfo"), FREE_SAMPLE("freeSample"), HIDDEN("hidden"), UNDEFINED("");
        public final String name;

        ButtonAction(final String name) {
            this.name = name;
        }

        /**
         * Linear search with case-sensitive equals: null or unknown names, e.g. "Shopping", fall
         * back to UNDEFINED, and "" matches UNDEFINED directly.
         */
        @NonNull
        public static ButtonAction fromName(final String name) {
            for (ButtonAction action : ButtonAction.values()) {
                if (action.name.equals(name)) {
                    return action;
                }
            }
            return UNDEFINED;
        }
    }

    @Gsonlizable
    public enum ButtonImage {
        LOCATION("location"), UNDEFINED("");
        public final String name;

        ButtonImage(final String name) {
            this.name = name;
        }

        /**
         * Same matching rule as ButtonAction.fromName, over two constants.
         */
        @NonNull
        public static ButtonImage fromName(final String name) {
            for (ButtonImage image : ButtonImage.values()) {
                if (image.name.equals(name)) {
                    return image;
                }
            }
            return UNDEFINED;
        }
    }

    @Gsonlizable
    public static final class SkuUiInfo {
        /**
         * Shared instance with every path set to "".
         */
        public static final SkuUiInfo DEFAULT = new SkuUiInfo();
        public String logoPath, try16to9, try4to3, rightProduct, tryItProduct, rightProductNameJson;

        public SkuUiInfo() {
            this("", "", "");
        }

        /**
         * The three arguments fill logoPath, try16to9 and try4to3 in that order; the other three
         * fields start as "".
         */
        public SkuUiInfo(@NonNull final String logo, @NonNull final String leftProductPath, @NonNull final String right) {
            logoPath = logo;
            try16to9 = leftProductPath;
            try4to3 = right;
            rightProduct = "";
            tryItProduct = "";
            rightProductNameJson = "";
        }
    }
}
