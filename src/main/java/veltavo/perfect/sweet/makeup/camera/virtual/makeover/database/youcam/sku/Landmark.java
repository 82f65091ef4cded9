/*
 * Holds one row of the SkuItem table as an immutable value with public final fields. Instances
 * come from one of two sources: the Builder, which SkuItemDao.readSkuItems fills from a cursor, or
 * the constructor that combines SKU metadata, one of its items and extra sub-item info with a
 * language. toContentValues turns the fields back into a column map whose keys match the names
 * readSkuItems reads. A write followed by a read therefore returns the same values, apart from
 * isDeleted, which the reader does not set. The six slider flags are kept as text and parsed back
 * to booleans by their getters.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku;

import android.content.ContentValues;

import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;

public final class Landmark {
    public final String itemGuid;
    public final String skuGuid;
    /**
     * Stored as 0 or 1 rather than a boolean. The Builder setter maps any value other than 1 to 0,
     * and isHot() is true only for 1.
     */
    public final int isHot;
    public final String freeSampleUrl;
    public final String shoppingUrl;
    public final String moreInfoUrl;
    /**
     * Can be null: the Builder gives this field no default, so a Builder that never calls
     * setShadeId yields null here and a null shadeId column.
     */
    public final String shadeId;
    /**
     * Always 0 from the metadata constructor. Only a Builder whose public isDeleted field was
     * assigned directly can produce another value.
     */
    public final int isDeleted;
    /**
     * SkuItemDao's read queries pair this with skuGuid or itemGuid, so a row is found again only
     * under the language it was stored with.
     */
    public final String language;
    public final String sourceType;
    public final String itemThumbnailPath;
    public final String itemThumbnailIndexedPath;
    public final String displayColorList;
    public final String itemName;
    public final String itemLongName;
    /**
     * Each slider flag holds text. The getters treat only "true" in any letter case as true, so
     * the Builder default "" and null both read as false.
     */
    public final String isIntensitySliderHidden;
    public final String isRadiusSliderHidden;
    public final String isHiddenIntensitySliderHidden;
    public final String isShineIntensitySliderHidden;
    public final String isOmbreLineOffsetSliderHidden;
    public final String isOmbreRangeSliderHidden;

    /**
     * Returns a fresh Builder with the defaults listed on its fields, so no state is shared
     * between calls.
     */
    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Copies every value out of the builder at construction. Later changes to the builder's public
     * fields do not reach this object, and one builder can produce several instances.
     */
    public Landmark(Landmark.Builder builder) {
        this.itemGuid = Landmark.Builder.getItemGuid(builder);
        this.skuGuid = Landmark.Builder.getSkuGuid(builder);
        this.isHot = Landmark.Builder.getIsHot(builder);
        this.freeSampleUrl = Landmark.Builder.getFreeSampleUrl(builder);
        this.shoppingUrl = Landmark.Builder.getShoppingUrl(builder);
        this.moreInfoUrl = Landmark.Builder.getMoreInfoUrl(builder);
        this.shadeId = Landmark.Builder.getShadeId(builder);
        this.isDeleted = Landmark.Builder.getIsDeleted(builder);
        this.language = Landmark.Builder.getLanguage(builder);
        this.sourceType = Landmark.Builder.getSourceType(builder);
        this.itemThumbnailPath = Landmark.Builder.getItemThumbnailPath(builder);
        this.itemThumbnailIndexedPath = Landmark.Builder.getItemThumbnailIndexedPath(builder);
        this.displayColorList = Landmark.Builder.getDisplayColorList(builder);
        this.itemName = Landmark.Builder.getItemName(builder);
        this.itemLongName = Landmark.Builder.getItemLongName(builder);
        this.isIntensitySliderHidden = Landmark.Builder.getIntensitySliderHidden(builder);
        this.isRadiusSliderHidden = Landmark.Builder.getRadiusSliderHidden(builder);
        this.isHiddenIntensitySliderHidden = Landmark.Builder.getHiddenIntensitySliderHidden(builder);
        this.isShineIntensitySliderHidden = Landmark.Builder.getShineIntensitySliderHidden(builder);
        this.isOmbreLineOffsetSliderHidden = Landmark.Builder.getOmbreLineOffsetSliderHidden(builder);
        this.isOmbreRangeSliderHidden = Landmark.Builder.getOmbreRangeSliderHidden(builder);
    }

    /**
     * Builds a row from downloaded metadata: dto supplies the SKU-level values, itemDto the
     * per-item ones, extraInfo the paths, labels and flags, and str becomes the language. The
     * arguments must be non-null, and so must the values returned by getFreeSampleUrl, resolveUri
     * and getMoreInfoUrl, because methods are called on them directly.
     */
    public Landmark(SkuMetadata dto, SkuMetadata.SkuItem itemDto, SkuInfo.SubItemInfo extraInfo, String str) {
        this.itemGuid = itemDto.getItemGuid();
        this.skuGuid = dto.getSkuGuid();
        this.isHot = (itemDto.isHot() ? 1 : 0);
        this.freeSampleUrl = itemDto.getFreeSampleUrl().toString();
        // Uses the skuGuid assigned three lines above, so that assignment has to stay before this
        // one.
        this.shoppingUrl = itemDto.resolveUri(this.skuGuid).toString();
        this.moreInfoUrl = itemDto.getMoreInfoUrl().toString();
        this.shadeId = itemDto.getShadeId();
        // A row built from metadata always starts as not deleted.
        this.isDeleted = 0;
        this.language = str;
        this.sourceType = dto.getSourceType();
        this.itemThumbnailPath = extraInfo.getThumbnailPath();
        this.itemThumbnailIndexedPath = extraInfo.indexedThumbnailPath;
        this.displayColorList = extraInfo.getCollagePath();
        this.itemName = extraInfo.getPopupPath();
        this.itemLongName = extraInfo.getLabel();
        // The six flags are taken in order from extraInfo's isVisible, isPreview, isHidden,
        // sample, isShopping and isCached, and stored as "true" or "false".
        this.isIntensitySliderHidden = Boolean.toString(extraInfo.isVisible());
        this.isRadiusSliderHidden = Boolean.toString(extraInfo.isPreview());
        this.isHiddenIntensitySliderHidden = Boolean.toString(extraInfo.isHidden());
        this.isShineIntensitySliderHidden = Boolean.toString(extraInfo.sample);
        this.isOmbreLineOffsetSliderHidden = Boolean.toString(extraInfo.isShopping());
        this.isOmbreRangeSliderHidden = Boolean.toString(extraInfo.isCached());
    }

    /**
     * Maps each field to a column of the same name. isHot and isDeleted go in as Integer and every
     * other field as a String; a null shadeId becomes a null value. No _id key is added.
     */
    public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("itemGuid", this.itemGuid);
        values.put("skuGuid", this.skuGuid);
        values.put("isHot", Integer.valueOf(this.isHot));
        values.put("freeSampleUrl", this.freeSampleUrl);
        values.put("shoppingUrl", this.shoppingUrl);
        values.put("moreInfoUrl", this.moreInfoUrl);
        values.put("shadeId", this.shadeId);
        values.put("isDeleted", Integer.valueOf(this.isDeleted));
        values.put("language", this.language);
        values.put("sourceType", this.sourceType);
        values.put("itemThumbnailPath", this.itemThumbnailPath);
        values.put("itemThumbnailIndexedPath", this.itemThumbnailIndexedPath);
        values.put("displayColorList", this.displayColorList);
        values.put("itemName", this.itemName);
        values.put("itemLongName", this.itemLongName);
        values.put("isIntensitySliderHidden", this.isIntensitySliderHidden);
        values.put("isRadiusSliderHidden", this.isRadiusSliderHidden);
        values.put("isHiddenIntensitySliderHidden", this.isHiddenIntensitySliderHidden);
        values.put("isShineIntensitySliderHidden", this.isShineIntensitySliderHidden);
        values.put("isOmbreLineOffsetSliderHidden", this.isOmbreLineOffsetSliderHidden);
        values.put("isOmbreRangeSliderHidden", this.isOmbreRangeSliderHidden);
        return values;
    }

    public String getDisplayColorList() {
        return this.displayColorList;
    }

    public String getFreeSampleUrl() {
        return this.freeSampleUrl;
    }

    public String getItemGuid() {
        return this.itemGuid;
    }

    public String getItemLongName() {
        return this.itemLongName;
    }

    public String getItemName() {
        return this.itemName;
    }

    public String getItemThumbnailIndexedPath() {
        return this.itemThumbnailIndexedPath;
    }

    public String getItemThumbnailPath() {
        return this.itemThumbnailPath;
    }

    public String getMoreInfoUrl() {
        return this.moreInfoUrl;
    }

    public String getShadeId() {
        return this.shadeId;
    }

    public String getShoppingUrl() {
        return this.shoppingUrl;
    }

    /**
     * Like the other slider getters, this parses the stored text on every call instead of caching
     * a boolean.
     */
    public boolean isHiddenIntensitySliderHidden() {
        return Boolean.valueOf(this.isHiddenIntensitySliderHidden).booleanValue();
    }

    /**
     * Compares with 1 exactly. A stored 2 or -1, possible only when Builder.isHot is assigned
     * directly, reads as false.
     */
    public boolean isHot() {
        if (this.isHot == 1)
        {
            return true;
        }
        return false;
    }

    public boolean isIntensitySliderHidden() {
        return Boolean.valueOf(this.isIntensitySliderHidden).booleanValue();
    }

    public boolean isOmbreLineOffsetSliderHidden() {
        return Boolean.valueOf(this.isOmbreLineOffsetSliderHidden).booleanValue();
    }

    public boolean isOmbreRangeSliderHidden() {
        return Boolean.valueOf(this.isOmbreRangeSliderHidden).booleanValue();
    }

    public boolean isRadiusSliderHidden() {
        return Boolean.valueOf(this.isRadiusSliderHidden).booleanValue();
    }

    public boolean isShineIntensitySliderHidden() {
        return Boolean.valueOf(this.isShineIntensitySliderHidden).booleanValue();
    }

    /**
     * Mutable holder whose public fields start at "" for text, 0 for numbers and "DOWNLOAD" for
     * sourceType, with shadeId left null. Setters return this for chaining, and build() may be
     * called more than once.
     */
    public static final class Builder
    {
        public String itemGuid = "";
        public String skuGuid = "";
        public int isHot = 0;
        public String freeSampleUrl = "";
        public String shoppingUrl = "";
        public String moreInfoUrl = "";
        public int isDeleted = 0;
        public String language = "";
        /**
         * Default used when no source type is set. readSkuItems always overwrites it with the
         * column value, even if that value is null.
         */
        public String sourceType = "DOWNLOAD";
        public String itemThumbnailPath = "";
        public String itemThumbnailIndexedPath = "";
        public String displayColorList = "";
        public String itemName = "";
        public String itemLongName = "";
        public String isIntensitySliderHidden = "";
        public String isRadiusSliderHidden = "";
        public String isHiddenIntensitySliderHidden = "";
        public String isShineIntensitySliderHidden = "";
        public String isOmbreLineOffsetSliderHidden = "";
        public String isOmbreRangeSliderHidden = "";
        /**
         * Declared without an initializer, so it stays null until setShadeId is called.
         */
        public String shadeId;

        /**
         * Static accessors that read the builder passed in; the Landmark(Builder) constructor
         * calls one per field.
         */
        public static String getDisplayColorList(Landmark.Builder builder) {
            return builder.displayColorList;
        }

        public static String getFreeSampleUrl(Landmark.Builder builder) {
            return builder.freeSampleUrl;
        }

        public static String getHiddenIntensitySliderHidden(Landmark.Builder builder) {
            return builder.isHiddenIntensitySliderHidden;
        }

        /**
         * There is no matching setter, so isDeleted changes only through the public field.
         */
        public static int getIsDeleted(Landmark.Builder builder) {
            return builder.isDeleted;
        }

        public static int getIsHot(Landmark.Builder builder) {
            return builder.isHot;
        }

        public static String getIntensitySliderHidden(Landmark.Builder builder) {
            return builder.isIntensitySliderHidden;
        }

        public static String getItemGuid(Landmark.Builder builder) {
            return builder.itemGuid;
        }

        public static String getItemLongName(Landmark.Builder builder) {
            return builder.itemLongName;
        }

        public static String getItemName(Landmark.Builder builder) {
            return builder.itemName;
        }

        public static String getItemThumbnailIndexedPath(Landmark.Builder builder) {
            return builder.itemThumbnailIndexedPath;
        }

        public static String getItemThumbnailPath(Landmark.Builder builder) {
            return builder.itemThumbnailPath;
        }

        public static String getLanguage(Landmark.Builder builder) {
            return builder.language;
        }

        public static String getMoreInfoUrl(Landmark.Builder builder) {
            return builder.moreInfoUrl;
        }

        public static String getOmbreLineOffsetSliderHidden(Landmark.Builder builder) {
            return builder.isOmbreLineOffsetSliderHidden;
        }

        public static String getOmbreRangeSliderHidden(Landmark.Builder builder) {
            return builder.isOmbreRangeSliderHidden;
        }

        public static String getRadiusSliderHidden(Landmark.Builder builder) {
            return builder.isRadiusSliderHidden;
        }

        public static String getShadeId(Landmark.Builder builder) {
            return builder.shadeId;
        }

        public static String getShineIntensitySliderHidden(Landmark.Builder builder) {
            return builder.isShineIntensitySliderHidden;
        }

        public static String getShoppingUrl(Landmark.Builder builder) {
            return builder.shoppingUrl;
        }

        public static String getSkuGuid(Landmark.Builder builder) {
            return builder.skuGuid;
        }

        public static String getSourceType(Landmark.Builder builder) {
            return builder.sourceType;
        }

        /**
         * Creates a new Landmark from the current field values, and the builder stays usable
         * afterwards.
         */
        public Landmark build()
        {
            return new Landmark(this);
        }

        /**
         * Stores the value as given, including null. None of the text setters validates or copies
         * its input.
         */
        public Builder setDisplayColorList(String value)
        {
            this.displayColorList = value;
            return this;
        }

        public Builder setFreeSampleUrl(String value)
        {
            this.freeSampleUrl = value;
            return this;
        }

        public Builder setHiddenIntensitySliderHidden(String value)
        {
            this.isHiddenIntensitySliderHidden = value;
            return this;
        }

        public Builder setIntensitySliderHidden(String value)
        {
            this.isIntensitySliderHidden = value;
            return this;
        }

        /**
         * Normalizes to 0 or 1: setIsHot(1) stores 1, while setIsHot(2) or setIsHot(-1) stores 0.
         * A nonstandard database value therefore reads back as not hot.
         */
        public Builder setIsHot(int hot)
        {
            int value = 0;
            if (hot == 1) {
                value = 1;
            }
            this.isHot = value;
            return this;
        }

        public Builder setItemGuid(String value)
        {
            this.itemGuid = value;
            return this;
        }

        public Builder setItemLongName(String value)
        {
            this.itemLongName = value;
            return this;
        }

        public Builder setItemName(String value)
        {
            this.itemName = value;
            return this;
        }

        public Builder setItemThumbnailIndexedPath(String value)
        {
            this.itemThumbnailIndexedPath = value;
            return this;
        }

        public Builder setItemThumbnailPath(String value)
        {
            this.itemThumbnailPath = value;
            return this;
        }

        public Builder setLanguage(String value)
        {
            this.language = value;
            return this;
        }

        public Builder setMoreInfoUrl(String value)
        {
            this.moreInfoUrl = value;
            return this;
        }

        public Builder setOmbreLineOffsetSliderHidden(String value)
        {
            this.isOmbreLineOffsetSliderHidden = value;
            return this;
        }

        public Builder setOmbreRangeSliderHidden(String value)
        {
            this.isOmbreRangeSliderHidden = value;
            return this;
        }

        public Builder setRadiusSliderHidden(String value)
        {
            this.isRadiusSliderHidden = value;
            return this;
        }

        public Builder setShadeId(String value)
        {
            this.shadeId = value;
            return this;
        }

        public Builder setShineIntensitySliderHidden(String value)
        {
            this.isShineIntensitySliderHidden = value;
            return this;
        }

        public Builder setShoppingUrl(String value)
        {
            this.shoppingUrl = value;
            return this;
        }

        public Builder setSkuGuid(String value)
        {
            this.skuGuid = value;
            return this;
        }

        /**
         * Accepts null, which replaces the "DOWNLOAD" default and is written as a null sourceType.
         */
        public Builder setSourceType(String value)
        {
            this.sourceType = value;
            return this;
        }
    }
}
