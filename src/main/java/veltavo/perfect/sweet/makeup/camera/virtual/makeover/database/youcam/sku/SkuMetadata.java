/*
 * Models one SKU's metadata and the nested JSON shapes beneath it: items with text and palette
 * entries, sub items, room image groups, a shade finder tone map and edit/live mode flags.
 * Instances come from fromJson, which decodes through GsonHelper and then stamps the source type
 * and deleted flag; from the guid constructor with fixed defaults; or from SkuMetadataBuilder,
 * whose static getters feed the builder constructor field by field. Most fields are final, and
 * only lastModified, isDeleted and sourceType change after creation. Some lookups read state
 * outside the object: getEffectiveVendor and isSameSku depend on the consultation brand
 * preference, and getAvailableItems, findItem and SkuItem.resolveUri query
 * SkuManager2.getInstance().
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.pf.common.debug.NotAnError;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;
import com.pf.ymk.model.ItemSubType;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import json.GsonHelper;
import app.network.response.ServerUrls;
import com.google.gson.reflect.TypeToken;
import app.sku2.SkuSelection;
import app.util.CollectionUtils;

@Gsonlizable
public class SkuMetadata {

    /**
     * Marker annotation with no members, placed on the String parameters and fields that hold a
     * source type; the only value set in this document is "DOWNLOAD", used by the guid constructor
     * and the field initializer.
     */
    public @interface SOURCE_TYPE {}

    /**
     * Trims the input before parsing, so surrounding whitespace is dropped. Any exception is
     * caught and URI.create("") is returned instead, including the NullPointerException from
     * trimming a null string and the IllegalArgumentException from a malformed one. Example: "  a
     * b " trims to "a b", whose inner space fails parsing, so the empty URI comes back.
     */
    @NonNull
    public static URI toUriSafely(String uri) {
        try {
            return URI.create(uri.trim());
        } catch (Exception ignore) {
            return URI.create("");
        }
    }

    /**
     * Every URL getter that calls this goes through toUriSafely, so a bad stored string never
     * surfaces as an exception from those getters.
     */
    @NonNull
    public static URI toUri(String uri) {
        return SkuMetadata.toUriSafely(uri);
    }

    /**
     * The no-argument form delegates with an empty guid, so an instance built this way starts from
     * the same defaults as the guid constructor, with an empty name, long name and guid.
     */
    private SkuMetadata() {
        this("");
    }

    /**
     * Builds a placeholder SKU known only by its guid, which also fills skuName and skuLongName.
     * The vendor is read from a string resource through Globals.getContext(), so the application
     * context must already be set; customer id, source customer id and source vendor come from
     * SkuSelection.DEFAULT. Id, dates and lastModified are -1, lists are immutable empty lists,
     * status is UNKNOWN, isDefault is true, and info holds the shared DEFAULT flags, so
     * hasCustomInfo is false.
     */
    public SkuMetadata(@NonNull String skuGuid) {
        this.skuId = -1;
        this.type = "";
        this.subType = "";
        this.hide = false;
        this.isDefault = true;
        this.skuName = skuGuid;
        this.skuLongName = skuGuid;
        this.skuGuid = skuGuid;
        this.vendor = Globals.getContext().getString(R.string.common_perfect_style);
        SkuSelection skuSelection = SkuSelection.DEFAULT;
        this.customerId = skuSelection.getId();
        this.sourceCustomerId = skuSelection.getCode();
        this.sourceVendor = skuSelection.getLocalizedName();
        this.startDate = -1;
        this.endDate = -1;
        this.contentZip = "";
        this.skuImagesRoomZip = "";
        this.skuImagesDfpZip = "";
        this.contentZipMd5 = "";
        this.skuImagesRoomZipMd5 = "";
        this.skuImagesDfpZipMd5 = "";
        this.lastModified = -1;
        this.items = Collections.emptyList();
        this.subItems = Collections.emptyList();
        this.statusCode = StatusCode.UNKNOWN.code;
        this.info = new SkuInfo2();
        this.extraInfo = new ShadeFinderInfo();
        this.isDeleted = false;
        this.sourceType = "DOWNLOAD";
    }

    /**
     * Only wraps the builder constructor; the guid given here can still be replaced with
     * SkuMetadataBuilder.setSkuGuid before build.
     */
    public static SkuMetadataBuilder newBuilder(@NonNull String skuGuid) {
        return new SkuMetadataBuilder(skuGuid);
    }

    /**
     * The item guid is fixed for the builder's lifetime, since SkuItemBuilder keeps it in a final
     * field and offers no setter for it.
     */
    public static SkuItemBuilder newItemBuilder(@NonNull String itemGuid) {
        return new SkuItemBuilder(itemGuid);
    }

    /**
     * Hands the given string straight to fromJson as its JSON input, with isDeleted false and the
     * given source type.
     */
    public static SkuMetadata createWithName(@NonNull String skuGuid, @NonNull @SOURCE_TYPE String sourceType) {
        return SkuMetadata.fromJson(skuGuid, false, sourceType);
    }

    /**
     * Returns the shared DEFAULT instance itself, not a copy; hasCustomInfo relies on that
     * identity.
     */
    public static ExtraSkuInfo getDefaultExtraSkuInfo() {
        return SkuMetadata.DEFAULT;
    }

    /**
     * Decodes with GsonHelper.classCodec, then overwrites sourceType and isDeleted, so whatever
     * the JSON held for those two fields is replaced. setDeleted runs last and, when isDeleted is
     * true, also logs a warning.
     */
    public static SkuMetadata fromJson(@NonNull String json, boolean isDeleted, @NonNull @SOURCE_TYPE String sourceType) {
        SkuMetadata obj = GsonHelper.classCodec.fromJson(json, SkuMetadata.class);
        obj.setSourceType(sourceType);
        obj.setDeleted(isDeleted);
        return obj;
    }

    /**
     * Two references are the same SKU when they are the same object, or both non-null with equal
     * guids and equal effective vendors; && binds tighter than ||, so the null check guards both
     * comparisons. Example: guid "A" with vendor "V" against guid "A" with vendor "W" gives false,
     * and two nulls give true through s1 == s2. Because the vendor side reads getEffectiveVendor,
     * the result can change with the consultation brand preference.
     */
    public static boolean isSameSku(@Nullable final SkuMetadata s1, @Nullable final SkuMetadata s2) {
        return s1 == s2 || (s1 != null && s2 != null)
                && s1.getSkuGuid().equals(s2.getSkuGuid())
                && TextUtils.equals(s1.getEffectiveVendor(), s2.getEffectiveVendor());
    }

    /**
     * Serializes with the typed codec and the List<SubItem2> type, the counterpart of
     * parseSubItems.
     */
    @NonNull
    public static String subItemsToJson(@NonNull List<SubItem2> subItems) {
        return GsonHelper.typedCodec.toJson(subItems, getSubItemsType());
    }

    /**
     * The cast is unchecked; the element type comes from getSubItemsType, so elements decode as
     * SubItem2 rather than plain SkuItem.
     */
    @NonNull
    public static List<SubItem2> parseSubItems(@NonNull String itemJson) {
        return (List<SubItem2>) GsonHelper.typedCodec.fromJson(itemJson, getSubItemsType());
    }

    /**
     * The anonymous TypeToken subclass keeps the generic argument that erasure would otherwise
     * drop; a new token is made on each call.
     */
    public static Type getSubItemsType() {
        return new TypeToken<List<SubItem2>>() {}.getType();
    }

    /**
     * Default mode flags, edit on and live off. Default-built SkuInfo2 instances point at this
     * exact object and hasCustomInfo compares by reference, so an ExtraSkuInfo with the same flags
     * but a different identity still counts as custom.
     */
    public static final ExtraSkuInfo DEFAULT = new ExtraSkuInfo(true, false);

    /**
     * -1 in both the guid constructor and the builder when no id is given.
     */
    private final long skuId;
    @NonNull
    private final String type;
    @NonNull
    private final String subType;
    private final boolean hide;
    /**
     * Mapped to the JSON key "default", which cannot be a Java field name because it is a keyword.
     */
    @SerializedName("default")
    private final boolean isDefault;
    @NonNull
    private final String skuName;
    @NonNull
    private final String skuLongName;
    /**
     * JSON key skuGUID; isSameSku compares it, and isItemAvailable passes it to SkuManager2
     * together with each item guid.
     */
    @NonNull
    @SerializedName("skuGUID")
    private final String skuGuid;
    @NonNull
    private final String vendor;
    /**
     * sourceVendor takes over from vendor in getEffectiveVendor when a brand id is stored and
     * sourceVendor is non-empty.
     */
    @NonNull
    private final String sourceCustomerId;
    @NonNull
    private final String sourceVendor;
    private final long customerId;
    private final long startDate;
    private final long endDate;
    /**
     * Zip locations are kept as raw strings and parsed only on demand by the matching get...Uri
     * methods; each has an md5 string field stored alongside.
     */
    @NonNull
    @SerializedName("content_zip")
    private final String contentZip;
    @NonNull
    @SerializedName("sku_images_room_zip")
    private final String skuImagesRoomZip;
    @NonNull
    @SerializedName("sku_images_dfp_zip")
    private final String skuImagesDfpZip;
    /**
     * Not final: setLastModified can change it after creation.
     */
    private long lastModified;
    @NonNull
    private final List<SkuItem> items;
    @NonNull
    private final List<SubItem2> subItems;
    @NonNull
    @SerializedName("content_zip_md5")
    private final String contentZipMd5;
    @NonNull
    @SerializedName("sku_images_room_zip_md5")
    private final String skuImagesRoomZipMd5;
    @NonNull
    @SerializedName("sku_images_dfp_zip_md5")
    private final String skuImagesDfpZipMd5;
    /**
     * Kept as the raw int code from JSON or the builder; getStatusCode maps it back and turns
     * unrecognised codes into UNKNOWN.
     */
    private final int statusCode;
    @NonNull
    private final SkuInfo2 info;
    @NonNull
    private final ShadeFinderInfo extraInfo;
    /**
     * Mutable flag; fromJson always sets it after decoding, and setDeleted logs when it becomes
     * true.
     */
    private boolean isDeleted;
    @NonNull
    @SOURCE_TYPE
    private String sourceType = "DOWNLOAD";

    /**
     * Copies each builder value through SkuMetadataBuilder's static getters. References are taken
     * as they are, so the built SKU shares the builder's items and subItems lists and its info and
     * extraInfo objects; two SKUs built from one builder share them with each other too.
     */
    public SkuMetadata(@NonNull SkuMetadataBuilder builder) {
        skuId = SkuMetadataBuilder.getSkuId(builder);
        type = SkuMetadataBuilder.getType(builder);
        subType = SkuMetadataBuilder.getSubType(builder);
        hide = SkuMetadataBuilder.isHide(builder);
        isDefault = SkuMetadataBuilder.isDefault(builder);
        skuName = SkuMetadataBuilder.getSkuName(builder);
        skuLongName = SkuMetadataBuilder.getSkuLongName(builder);
        skuGuid = SkuMetadataBuilder.getSkuGuid(builder);
        vendor = SkuMetadataBuilder.getVendor(builder);
        sourceCustomerId = SkuMetadataBuilder.getSourceCustomerId(builder);
        sourceVendor = SkuMetadataBuilder.getSourceVendor(builder);
        customerId = SkuMetadataBuilder.getCustomerId(builder);
        startDate = SkuMetadataBuilder.getStartDate(builder);
        endDate = SkuMetadataBuilder.getEndDate(builder);
        contentZip = SkuMetadataBuilder.getContentZip(builder);
        skuImagesRoomZip = SkuMetadataBuilder.getSkuImagesRoomZip(builder);
        skuImagesDfpZip = SkuMetadataBuilder.getSkuImagesDfpZip(builder);
        lastModified = SkuMetadataBuilder.getLastModified(builder);
        items = SkuMetadataBuilder.getItems(builder);
        subItems = SkuMetadataBuilder.getSubItems(builder);
        contentZipMd5 = SkuMetadataBuilder.getContentZipMd5(builder);
        skuImagesRoomZipMd5 = SkuMetadataBuilder.getSkuImagesRoomZipMd5(builder);
        skuImagesDfpZipMd5 = SkuMetadataBuilder.getSkuImagesDfpZipMd5(builder);
        statusCode = SkuMetadataBuilder.getStatusCode(builder);
        info = SkuMetadataBuilder.getInfo(builder);
        extraInfo = SkuMetadataBuilder.getExtraInfo(builder);
        isDeleted = SkuMetadataBuilder.isDeleted(builder);
        sourceType = SkuMetadataBuilder.getSourceType(builder);
    }

    public long getSkuId() {
        return this.skuId;
    }

    @NonNull
    public String getType() {
        return this.type;
    }

    @NonNull
    public String getSubType() {
        return this.subType;
    }

    public boolean isHide() {
        return hide;
    }

    @NonNull
    public String getSkuName() {
        return skuName;
    }

    @NonNull
    public String getSkuLongName() {
        return skuLongName;
    }

    @NonNull
    public String getSkuGuid() {
        return skuGuid;
    }

    @NonNull
    public String getSourceVendor() {
        return sourceVendor;
    }

    /**
     * Same value as getSkuGuid; getName, getDisplayName, getFeatureType and getSubTypeName
     * likewise return skuName, skuLongName, type and subType.
     */
    @NonNull
    public String getGuid() {
        return skuGuid;
    }

    @NonNull
    public String getVendor() {
        return vendor;
    }

    /**
     * Unlike getVendor, this applies the brand preference through getEffectiveVendor.
     */
    @NonNull
    public String getBrandName() {
        return getEffectiveVendor();
    }

    @NonNull
    public String getName() {
        return skuName;
    }

    @NonNull
    public String getDisplayName() {
        return skuLongName;
    }

    @NonNull
    public String getFeatureType() {
        return type;
    }

    @NonNull
    public String getSubTypeName() {
        return subType;
    }

    @NonNull
    public List<SkuItem> getItems() {
        return items;
    }

    /**
     * Alias of getSkuImagesDfpZipUri, parsed afresh on each call.
     */
    public URI getDfpUrl() {
        return getSkuImagesDfpZipUri();
    }

    /**
     * True only when both the edit and the live flag are set.
     */
    public boolean isBothModeSupported() {
        return isEditAndLiveMode();
    }

    /**
     * Alias of isSameSku, with the same null and vendor rules.
     */
    public static boolean isSame(@Nullable SkuMetadata s1, @Nullable SkuMetadata s2) {
        return isSameSku(s1, s2);
    }

    public boolean isDefault() {
        return isDefault;
    }

    @NonNull
    public String getSourceCustomerId() {
        return sourceCustomerId;
    }

    public long getCustomerId() {
        return customerId;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    /**
     * Turning the flag on logs a warning through ConsultationModeUnit with a new NotAnError
     * object; turning it off logs nothing. The flag is assigned either way.
     */
    public void setDeleted(boolean deleted) {
        if (deleted) {
            ConsultationModeUnit.logWarning("SkuMetadata", "set metadata to deleted", new NotAnError());
        }

        isDeleted = deleted;
    }

    @NonNull
    public String getContentZipMd5() {
        return contentZipMd5;
    }

    @NonNull
    public String getSkuImagesRoomZipMd5() {
        return skuImagesRoomZipMd5;
    }

    @NonNull
    public String getSkuImagesDfpZipMd5() {
        return skuImagesDfpZipMd5;
    }

    @SOURCE_TYPE
    @NonNull
    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(@NonNull @SOURCE_TYPE String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * With a consultation brand id stored, prefers sourceVendor and falls back to vendor when
     * sourceVendor is empty; without one, always vendor. Example: brand id set, vendor "V" and
     * sourceVendor "" give "V"; with sourceVendor "S" the result is "S".
     */
    @NonNull
    public String getEffectiveVendor() {
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            return TextUtils.isEmpty(sourceVendor) ? vendor : sourceVendor;
        } else {
            return vendor;
        }
    }

    /**
     * Builds a new LinkedHashMap on each call keyed by item guid, so iteration follows the items
     * list. When two items share a guid, the later item replaces the earlier value but the key
     * keeps its first position. An empty items list returns the immutable empty map, which callers
     * must not modify.
     */
    @NonNull
    public Map<String, SkuItem> getItemMap() {
        if (CollectionUtils.isEmpty(items)) {
            return Collections.emptyMap();
        } else {
            LinkedHashMap<String, SkuItem> map = new LinkedHashMap<>();
            for (SkuItem item : items) {
                map.put(item.getItemGuid(), item);
            }
            return map;
        }
    }

    /**
     * Reference check against DEFAULT: false for info built by the no-argument SkuInfo2
     * constructor, true for SkuInfo2(editMode, liveMode) even when it is given true and false.
     */
    public boolean hasCustomInfo() {
        return SkuInfo2.getExtraSkuInfo(info) != DEFAULT;
    }

    public boolean isEditMode() {
        return ExtraSkuInfo.isEditMode(SkuInfo2.getExtraSkuInfo(info));
    }

    public boolean isLiveMode() {
        return ExtraSkuInfo.isLiveMode(SkuInfo2.getExtraSkuInfo(info));
    }

    /**
     * Both flags are read from the same ExtraSkuInfo; with DEFAULT (edit on, live off) the result
     * is false.
     */
    public boolean isEditAndLiveMode() {
        return ExtraSkuInfo.isEditMode(SkuInfo2.getExtraSkuInfo(info)) && ExtraSkuInfo.isLiveMode(SkuInfo2.getExtraSkuInfo(info));
    }

    @NonNull
    public List<SubItem2> getSubItems() {
        return this.subItems;
    }

    /**
     * Linear scan returning the first sub item whose guid equals the argument; an empty list or no
     * match returns null.
     */
    @Nullable
    public SubItem2 findSubItem(@Nullable CharSequence subItemGuid) {
        for (SubItem2 subItem : getSubItems()) {
            if (TextUtils.equals(subItem.getSubItemGuid(), subItemGuid)) {
                return subItem;
            }
        }

        return null;
    }

    /**
     * An item counts here only when it is non-null and SkuManager2 reports that it does not
     * contain this SKU guid paired with the item's guid.
     */
    private boolean isItemAvailable(@Nullable SkuItem item) {
        return item != null && !SkuManager2.getInstance().containsItem(skuGuid, item.getItemGuid());
    }

    /**
     * Returns a new list on each call, filtered in items order; an empty items list gives an empty
     * list.
     */
    @NonNull
    public List<SkuItem> getAvailableItems() {
        Predicate<SkuItem> availableItem = this::isItemAvailable;
        // Collections2.filter returns a lazy view; copying it with Lists.newArrayList runs the
        // predicate now and fixes the result, so later changes in SkuManager2 do not alter the
        // returned list.
        List<SkuItem> filtered = Lists.newArrayList(Collections2.filter(items, availableItem));
        return filtered;
    }

    /**
     * Searches getAvailableItems, not items, so an item rejected by isItemAvailable is not found
     * here even though getItemMap still lists it. Each call rebuilds the filtered list and queries
     * SkuManager2 again.
     */
    @Nullable
    public SkuItem findItem(@Nullable CharSequence itemGuid) {
        for (SkuItem item : this.getAvailableItems()) {
            if (TextUtils.equals(item.getItemGuid(), itemGuid)) {
                return item;
            }
        }

        return null;
    }

    public long getLastModified() {
        return this.lastModified;
    }

    /** The SKU's version (the server sends one per SKU; its items carry none of their own). */
    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Each zip getter parses its stored string through toUri on every call, yielding the empty URI
     * when the string is malformed.
     */
    public URI getSkuImagesRoomZipUri() {
        return toUri(skuImagesRoomZip);
    }

    public URI getContentZipUri() {
        return toUri(contentZip);
    }

    public URI getSkuImagesDfpZipUri() {
        return toUri(skuImagesDfpZip);
    }

    /**
     * Example: a stored code 2 maps to NOT_SUPPORT, while a code such as 5 that no constant
     * carries maps to UNKNOWN.
     */
    public StatusCode getStatusCode() {
        return StatusCode.fromCode(statusCode);
    }

    public SkuInfo2 getInfo() {
        return info;
    }

    public ShadeFinderInfo getExtraInfo() {
        return extraInfo;
    }

    /**
     * Returns the stored map under shadeFinderV4ItemGuidToneMapping, which is the immutable empty
     * map from its initializer when nothing replaced it.
     */
    @NonNull
    public Map<String, String> getShadeFinderMapping() {
        return ShadeFinderInfo.getToneMap(extraInfo);
    }

    @Override
    public String toString() {
        return "SkuMetadata [mSkuGUID='" + skuGuid + "', mSkuName='" + skuName + "']";
    }

    /**
     * Replaces every literal "${DOMAIN}" in the string with the mall URL from ServerUrls, then
     * parses the result. Example: with mall URL "D", "${DOMAIN}/a" becomes "D/a". A string without
     * the placeholder is parsed unchanged, yet the mall URL is still required.
     */
    @NonNull
    public static Uri resolveDomainUri(@NonNull String uri) {
        try {
            // A null mall URL makes requireNonNull throw; that and any other Throwable in this
            // block is logged and Uri.EMPTY is returned.
            @NonNull String domain = Objects.requireNonNull(ServerUrls.getMallUrl());
            return Uri.parse(uri.replace("${DOMAIN}", domain));
        } catch (Throwable e) {
            Log.errorThrowable("SkuMetadata", "getHeDomainUri", e);
        }

        return Uri.EMPTY;
    }

    /**
     * Codes are stored as ints in SkuMetadata and translated back with fromCode; -1 is the
     * starting code for new instances and builders.
     */
    public enum StatusCode {
        UNKNOWN(-1),
        OK(0),
        NOT_FOUND(1),
        NOT_SUPPORT(2);
        public final int code;

        StatusCode(int code) {
            this.code = code;
        }

        /**
         * Linear search over all constants; any code not listed returns UNKNOWN, so callers never
         * get null.
         */
        public static StatusCode fromCode(int code) {
            for (StatusCode status : StatusCode.values()) {
                if (status.code == code) {
                    return status;
                }
            }

            return UNKNOWN;
        }
    }

    /**
     * Mutable builder whose setters each return this for chaining. Its starting values partly
     * differ from the guid constructor: subType is ItemSubType.NONE's name rather than empty,
     * isDefault is false rather than true, customerId is 0, vendor and source fields are empty
     * strings, and no SkuSelection or resource lookup takes place.
     */
    public static class SkuMetadataBuilder {

        private String skuGuid;
        private long skuId = -1;
        @NonNull
        private String type = "";
        @NonNull
        private String subType = ItemSubType.NONE.getName();
        private boolean hide;
        private boolean isDefault;
        @NonNull
        private String skuName = "";
        @NonNull
        private String skuLongName = "";
        @NonNull
        private String vendor = "";
        @NonNull
        private String sourceCustomerId = "";
        @NonNull
        private String sourceVendor = "";
        private long customerId;
        private long startDate = -1;
        private long endDate = -1;
        @NonNull
        private String contentZip = "";
        @NonNull
        private String skuImagesRoomZip = "";
        @NonNull
        private String skuImagesDfpZip = "";
        @NonNull
        private String contentZipMd5 = "";
        @NonNull
        private String skuImagesRoomZipMd5 = "";
        @NonNull
        private String skuImagesDfpZipMd5 = "";
        private boolean deleted;
        private long lastModified = -1;
        @NonNull
        private List<SkuItem> items = Collections.emptyList();
        @NonNull
        private List<SubItem2> subItems = Collections.emptyList();
        @NonNull
        @SOURCE_TYPE
        private  String sourceType;
        @NonNull
        private SkuInfo2 info = new SkuInfo2();
        private int statusCode = StatusCode.UNKNOWN.code;
        @NonNull
        private ShadeFinderInfo extraInfo = new ShadeFinderInfo();

        public SkuMetadataBuilder(@NonNull String skuGuid) {
            this.skuGuid = skuGuid;
        }

        /**
         * These static getters serve the SkuMetadata builder constructor, which reads every
         * builder field through them.
         */
        public static boolean isDeleted(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.deleted;
        }

        public static String getSourceType(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.sourceType;
        }

        public static long getSkuId(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.skuId;
        }

        public static String getType(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.type;
        }

        public static String getSubType(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.subType;
        }

        public static boolean isHide(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.hide;
        }

        public static boolean isDefault(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.isDefault;
        }

        public static String getSkuName(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.skuName;
        }

        public static String getSkuLongName(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.skuLongName;
        }

        public static String getSkuGuid(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.skuGuid;
        }

        public static String getVendor(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.vendor;
        }

        public static String getSourceCustomerId(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.sourceCustomerId;
        }

        public static String getSourceVendor(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.sourceVendor;
        }

        public static long getCustomerId(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.customerId;
        }

        public static long getStartDate(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.startDate;
        }

        public static long getEndDate(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.endDate;
        }

        public static String getContentZip(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.contentZip;
        }

        public static String getSkuImagesRoomZip(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.skuImagesRoomZip;
        }

        public static String getSkuImagesDfpZip(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.skuImagesDfpZip;
        }

        public static String getContentZipMd5(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.contentZipMd5;
        }

        public static String getSkuImagesRoomZipMd5(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.skuImagesRoomZipMd5;
        }

        public static long getLastModified(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.lastModified;
        }

        public static List<SkuItem> getItems(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.items;
        }

        public static List<SubItem2> getSubItems(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.subItems;
        }

        public static String getSkuImagesDfpZipMd5(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.skuImagesDfpZipMd5;
        }

        public static int getStatusCode(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.statusCode;
        }

        public static SkuInfo2 getInfo(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.info;
        }

        public static ShadeFinderInfo getExtraInfo(@NonNull SkuMetadataBuilder builderInstance) {
            return builderInstance.extraInfo;
        }

        /**
         * Each call creates a new SkuMetadata from the current builder state; the builder stays
         * usable afterwards.
         */
        public SkuMetadata build() {
            return new SkuMetadata(this);
        }

        public SkuMetadataBuilder setSkuId(long skuId) {
            this.skuId = skuId;
            return this;
        }

        public SkuMetadataBuilder setSkuGuid(@NonNull String skuGuid) {
            this.skuGuid = skuGuid;
            return this;
        }

        public SkuMetadataBuilder setHide(boolean hide) {
            this.hide = hide;
            return this;
        }

        public SkuMetadataBuilder setDefault(boolean aDefault) {
            this.isDefault = aDefault;
            return this;
        }

        public SkuMetadataBuilder setVendor(@NonNull String vendor) {
            this.vendor = vendor;
            return this;
        }

        public SkuMetadataBuilder setCustomerId(long customerId) {
            this.customerId = customerId;
            return this;
        }

        public SkuMetadataBuilder setSourceType(@NonNull String sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public SkuMetadataBuilder setStartDate(long startDate) {
            this.startDate = startDate;
            return this;
        }

        public SkuMetadataBuilder setEndDate(long endDate) {
            this.endDate = endDate;
            return this;
        }

        public SkuMetadataBuilder setLastModified(long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        /**
         * Stores only the enum's int code, matching how SkuMetadata keeps its status.
         */
        public SkuMetadataBuilder setStatusCode(@NonNull StatusCode statusCode) {
            this.statusCode = statusCode.code;
            return this;
        }

        public SkuMetadataBuilder setInfo(@NonNull SkuInfo2 info) {
            this.info = info;
            return this;
        }

        public SkuMetadataBuilder setExtraInfo(@NonNull ShadeFinderInfo extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public SkuMetadataBuilder setSubType(@NonNull String subType) {
            this.subType = subType;
            return this;
        }

        public SkuMetadataBuilder setType(@NonNull String type) {
            this.type = type;
            return this;
        }

        public SkuMetadataBuilder setSkuName(@NonNull String skuName) {
            this.skuName = skuName;
            return this;
        }

        public SkuMetadataBuilder setSkuLongName(@NonNull String skuLongName) {
            this.skuLongName = skuLongName;
            return this;
        }

        public SkuMetadataBuilder setSourceCustomerId(@NonNull String sourceCustomerId) {
            this.sourceCustomerId = sourceCustomerId;
            return this;
        }

        public SkuMetadataBuilder setSourceVendor(@NonNull String sourceVendor) {
            this.sourceVendor = sourceVendor;
            return this;
        }

        public SkuMetadataBuilder setDeleted(boolean deleted) {
            this.deleted = deleted;
            return this;
        }

        /**
         * The list is kept by reference, not copied, and passed as is into every SkuMetadata built
         * afterwards.
         */
        public SkuMetadataBuilder setItems(@NonNull List<SkuItem> items) {
            this.items = items;
            return this;
        }

        public SkuMetadataBuilder setSubItems(@NonNull List<SubItem2> subItems) {
            this.subItems = subItems;
            return this;
        }
    }

    /**
     * Holder for the shade finder tone mapping decoded from JSON; the private constructor limits
     * direct creation to code inside SkuMetadata.
     */
    @Gsonlizable
    public static final class ShadeFinderInfo {

        @NonNull
        @SerializedName("shadeFinderV4ItemGuidToneMapping")
        private final Map<String, String> shadeFinderV4ItemGuidToneMap = Collections.emptyMap();

        private ShadeFinderInfo() {
        }

        /**
         * Static accessor returning the stored map itself, not a copy.
         */
        @NonNull
        public static Map<String, String> getToneMap(@NonNull ShadeFinderInfo shadeFinderInfo) {
            return shadeFinderInfo.shadeFinderV4ItemGuidToneMap;
        }
    }

    /**
     * Wraps the room image data and the edit/live mode flags; the flags are reached through the
     * static getExtraSkuInfo.
     */
    @Gsonlizable
    public static final class SkuInfo2 {
        /**
         * Shared instance with the DEFAULT flags and empty room data.
         */
        public static final SkuInfo2 EMPTY = new SkuInfo2();
        @NonNull
        private final RoomData room;
        @NonNull
        @SerializedName("extraskuinfo")
        private final ExtraSkuInfo extraSkuInfo;

        /**
         * Takes the DEFAULT flags object by reference, which keeps hasCustomInfo false for this
         * instance.
         */
        private SkuInfo2() {
            this.extraSkuInfo = SkuMetadata.getDefaultExtraSkuInfo();
            this.room = new RoomData();
        }

        /**
         * Always creates a new ExtraSkuInfo, so hasCustomInfo reports true whatever flags are
         * passed.
         */
        public SkuInfo2(boolean editMode, boolean liveMode) {
            this.extraSkuInfo = new ExtraSkuInfo(editMode, liveMode);
            this.room = new RoomData();
        }

        @NonNull
        public static ExtraSkuInfo getExtraSkuInfo(@NonNull SkuInfo2 skuInfo) {
            return skuInfo.extraSkuInfo;
        }

        // Prefers the SKU thumbnail, then the item thumbnail, then the menu image of the first room SKU
        public String getThumbnailUrl() {
            // Only the first SkuGroup and, inside it, the first ImageGroup are examined; all other
            // groups are ignored.
            if (!CollectionUtils.isEmpty(room.getSkus()) && !CollectionUtils.isEmpty(room.getSkus().get(0).getSku())) {
                List<ImageAttr> image = room.getSkus().get(0).getSku().get(0).getImage();

                if (CollectionUtils.isEmpty(image)) {
                    return "";
                }

                // Three separate passes give priority by attribute name rather than by position.
                // Example: images [menu→a, item_thumbnail→b] find nothing in the first pass and
                // return b in the second, even though a comes first.
                for (ImageAttr imageAttr : image) {
                    if (TextUtils.equals("sku_thumbnail", imageAttr.getAttrName())) {
                        return imageAttr.getAttrPath();
                    }
                }

                for (ImageAttr imageAttr : image) {
                    if (TextUtils.equals("item_thumbnail", imageAttr.getAttrName())) {
                        return imageAttr.getAttrPath();
                    }
                }

                for (ImageAttr imageAttr : image) {
                    if (TextUtils.equals("menu", imageAttr.getAttrName())) {
                        return imageAttr.getAttrPath();
                    }
                }
            }

            // Also reached when no image attribute carries any of the three names.
            return "";
        }
    }

    /**
     * Edit and live flags read through the static isEditMode and isLiveMode; the private
     * no-argument constructor sets the same flags as DEFAULT, edit on and live off.
     */
    @Gsonlizable
    public static final class ExtraSkuInfo {
        private final boolean editMode;
        private final boolean liveMode;

        private ExtraSkuInfo() {
            this.editMode = true;
            this.liveMode = false;
        }

        public ExtraSkuInfo(boolean editMode, boolean liveMode) {
            this.editMode = editMode;
            this.liveMode = liveMode;
        }

        public static boolean isEditMode(@NonNull ExtraSkuInfo extraSkuInfo) {
            return extraSkuInfo.editMode;
        }

        public static boolean isLiveMode(@NonNull ExtraSkuInfo extraSkuInfo) {
            return extraSkuInfo.liveMode;
        }
    }

    /**
     * Room image data nests as room.skus, then each SkuGroup's sku list of ImageGroup, then each
     * ImageGroup's image list of ImageAttr; getThumbnailUrl walks this chain.
     */
    @Gsonlizable
    public static final class RoomData {
        @NonNull
        private final List<SkuGroup> skus;

        public RoomData() {
            this.skus = Collections.emptyList();
        }

        @NonNull
        public List<SkuGroup> getSkus() {
            return this.skus;
        }
    }

    /**
     * Its getter is private, so only code inside SkuMetadata can walk into the image groups.
     */
    @Gsonlizable
    public static final class SkuGroup {
        @NonNull
        private final List<ImageGroup> sku;

        public SkuGroup() {
            this.sku = Collections.emptyList();
        }

        @NonNull
        private List<ImageGroup> getSku() {
            return sku;
        }
    }

    /**
     * attr_guid is decoded but has no getter here; only the image list is read.
     */
    @Gsonlizable
    public static final class ImageGroup {
        @NonNull
        @SerializedName("attr_guid")
        private final String attrGuid;
        @NonNull
        private final List<ImageAttr> image;

        public ImageGroup() {
            this.attrGuid = "";
            this.image = Collections.emptyList();
        }

        @NonNull
        public List<ImageAttr> getImage() {
            return image;
        }
    }

    /**
     * Name and path pair; getThumbnailUrl matches on attr_name and returns attr_path.
     */
    @Gsonlizable
    public static final class ImageAttr {
        @NonNull
        @SerializedName("attr_name")
        private final String attrName;
        @NonNull
        @SerializedName("attr_path")
        private final String attrPath;

        public ImageAttr() {
            this.attrName = "";
            this.attrPath = "";
        }

        @NonNull
        private String getAttrName() {
            return attrName;
        }

        @NonNull
        private String getAttrPath() {
            return attrPath;
        }
    }

    /**
     * One product item of a SKU, decoded from JSON or built with SkuItemBuilder. Its names and
     * shade color number are found by scanning info's content entries, and its URLs are parsed on
     * demand through toUri.
     */
    @Gsonlizable
    public static class SkuItem {
        /**
         * Shared placeholder with empty strings and empty content, so its names and shade color
         * number all come back empty.
         */
        public static final SkuItem EMPTY = new SkuItem();

        @NonNull
        @SerializedName("itemGUID")
        private final String itemGuid;
        @NonNull
        private final String freeSampleURL;
        @NonNull
        private final String shoppingURL;
        @NonNull
        private final String moreInfoURL;
        private final boolean hot;
        @NonNull
        private final String shadeId;
        @NonNull
        private final ItemInfo info;

        @NonNull
        public String getItemGuid() {
            return itemGuid;
        }

        @NonNull
        public URI getFreeSampleUri() {
            return toUri(freeSampleURL);
        }

        /**
         * getGuid and getId both return the item guid, like getItemGuid.
         */
        @NonNull
        public String getGuid() {
            return itemGuid;
        }

        @NonNull
        public String getId() {
            return itemGuid;
        }

        /**
         * getFreeSampleUrl, getMoreInfoUrl and getDisplayName forward to getFreeSampleUri,
         * getMoreInfoUri and getItemLongName.
         */
        @NonNull
        public URI getFreeSampleUrl() {
            return getFreeSampleUri();
        }

        public URI getMoreInfoUrl() {
            return getMoreInfoUri();
        }

        @NonNull
        public String getDisplayName() {
            return getItemLongName();
        }

        /**
         * The no-argument form sets every field to an empty value; SubItem2's constructor runs it
         * implicitly for the inherited fields.
         */
        public SkuItem() {
            this.itemGuid = "";
            this.freeSampleURL = "";
            this.shoppingURL = "";
            this.moreInfoURL = "";
            this.hot = false;
            this.shadeId = "";
            this.info = new ItemInfo();
        }

        /**
         * Reads the builder through its private static getters, which this class can call because
         * both classes are nested in SkuMetadata.
         */
        public SkuItem(@NonNull SkuItemBuilder builderInstance) {
            this.itemGuid = SkuItemBuilder.getGuid(builderInstance);
            this.freeSampleURL = SkuItemBuilder.getFreeSampleUrl(builderInstance);
            this.shoppingURL = SkuItemBuilder.getShoppingUrl(builderInstance);
            this.moreInfoURL = SkuItemBuilder.getMoreInfoUrl(builderInstance);
            this.hot = SkuItemBuilder.isHot(builderInstance);
            this.shadeId = SkuItemBuilder.getShadeId(builderInstance);
            this.info = SkuItemBuilder.getInfo(builderInstance);
        }

        public URI getMoreInfoUri() {
            return toUri(moreInfoURL);
        }

        public String getShadeId() {
            return this.shadeId;
        }

        /**
         * Returns the value of the first text entry whose attr_name is item_long_name, or "" when
         * none matches; later duplicates are ignored.
         */
        @NonNull
        public String getItemLongName() {
            for (TextItem textItem : this.info.getItemContent().getText()) {
                if (TextUtils.equals(textItem.getAttrName(), "item_long_name")) {
                    return textItem.getAttrValue();
                }
            }
            return "";
        }

        /** The item's short name: the first text entry named "item_name", or "" when there is none. */
        @NonNull
        public String getName() {
            for (TextItem textItem : this.info.getItemContent().getText()) {
                if (TextUtils.equals(textItem.getAttrName(), "item_name")) {
                    return textItem.getAttrValue();
                }
            }
            return "";
        }

        /**
         * Looks for the palette entry whose attr_guid equals this item's own guid and returns its
         * attr_color_number; an item whose palette lists only other guids gets "". Example: item
         * guid "G" with palette [H→12, G→34] returns "34".
         */
        @NonNull
        public String getShadeColorNumber() {
            for (PaletteColor paletteColor : this.info.getItemContent().getPalette()) {
                if (TextUtils.equals(paletteColor.getAttrGuid(), getItemGuid())) {
                    return paletteColor.getAttrColorNumber();
                }
            }
            return "";
        }

        /**
         * Tries three sources in order: a deeplink for the url and this item's guid, then a link
         * URI for the url, then this item's own shopping URL parsed with toUri. The url argument
         * is never parsed itself, so when SkuManager2 yields nothing for it, the shopping URL is
         * the result.
         */
        @NonNull
        public URI resolveUri(@NonNull String url) {
            Uri deeplinkUri = SkuManager2.getInstance().getDeeplinkUri(url, getItemGuid());
            if (deeplinkUri != null) {
                return URI.create(deeplinkUri.toString());
            }

            URI link = SkuManager2.getInstance().getLinkUri(url);
            return link != null ? link : toUri(shoppingURL);
        }

        public boolean isHot() {
            return hot;
        }
    }

    /**
     * Named text attribute; getItemLongName and getName pick entries by attr_name.
     */
    @Gsonlizable
    public static class TextItem {
        @NonNull
        @SerializedName("attr_value")
        private final String attrValue;
        @NonNull
        @SerializedName("attr_name")
        private final String attrName;

        private TextItem() {
            this.attrValue = "";
            this.attrName = "";
        }

        public String getAttrName() {
            return this.attrName;
        }

        public String getAttrValue() {
            return this.attrValue;
        }
    }

    /**
     * Palette entry linking an attr_guid to a color number; its getters are private, so only
     * SkuMetadata's code reads them.
     */
    @Gsonlizable
    public static class PaletteColor {
        @NonNull
        @SerializedName("attr_guid")
        private final String attrGuid;
        @NonNull
        @SerializedName("attr_color_number")
        private final String attrColorNumber;

        private PaletteColor() {
            this.attrGuid = "";
            this.attrColorNumber = "";
        }

        @NonNull
        private String getAttrGuid() {
            return this.attrGuid;
        }

        @NonNull
        private String getAttrColorNumber() {
            return this.attrColorNumber;
        }
    }

    /**
     * Step from an item to its content lists; the content starts with empty text and palette
     * lists.
     */
    @Gsonlizable
    public static class ItemInfo {
        @NonNull
        private final ItemContent itemContent = new ItemContent();

        private ItemInfo() {
        }

        @NonNull
        private ItemContent getItemContent() {
            return itemContent;
        }
    }

    /**
     * Both lists start as immutable empty lists, so lookups over an item without content simply
     * find nothing.
     */
    @Gsonlizable
    public static class ItemContent {
        @NonNull
        private final List<TextItem> text;
        @NonNull
        private final List<PaletteColor> palette;

        private ItemContent() {
            this.text = Collections.emptyList();
            this.palette = Collections.emptyList();
        }

        @NonNull
        private List<TextItem> getText() {
            return this.text;
        }

        @NonNull
        private List<PaletteColor> getPalette() {
            return this.palette;
        }
    }

    /**
     * Builds SkuItem values: every URL and the shade id start as empty strings, hot as false and
     * info as an empty ItemInfo. Its getters are private, so only SkuItem's builder constructor
     * reads them.
     */
    public static final class SkuItemBuilder {

        private final String guid;
        @NonNull
        private String freeSampleUrl = "";
        @NonNull
        private String shoppingUrl = "";
        @NonNull
        private String moreInfoUrl = "";
        private boolean hot;
        @NonNull
        private String shadeId = "";
        @NonNull
        private ItemInfo info = new ItemInfo();

        public SkuItemBuilder(@NonNull String guid) {
            this.guid = guid;
        }

        private static String getGuid(@NonNull SkuItemBuilder builderInstance) {
            return builderInstance.guid;
        }

        private static String getFreeSampleUrl(@NonNull SkuItemBuilder builderInstance) {
            return builderInstance.freeSampleUrl;
        }

        private static String getShoppingUrl(@NonNull SkuItemBuilder builderInstance) {
            return builderInstance.shoppingUrl;
        }

        private static String getMoreInfoUrl(@NonNull SkuItemBuilder builderInstance) {
            return builderInstance.moreInfoUrl;
        }

        private static boolean isHot(@NonNull SkuItemBuilder builderInstance) {
            return builderInstance.hot;
        }

        private static String getShadeId(@NonNull SkuItemBuilder builderInstance) {
            return builderInstance.shadeId;
        }

        private static ItemInfo getInfo(@NonNull SkuItemBuilder builderInstance) {
            return builderInstance.info;
        }

        /**
         * Each call makes a new SkuItem, and all items built from one builder share its info
         * object.
         */
        public SkuItem build() {
            return new SkuItem(this);
        }

        public SkuItemBuilder setFreeSampleUrl(@NonNull String freeSampleUrl) {
            this.freeSampleUrl = freeSampleUrl;
            return this;
        }

        public SkuItemBuilder setShoppingUrl(@NonNull String shoppingUrl) {
            this.shoppingUrl = shoppingUrl;
            return this;
        }

        public SkuItemBuilder setMoreInfoUrl(@NonNull String moreInfoUrl) {
            this.moreInfoUrl = moreInfoUrl;
            return this;
        }

        public SkuItemBuilder setHot(boolean hot) {
            this.hot = hot;
            return this;
        }

        public SkuItemBuilder setShadeId(@NonNull String shadeId) {
            this.shadeId = shadeId;
            return this;
        }
    }

    /**
     * Sub item that adds its own subitemGUID to the item fields; lists of it are serialized and
     * parsed with subItemsToJson and parseSubItems.
     */
    @Gsonlizable
    public static class SubItem2 extends SkuItem {
        /**
         * Placeholder with an empty sub item guid and empty inherited fields.
         */
        public static final SubItem2 EMPTY2 = new SubItem2();
        @NonNull
        @SerializedName("subitemGUID")
        private final String subItemGuid;

        /**
         * Implicitly runs SkuItem's no-argument constructor first, so the inherited fields start
         * empty.
         */
        public SubItem2() {
            this.subItemGuid = "";
        }

        @NonNull
        public String getSubItemGuid() {
            return subItemGuid;
        }

        /** As a SKU's template, the sub item is named by its guid. */
        @NonNull
        public String getTitle() {
            return subItemGuid;
        }
    }
}
