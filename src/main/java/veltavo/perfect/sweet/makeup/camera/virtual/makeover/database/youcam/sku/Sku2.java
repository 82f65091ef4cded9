/*
 * Holds one SKU row as an immutable value object. The object can be filled either from a
 * SkuBuilder, which SkuDao.readSkus uses on database rows, or from a SkuInfo, whose strings and UI
 * info are packed into the JSON `info` column. toContentValues turns it back into a row for
 * SkuDao.insertOrReplace, with keys matching the names readSkus reads. Boolean flags are stored as
 * 0/1 ints and support mode as a 1–3 bit mask. The JSON columns are parsed only on demand, and
 * `details` is cached under one lock shared by every instance.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.CollectionUtils;

import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.pf.common.gson.Gsonlizable;
import com.pf.ymk.model.ItemSubType;

import java.util.List;

import json.GsonHelper;

public final class Sku2 {
    /**
     * A builder-default instance: ids and dates are -1, strings are builder defaults, and
     * sourceType is "DOWNLOAD".
     */
    public static final Sku2 EMPTY = builder().setSkuGuid("").build();
    /**
     * A single static monitor, so getDetails on any Sku2 serializes with getDetails on every other
     * Sku2.
     */
    public static final Object LOCK = new Object();
    public final long skuId;
    public final String skuGuid;
    public final String name;
    public final String longName;
    /**
     * Stored as 0 or 1; isDefault() tests for exactly 1.
     */
    public final int isDefault;
    public final String vendor;
    public final long startDate;
    public final long endDate;
    public final String featureType;
    public final String featureSubtype;
    public final long lastModified;
    /**
     * JSON of a SkuDetails2, parsed lazily into `details` by getDetails.
     */
    public final String info;
    public final long customerId;
    public final String sourceCustomerId;
    public final int isDeleted;
    public final String extraInfo;
    public final int hide;
    public final String subItems;
    /**
     * Bit mask: bit 0 (value 1) and bit 1 (value 2), produced by supportModeOf and decoded by
     * getSupportFlags.
     */
    public final int supportMode;
    @Nullable
    public final String sourceVendor;
    @NonNull
    public final String language;
    public final String sourceType;
    @Nullable
    public SkuDetails2 details;

    /**
     * Copies every builder field through SkuBuilder's static getters, so any normalization (0/1
     * flags) has already happened in the setters.
     */
    public Sku2(final SkuBuilder builder) {
        this.skuId = SkuBuilder.getSkuId(builder);
        this.featureType = SkuBuilder.getFeatureType(builder);
        this.featureSubtype = SkuBuilder.getFeatureSubtype(builder);
        this.name = SkuBuilder.getName(builder);
        this.longName = SkuBuilder.getLongName(builder);
        this.skuGuid = SkuBuilder.getSkuGuid(builder);
        this.vendor = SkuBuilder.getVendor(builder);
        this.startDate = SkuBuilder.getStartDate(builder);
        this.endDate = SkuBuilder.getEndDate(builder);
        this.lastModified = SkuBuilder.getLastModified(builder);
        this.customerId = SkuBuilder.getCustomerId(builder);
        this.info = SkuBuilder.getInfo(builder);
        this.extraInfo = SkuBuilder.getExtraInfo(builder);
        this.isDefault = SkuBuilder.getIsDefault(builder);
        this.isDeleted = SkuBuilder.getIsDeleted(builder);
        this.hide = SkuBuilder.getHide(builder);
        this.subItems = SkuBuilder.getSubItems(builder);
        this.sourceCustomerId = SkuBuilder.getSourceCustomerId(builder);
        this.sourceVendor = SkuBuilder.getSourceVendor(builder);
        this.language = SkuBuilder.getLanguage(builder);
        this.sourceType = SkuBuilder.getSourceType(builder);
        this.supportMode = SkuBuilder.getSupportMode(builder);
    }

    /**
     * Builds from an in-memory SkuInfo, serializing its strings and UI info into `info` and its
     * extra info into `extraInfo` with the same Gson instance that getDetails and
     * getShadeFinderInfo later use to read them back.
     */
    public Sku2(SkuInfo sku) {
        final SkuMetadata metadata = sku.getMetadata();

        this.skuId = metadata.getSkuId();
        this.featureType = metadata.getType();
        this.featureSubtype = metadata.getSubType();
        this.name = metadata.getSkuName();
        this.longName = metadata.getSkuLongName();
        this.skuGuid = metadata.getSkuGuid();
        this.vendor = metadata.getEffectiveVendor();
        this.startDate = metadata.getStartDate();
        this.endDate = metadata.getEndDate();
        this.lastModified = metadata.getLastModified();
        this.customerId = metadata.getCustomerId();
        // Packs both parts into one SkuDetails2 so getDetails can restore them from a single
        // column.
        this.info = GsonHelper.gson.toJson(new SkuDetails2(sku.getSkuStrings(), sku.getUiInfo()));
        this.extraInfo = GsonHelper.gson.toJson(metadata.getExtraInfo());
        // Booleans become 1/0 so they fit the integer columns and the `== 1` checks in isDefault,
        // isDeleted and isHide.
        this.isDefault = (metadata.isDefault() ? 1 : 0);
        this.isDeleted = (metadata.isDeleted() ? 1 : 0);
        this.hide = (metadata.isHide() ? 1 : 0);
        this.subItems = SkuMetadata.subItemsToJson(metadata.getSubItems());
        this.sourceCustomerId = metadata.getSourceCustomerId();
        this.sourceVendor = metadata.getSourceVendor();
        this.language = sku.getSkuId();
        this.sourceType = sku.getMetadata().getSourceType();
        this.supportMode = supportModeOf(metadata);
    }

    /**
     * Maps the resolved mode to the bit mask read by getSupportFlags: EDIT_ONLY gives 1 (bit 0
     * only), LIVE_ONLY gives 2 (bit 1 only), and any other mode gives 3 (both bits).
     */
    public static int supportModeOf(@NonNull SkuMetadata metadata) {
        switch (SupportedMode.fromMetadata(metadata)) {
            case EDIT_ONLY:
                return 1;
            case LIVE_ONLY:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * An empty argument list (as judged by CollectionUtils.isEmpty) matches everything. Otherwise
     * it returns true at the first subtype whose feature-subtype strings contain this SKU's
     * featureSubtype.
     */
    public boolean matchesAnySubType(ItemSubType... subTypes) {
        if (CollectionUtils.isEmpty(subTypes)) {
            return true;
        }
        for (ItemSubType subType : subTypes) {
            if (matchesDefaultType(subType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls equals on each candidate string, so a null featureSubtype on this SKU simply matches
     * nothing. Returns false when the subtype lists no strings.
     */
    public final boolean matchesDefaultType(ItemSubType subType) {
        for (String type : subType.getFeatureSubtypes()) {
            if (type.equals(getFeatureSubtype())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys are the column names that SkuDao.readSkus reads back by name, so renaming one side
     * without the other silently drops that value on a round trip.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("skuId", skuId);
        values.put("skuGuid", skuGuid);
        values.put("name", name);
        values.put("longName", longName);
        values.put("isDefault", isDefault);
        values.put("vendor", vendor);
        values.put("startDate", startDate);
        values.put("endDate", endDate);
        values.put("featureType", featureType);
        values.put("featureSubtype", featureSubtype);
        values.put("lastModified", lastModified);
        values.put("info", info);
        values.put("customerId", customerId);
        values.put("isDeleted", isDeleted);
        values.put("extraInfo", extraInfo);
        values.put("hide", hide);
        values.put("subItems", subItems);
        values.put("sourceCustomerId", sourceCustomerId);
        values.put("sourceVendor", sourceVendor);
        values.put("language", language);
        values.put("sourceType", sourceType);
        values.put("supportMode", supportMode);
        return values;
    }

    public long getSkuId() {
        return this.skuId;
    }

    public String getFeatureType() {
        return this.featureType;
    }

    public String getFeatureSubtype() {
        return this.featureSubtype;
    }

    public String getName() {
        return this.name;
    }

    public String getLongName() {
        return this.longName;
    }

    public String getSkuGuid() {
        return skuGuid;
    }

    public String getVendor() {
        return this.vendor;
    }

    public long getStartDate() {
        return this.startDate;
    }

    public long getEndDate() {
        return this.endDate;
    }

    public long getCustomerId() {
        return customerId;
    }

    public boolean isDefault() {
        return this.isDefault == 1;
    }

    public boolean isDeleted() {
        return this.isDeleted == 1;
    }

    /**
     * Parses `info` on first use and caches the result, all under the shared LOCK so concurrent
     * callers do not parse twice. When Gson yields null (for example for empty input), the cache
     * holds SkuDetails2.DEFAULT instead, so the result is never null. Malformed JSON makes
     * fromJson throw, and nothing is cached.
     */
    public final SkuDetails2 getDetails() {
        synchronized (LOCK) {
            if (details == null) {
                @Nullable final SkuDetails2 d = GsonHelper.gson.fromJson(info, SkuDetails2.class);
                this.details = d;
                // Replaces a null parse result with the shared default before it is returned.
                this.details = d == null ? SkuDetails2.getDefault() : d;
            }
            return this.details;
        }
    }

    /**
     * Depends on getDetails never returning null, since the static accessor dereferences its
     * argument.
     */
    public SkuInfo.SkuStrings getSkuStrings() {
        return SkuDetails2.getSkuFeatureRoom(getDetails());
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public SkuInfo.SkuUiInfo getUiInfo() {
        return SkuDetails2.getDfp(getDetails());
    }

    /**
     * Parses `extraInfo` on every call without caching.
     */
    public SkuMetadata.ShadeFinderInfo getShadeFinderInfo() {
        return GsonHelper.gson.fromJson(this.extraInfo, SkuMetadata.ShadeFinderInfo.class);
    }

    public String getSourceCustomerId() {
        return sourceCustomerId;
    }

    public boolean isHide() {
        return hide == 1;
    }

    /**
     * Decodes the mask from supportModeOf: for example, 3 gives (3&1)==1 true and (3&2)==2 true,
     * while 2 gives false and true. The first argument comes from bit 0 and the second from bit 1.
     */
    public SkuMetadata.SkuInfo2 getSupportFlags() {
        return new SkuMetadata.SkuInfo2((supportMode & 0x01) == 1, (supportMode & 0x02) == 2);
    }

    /**
     * Parses the `subItems` JSON each call, and turns a null parse result into an empty list so
     * callers never get null.
     */
    @NonNull
    public List<SkuMetadata.SubItem2> getSubItems() {
        return CollectionUtils.nullToEmptyList(SkuMetadata.parseSubItems(subItems));
    }

    @NonNull
    public String getSourceType() {
        return sourceType;
    }

    @NonNull
    public String getLanguage() {
        return language;
    }

    public String getSourceVendor() {
        return sourceVendor;
    }

    public static SkuBuilder builder() {
        return new SkuBuilder();
    }

    /**
     * JSON shape of the `info` column. The private no-arg constructor sets default strings and UI
     * info, so when Gson builds an instance through it, fields absent from the JSON keep those
     * defaults.
     */
    @Gsonlizable
    public static final class SkuDetails2 {
        /**
         * Shared fallback returned by Sku2.getDetails when `info` parses to null.
         */
        public static final SkuDetails2 DEFAULT = new SkuDetails2();
        private final SkuInfo.SkuStrings skuFeatureRoom;
        private final SkuInfo.SkuUiInfo dfp;

        private SkuDetails2() {
            this.skuFeatureRoom = SkuInfo.SkuStrings.DEFAULT;
            this.dfp = SkuInfo.SkuUiInfo.DEFAULT;
        }

        public SkuDetails2(SkuInfo.SkuStrings skuFeatureRoom, SkuInfo.SkuUiInfo dfp) {
            this.skuFeatureRoom = skuFeatureRoom;
            this.dfp = dfp;
        }

        /**
         * Throws NullPointerException for a null argument; Sku2 only passes the non-null result of
         * getDetails.
         */
        public static SkuInfo.SkuUiInfo getDfp(SkuDetails2 details) {
            return details.dfp;
        }

        public static SkuInfo.SkuStrings getSkuFeatureRoom(SkuDetails2 details) {
            return details.skuFeatureRoom;
        }

        public static SkuDetails2 getDefault() {
            return DEFAULT;
        }
    }

    /**
     * Mutable field holder for Sku2(SkuBuilder). Setters return this for chaining, and any field
     * not set keeps the default shown here: -1 for ids and dates, empty strings, "DOWNLOAD" source
     * type, and null sourceCustomerId and sourceVendor.
     */
    public static final class SkuBuilder {
        public long skuId = -1;
        public String skuGuid = "";
        public String name = "";
        public String longName = "";
        public int isDefault;
        public String vendor = "";
        public long startDate = -1;
        public long endDate = -1;
        public String featureType = "";
        public String featureSubtype = "";
        public long lastModified = -1;
        public long customerId = -1;
        /**
         * Stays null unless set; it has no default, unlike the other string fields.
         */
        public String sourceCustomerId;
        public int isDeleted;
        public String reserved = "";
        public String info = "";
        public String extraInfo = "";
        public int hide;
        /**
         * No setter exists, so built instances (including those from SkuDao.readSkus) always carry
         * this default.
         */
        public String subItems = "";
        /**
         * No setter exists, so built instances keep null here.
         */
        public String sourceVendor;
        /**
         * Stored as given with no range check, unlike the 0/1 flags; getSupportFlags reads only
         * its two low bits.
         */
        public int supportMode;
        @NonNull
        public String language = "";
        @NonNull
        public String sourceType = "DOWNLOAD";

        public Sku2 build() {
            return new Sku2(this);
        }

        /**
         * Any value other than exactly 1 becomes 0, e.g. 2 or -1 is stored as 0, so isHide() sees
         * a strict 0/1 value.
         */
        public SkuBuilder setHide(int val) {
            this.hide = ((val == 1) ? 1 : 0);
            return this;
        }

        public SkuBuilder setCustomerId(long customerId) {
            this.customerId = customerId;
            return this;
        }

        public SkuBuilder setEndDate(long endDate) {
            this.endDate = endDate;
            return this;
        }

        public SkuBuilder setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public SkuBuilder setInfo(String info) {
            this.info = info;
            return this;
        }

        /**
         * Normalizes like setHide: only exactly 1 stays 1.
         */
        public SkuBuilder setIsDefault(int val) {
            this.isDefault = ((val == 1) ? 1 : 0);
            return this;
        }

        /**
         * Normalizes like setHide: only exactly 1 stays 1.
         */
        public SkuBuilder setIsDeleted(int val) {
            this.isDeleted = ((val == 1) ? 1 : 0);
            return this;
        }

        public SkuBuilder setLanguage(@NonNull String lang) {
            this.language = lang;
            return this;
        }

        public SkuBuilder setLastModified(long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public SkuBuilder setLongName(String LongName) {
            this.longName = LongName;
            return this;
        }

        public SkuBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public SkuBuilder setSkuGuid(String skuGuid) {
            this.skuGuid = skuGuid;
            return this;
        }

        public SkuBuilder setSkuId(long skuId) {
            this.skuId = skuId;
            return this;
        }

        public SkuBuilder setSourceCustomerId(String sourceCustomerId) {
            this.sourceCustomerId = sourceCustomerId;
            return this;
        }

        public SkuBuilder setSourceType(@NonNull String sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public SkuBuilder setStartDate(long startDate) {
            this.startDate = startDate;
            return this;
        }

        public SkuBuilder setFeatureSubtype(String featureSubType) {
            this.featureSubtype = featureSubType;
            return this;
        }

        /**
         * Stores the mask as given; for example, 5 is kept, and getSupportFlags reads it like 1
         * (bit 0 only).
         */
        public SkuBuilder setSupportMode(int mode) {
            this.supportMode = mode;
            return this;
        }

        public SkuBuilder setFeatureType(String featureType) {
            this.featureType = featureType;
            return this;
        }

        public SkuBuilder setVendor(String vendor) {
            this.vendor = vendor;
            return this;
        }

        /**
         * The static getters below exist so the Sku2 constructor can read each field by name.
         */
        public static long getSkuId(SkuBuilder builder) {
            return builder.skuId;
        }

        public static String getSkuGuid(SkuBuilder builder) {
            return builder.skuGuid;
        }

        public static String getName(SkuBuilder builder) {
            return builder.name;
        }

        public static String getLongName(SkuBuilder builder) {
            return builder.longName;
        }

        public static int getIsDefault(SkuBuilder builder) {
            return builder.isDefault;
        }

        public static String getVendor(SkuBuilder builder) {
            return builder.vendor;
        }

        public static long getStartDate(SkuBuilder builder) {
            return builder.startDate;
        }

        public static long getEndDate(SkuBuilder builder) {
            return builder.endDate;
        }

        public static String getFeatureType(SkuBuilder builder) {
            return builder.featureType;
        }

        public static String getFeatureSubtype(SkuBuilder builder) {
            return builder.featureSubtype;
        }

        public static long getLastModified(SkuBuilder builder) {
            return builder.lastModified;
        }

        public static String getInfo(SkuBuilder builder) {
            return builder.info;
        }

        public static long getCustomerId(SkuBuilder builder) {
            return builder.customerId;
        }

        public static int getIsDeleted(SkuBuilder builder) {
            return builder.isDeleted;
        }

        public static String getExtraInfo(SkuBuilder builder) {
            return builder.extraInfo;
        }

        public static int getHide(SkuBuilder builder) {
            return builder.hide;
        }

        public static String getSubItems(SkuBuilder builder) {
            return builder.subItems;
        }

        public static String getSourceCustomerId(SkuBuilder builder) {
            return builder.sourceCustomerId;
        }

        public static @Nullable String getSourceVendor(SkuBuilder builder) {
            return builder.sourceVendor;
        }

        public static int getSupportMode(SkuBuilder builder) {
            return builder.supportMode;
        }

        public static @NonNull String getLanguage(SkuBuilder builder) {
            return builder.language;
        }

        public static @NonNull String getSourceType(SkuBuilder builder) {
            return builder.sourceType;
        }
    }
}
