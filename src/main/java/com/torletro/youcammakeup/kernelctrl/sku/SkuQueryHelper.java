/*
 * Reads and updates the SKU and SKU item tables. Each build...Filter method returns one SQL WHERE
 * fragment or null. joinWithAnd and joinWithOr drop the nulls, so buildFilter keeps only the
 * conditions a SkuFilterSetting actually sets. The query methods pass such a filter to SkuDao,
 * fetch each SKU's items through SkuItemDao, and merge the two in buildSkuInfo using
 * toSkuMetadata, toLegacyData and getSkuAttributes. Every @WorkerThread method first calls
 * ThreadChecks.assertWorkerThread. Several query methods rethrow failures through Exceptions.wrap,
 * while getSkuIdsByLanguage and getAllSkuIds return an empty list instead.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import app.content.dao.CursorUtils;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.sku.SkuFilterSetting;
import app.threading.ThreadChecks;
import app.util.CollectionUtils;
import app.util.Exceptions;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.Sku2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuDao;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.Landmark;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuItemDao;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.pf.ymk.model.ItemSubType;

import checks.Preconditions2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class SkuQueryHelper {
    /**
     * An empty or null language returns null, so no language condition is added to the joined
     * filter.
     */
    public static String buildLanguageFilter(@NonNull String language) {
        return TextUtils.isEmpty(language) ? null
                : "language = " + CursorUtils.quotedList(Collections.singleton(language));
    }

    /**
     * Maps a mode to its stored supportMode code as a string. EDIT_ONLY gives "1", LIVE_ONLY gives
     * "2", and any other constant falls through the switch to "3".
     */
    public static String toSupportModeValue(SupportedMode mode) {
        Preconditions2.checkNotNull(mode);
        switch (mode) {
            case EDIT_ONLY:
                return String.valueOf(1);
            case LIVE_ONLY:
                return String.valueOf(2);
        }
        return String.valueOf(3);
    }

    /**
     * Guava's skipNulls drops null fragments, so joinWithAnd("a", null, "b") gives "a AND b" and
     * all-null input gives an empty string. Empty strings are kept, not skipped.
     */
    public static String joinWithAnd(String... args) {
        return Joiner.on(" AND ").skipNulls().join(args);
    }

    public static String nullToEmpty(String item) {
        return item == null ? "" : item;
    }

    /**
     * When useOnlyWhiteListSkus is set, only the whitelist condition is returned. With an empty
     * whitelist that condition is null, so neither a GUID nor a deleted condition remains.
     */
    public static String buildGuidAndDeletedFilter(@NonNull SkuFilterSetting setting) {
        String filter = buildSkuGuidFilter(setting.whiteList);
        if (setting.useOnlyWhiteListSkus) {
            return filter;
        }
        // A row passes if its GUID is whitelisted or it is not deleted, so whitelisted SKUs show
        // even when deleted. Whitelist {g1} gives ( <skuGuid IN-clause> OR isDeleted = 0 ), and an
        // empty whitelist gives ( isDeleted = 0 ).
        return "( " + joinWithOr(filter, buildNotDeletedFilter(false)) + " )";
    }

    /**
     * Returns null when ignoreDeletedFlag is true, so deleted rows are not filtered out.
     */
    public static String buildNotDeletedFilter(boolean ignoreDeletedFlag) {
        return ignoreDeletedFlag ? null : "isDeleted = 0";
    }

    /**
     * An empty whitelist returns null, which means no GUID restriction at all rather than matching
     * nothing. querySkuInfosOrdered and querySkuInfosSorted return early on an empty list for this
     * reason.
     */
    public static String buildSkuGuidFilter(Collection<String> whiteList) {
        return CollectionUtils.isEmpty(whiteList) ? null
                : "skuGuid" + CursorUtils.inClause(whiteList);
    }

    /**
     * getOrderKeyGuid and getSortKeyGuid both return getSkuKey. They serve as the sort keys for
     * querySkuInfosSorted and querySkuInfosOrdered respectively.
     */
    public static String getOrderKeyGuid(SkuInfo info) {
        return Preconditions2.checkNotNull(info).getSkuKey();
    }

    public static String getSortKeyGuid(SkuInfo info) {
        return Preconditions2.checkNotNull(info).getSkuKey();
    }

    /**
     * Matches the value in either the vendor or the sourceVendor column. The parentheses keep the
     * OR grouped once the fragment is joined with AND.
     */
    public static String buildVendorFilter(String vendor) {
        if (TextUtils.isEmpty(vendor)) {
            return null;
        }
        return "( "
            + joinWithOr(
                "vendor = " + CursorUtils.quotedList(Collections.singleton(vendor)),
                "sourceVendor = " + CursorUtils.quotedList(Collections.singleton(vendor)))
            + " )";
    }

    public static String joinWithOr(String... args) {
        return Joiner.on(" OR ").skipNulls().join(args);
    }

    /**
     * Returns null when no modes are set. Otherwise each mode becomes its code through
     * toSupportModeValue, so {EDIT_ONLY, LIVE_ONLY} gives an IN clause over "1" and "2".
     */
    public static String buildSupportModeFilter(@NonNull SkuFilterSetting filter) {
        return CollectionUtils.isEmpty(filter.skuSupportedMode) ? null
            : "supportMode" + CursorUtils.inClause(Collections2.transform(
                filter.skuSupportedMode, SkuQueryHelper::toSupportModeValue));
    }

    /**
     * Only DOWNLOAD rows pass unless showMakeupCollectionSku is set; in that case source type is
     * not filtered.
     */
    public static String buildSourceTypeFilter(@NonNull SkuFilterSetting filter) {
        return filter.showMakeupCollectionSku
            ? null
            : "sourceType = " + CursorUtils.quotedList(Collections.singleton("DOWNLOAD"));
    }

    /**
     * ANDs the non-null fragments. Take type X, an empty language, no modes,
     * showMakeupCollectionSku true, an empty whitelist and useOnlyWhiteListSkus false: the result
     * is featureType = <quoted X> AND ( isDeleted = 0 ).
     */
    public static String buildFilter(@NonNull SkuFilterSetting filterSetting, @NonNull String language) {
        return joinWithAnd(
            buildFeatureTypeFilter(filterSetting),
            buildSubtypeFilter(filterSetting),
            buildLanguageFilter(language),
            buildSupportModeFilter(filterSetting),
            buildSourceTypeFilter(filterSetting),
            buildGuidAndDeletedFilter(filterSetting)
            );
    }

    public static String buildFeatureTypeFilter(@NonNull SkuFilterSetting filterSetting) {
        return TextUtils.isEmpty(filterSetting.type) ? null
            : "featureType = " + CursorUtils.quotedList(Collections.singleton(filterSetting.type));
    }

    /**
     * Gathers the feature subtypes of every requested ItemSubType into one HashSet, so duplicates
     * collapse and the IN-clause order is unspecified. Null subtypes become empty strings through
     * nullToEmpty.
     */
    public static String buildSubtypeFilter(@NonNull SkuFilterSetting filterSetting) {
        if (CollectionUtils.isEmpty(filterSetting.subtypes)) {
            return null;
        }

        final Collection<String> valueSet = new HashSet<>();
        for (ItemSubType type: filterSetting.subtypes) {
            valueSet.addAll(Collections2.transform(type.getFeatureSubtypes(), SkuQueryHelper::nullToEmpty));
        }
        return "featureSubtype" + CursorUtils.inClause(valueSet);
    }

    /**
     * Builds metadata from the row and its items, per-item data keyed by item GUID, and the row's
     * own UI info. The SkuInfo takes the row's GUID.
     */
    public static SkuInfo buildSkuInfo(@NonNull Sku2 sku, @NonNull Iterable<Landmark> items) {
        final SkuMetadata         metaData    = toSkuMetadata(sku, items);
        final SkuInfo.SkuData     defaultData = toLegacyData(sku, items);
        final SkuInfo.SkuUiInfo   legacyUi    = getSkuAttributes(sku);

        return new SkuInfo(metaData, defaultData, legacyUi, sku.getSkuGuid());
    }

    /**
     * Yields zero or one SkuInfo, because findOne returns at most one SKU. That SKU is kept only
     * when it matches one of types. Failures here are not passed through Exceptions.wrap.
     */
    @WorkerThread
    public static Collection<SkuInfo> querySkusByTypes(SQLiteDatabase db, String skuGuid, String language, ItemSubType... types) {
        ThreadChecks.assertWorkerThread();
        Collection<SkuInfo> adapted = new ArrayList<>();
        // Passes false for the deleted-flag argument, as getSkuInfo does when ignoreDeletedFlag is
        // false.
        for (Sku2 nextSku : SkuDao.findOne(db, skuGuid, false, language).asSet()) {
            if (nextSku.matchesAnySubType(types)) {
                adapted.add(buildSkuInfo(nextSku, SkuItemDao.getBySkuGuid(db, nextSku.getSkuGuid(), false, language)));
            }
        }
        return adapted;
    }

    /**
     * Resolves the item GUID to its SKU GUID, then loads that SKU with ignoreDeletedFlag true.
     * This lets a deleted SKU still be read so the check below can decide.
     */
    @WorkerThread
    public static SkuInfo getCheckedSkuInfo(SQLiteDatabase db, @NonNull String itemGuid, @NonNull Collection<String> skuFilter, @NonNull String language) {
        ThreadChecks.assertWorkerThread();
        try {
            SkuInfo skuInfo = getSkuInfo(db, SkuItemDao.getSkuGuidByItemGuid(db, itemGuid, language), language, true);
            // A deleted SKU must have its key in skuFilter. A SKU that is not deleted is returned
            // without that check.
            if (skuInfo.metadata.isDeleted() && !skuFilter.contains(skuInfo.getSkuKey())) {
                throw new IllegalArgumentException("Provide item guid sku is deleted!");
            }
            return skuInfo;
        } catch (Throwable ex) {
            // The IllegalArgumentException above goes through Exceptions.wrap just like any lookup
            // failure.
            throw Exceptions.wrap(ex);
        }
    }

    /**
     * Reads the SKU row and its items with the same ignoreDeletedFlag and language. Whatever
     * findOne, get() or the item query throws is passed through Exceptions.wrap.
     */
    @WorkerThread
    public static SkuInfo getSkuInfo(SQLiteDatabase db, @NonNull String skuGuid, @NonNull String language, boolean ignoreDeletedFlag) {
        ThreadChecks.assertWorkerThread();
        try {
            return buildSkuInfo(SkuDao.findOne(db, skuGuid, ignoreDeletedFlag, language).get(), SkuItemDao.getBySkuGuid(db, skuGuid, ignoreDeletedFlag, language));
        } catch (Throwable ex) {
            throw Exceptions.wrap(ex);
        }
    }

    /**
     * Runs one SkuItemDao query per SKU row after the SKU query. The SKU rows are filtered by
     * buildFilter, while their items use filterSetting.ignoreDeletedFlag.
     */
    @WorkerThread
    public static List<SkuInfo> querySkuInfos(SQLiteDatabase db, @NonNull SkuFilterSetting filterSetting, @NonNull String language) {
        ThreadChecks.assertWorkerThread();
        try {
            List<SkuInfo> skuInfoList = new ArrayList<>();
            for (Sku2 sku : SkuDao.query(db, buildFilter(filterSetting, language), null, null)) {
                skuInfoList.add(buildSkuInfo(sku, SkuItemDao.getBySkuGuid(db, sku.getSkuGuid(), filterSetting.ignoreDeletedFlag, language)));
            }
            return skuInfoList;
        } catch (Throwable ex) {
            throw Exceptions.wrap(ex);
        }
    }

    /**
     * Uses the same filter as querySkuInfos but returns only the GUIDs, without reading any item
     * rows.
     */
    @WorkerThread
    public static List<String> queryGuids(SQLiteDatabase db, @NonNull SkuFilterSetting filterSetting, @NonNull String language) {
        ThreadChecks.assertWorkerThread();
        try {
            return SkuDao.getGuids(db, buildFilter(filterSetting, language), null);
        } catch (Throwable ex) {
            throw Exceptions.wrap(ex);
        }
    }

    /**
     * Limits rows to the listed GUIDs, to customerId as vendor or source vendor, and to language.
     * Deleted rows are excluded unless ignoreDeletedFlag is set.
     */
    @WorkerThread
    public static List<SkuInfo> querySkuInfosOrdered(final SQLiteDatabase db, @NonNull Collection<String> skuGuidList, @NonNull String customerId, @NonNull String language, boolean ignoreDeletedFlag) {
        ThreadChecks.assertWorkerThread();
        try {
            // Without this return, buildSkuGuidFilter would give null for an empty list and the
            // query would lose its GUID restriction. The explicit ordering would then reject every
            // returned SKU.
            if (skuGuidList.isEmpty()) {
                return new ArrayList<>();
            }
            final String filter = joinWithAnd(buildSkuGuidFilter(skuGuidList), buildVendorFilter(customerId), buildLanguageFilter(language), buildNotDeletedFilter(ignoreDeletedFlag));
            Collection<SkuInfo> skuInfos = new ArrayList<>();
            for (final Sku2 sku : SkuDao.query(db, filter, null, null)) {
                final Iterable<Landmark> items = SkuItemDao.getBySkuGuid(db, sku.getSkuGuid(), ignoreDeletedFlag, language);
                skuInfos.add(buildSkuInfo(sku, items));
            }
            // The result follows the order of skuGuidList, and GUIDs with no matching row are
            // simply absent. Ordering.explicit throws on duplicate GUIDs in the list. Comparing a
            // SKU whose key is not in the list also throws. Both cases surface wrapped. An empty
            // list gives an empty result.
            return Ordering.explicit(Lists.newArrayList(skuGuidList)).onResultOf(SkuQueryHelper::getSortKeyGuid).sortedCopy(skuInfos);
        } catch (Throwable ex) {
            throw Exceptions.wrap(ex);
        }
    }

    /**
     * Works like querySkuInfosOrdered without the vendor condition. The results follow the order
     * of skuGuidList through getOrderKeyGuid, under the same Ordering.explicit rules.
     */
    @WorkerThread
    public static List<SkuInfo> querySkuInfosSorted(final SQLiteDatabase db, @NonNull Collection<String> skuGuidList, @NonNull String language, boolean ignoreDeletedFlag) {
        ThreadChecks.assertWorkerThread();
        try {
            // Returns early for the same reason as querySkuInfosOrdered.
            if (skuGuidList.isEmpty()) {
                return new ArrayList<>();
            }
            final String filter = joinWithAnd(buildSkuGuidFilter(skuGuidList), buildLanguageFilter(language), buildNotDeletedFilter(ignoreDeletedFlag));
            List<SkuInfo> skuInfos = new ArrayList<>();
            for (final Sku2 sku : SkuDao.query(db, filter, null, null)) {
                final Iterable<Landmark> items = SkuItemDao.getBySkuGuid(db, sku.getSkuGuid(), ignoreDeletedFlag, language);
                skuInfos.add(buildSkuInfo(sku, items));
            }
            return Ordering.explicit(Lists.newArrayList(skuGuidList)).onResultOf(SkuQueryHelper::getOrderKeyGuid).sortedCopy(skuInfos);
        } catch (Throwable ex) {
            throw Exceptions.wrap(ex);
        }
    }

    /**
     * Returns the filtered SKU rows as they are, with no item rows and no SkuInfo conversion.
     */
    @WorkerThread
    public static List<Sku2> queryRawSkus(SQLiteDatabase db, @NonNull SkuFilterSetting filterSetting, @NonNull String language) {
        ThreadChecks.assertWorkerThread();
        try {
            return SkuDao.query(db, buildFilter(filterSetting, language), null, null);
        } catch (Throwable ex) {
            throw Exceptions.wrap(ex);
        }
    }

    /**
     * Builds one SubItemInfo per item, keyed by item GUID, alongside the SKU's strings. If two
     * items share a GUID, the later one replaces the earlier in the map.
     */
    @NonNull
    public static SkuInfo.SkuData toLegacyData(@NonNull Sku2 rootData, @NonNull Iterable<Landmark> data) {
        final SkuInfo.SkuStrings legacyTexts        = rootData.getSkuStrings();
        final Map<String, SkuInfo.SubItemInfo> legacyLocales = new HashMap<>();

        for (final Landmark skuItem : data) {
            final SkuInfo.SubItemInfo legacyLocale = new SkuInfo.SubItemInfo();

            legacyLocale.name          = skuItem.getItemThumbnailPath();
            legacyLocale.thumbnailPath = skuItem.getItemThumbnailIndexedPath();
            legacyLocale.collagePath   = skuItem.getDisplayColorList();
            legacyLocale.popupPath     = skuItem.getItemName();
            legacyLocale.label         = skuItem.getItemLongName();
            legacyLocale.visible       = skuItem.isIntensitySliderHidden();
            legacyLocale.preview       = skuItem.isRadiusSliderHidden();
            legacyLocale.hidden        = skuItem.isHiddenIntensitySliderHidden();
            legacyLocale.sample        = skuItem.isShineIntensitySliderHidden();
            legacyLocale.shopping      = skuItem.isOmbreLineOffsetSliderHidden();
            legacyLocale.cached        = skuItem.isOmbreRangeSliderHidden();

            legacyLocales.put(skuItem.getItemGuid(), legacyLocale);
        }
        return new SkuInfo.SkuData(legacyTexts, legacyLocales);
    }

    @WorkerThread
    public static boolean hasAllSkus(SQLiteDatabase db, Collection<String> skuGuid, boolean checkDeleted) {
        ThreadChecks.assertWorkerThread();
        return SkuDao.containsAll(db, skuGuid, checkDeleted);
    }

    /**
     * Clears the deleted flag on both the SKU rows and the item rows for the given GUIDs. Returns
     * true only when both updates return true.
     */
    @WorkerThread
    public static boolean unmarkDeleted(SQLiteDatabase db, final Iterable<String> skuGuid) {
        ThreadChecks.assertWorkerThread();
        // The non-short-circuit & makes the item update run even when the SKU update returns false.
        return SkuDao.markNotDeleted(db, skuGuid) & SkuItemDao.unmarkDeleted(db, skuGuid);
    }

    @WorkerThread
    public static boolean hasSku(SQLiteDatabase db, String skuGuid, boolean checkDeleted) {
        ThreadChecks.assertWorkerThread();
        return SkuDao.contains(db, skuGuid, checkDeleted);
    }

    /**
     * Sets the deleted flag on the SKU rows and item rows for the GUIDs in whiteList. Returns true
     * only when both updates return true.
     */
    @WorkerThread
    public static boolean markDeleted(SQLiteDatabase db, final Iterable<String> whiteList) {
        ThreadChecks.assertWorkerThread();
        // The non-short-circuit & makes the item update run even when the SKU update returns false.
        return SkuDao.markDeleted(db, whiteList) & SkuItemDao.markDeleted(db, whiteList);
    }

    /**
     * Runs isSkuAvailable inside CursorUtils.callInTransaction and returns its result.
     */
    @WorkerThread
    public static boolean delete(SQLiteDatabase db, final String skuGuid) {
        ThreadChecks.assertWorkerThread();
        return CursorUtils.callInTransaction(db, () -> isSkuAvailable(db, skuGuid));
    }

    /**
     * Deletes the SKU row and then its item rows for skuGuid, and returns true only when both
     * delete calls return true. delete calls it inside a transaction.
     */
    public static Boolean isSkuAvailable(SQLiteDatabase db, final String skuGuid) throws Exception {
        // Both checks always run, even when the first one fails.
        boolean skuAvailable = SkuDao.delete(db, skuGuid);
        boolean itemsAvailable = SkuItemDao.delete(db, skuGuid);
        return skuAvailable && itemsAvailable;
    }

    /**
     * Runs isAllSkusAvailable inside CursorUtils.callInTransaction. That removes every SKU and
     * item row except the makeup collection ones.
     */
    @WorkerThread
    public static boolean checkAllSkusAvailable(SQLiteDatabase db) {
        ThreadChecks.assertWorkerThread();
        return CursorUtils.callInTransaction(db, () -> isAllSkusAvailable(db));
    }

    /**
     * Returns true only when both bulk deletes return true. checkAllSkusAvailable calls it inside
     * a transaction.
     */
    public static Boolean isAllSkusAvailable(SQLiteDatabase db) throws Exception {
        // Both checks always run, even when the first one fails.
        boolean skusAvailable = SkuDao.deleteExceptMakeupCollection(db);
        boolean itemsAvailable = SkuItemDao.deleteAllExceptMakeupCollection(db);
        return skusAvailable && itemsAvailable;
    }

    /**
     * Seeds the builder with the SKU GUID, copies the row's fields, then adds one SkuItem per item
     * in iteration order. build() runs last, after both fills.
     */
    public static SkuMetadata toSkuMetadata(@NonNull Sku2 root, @NonNull Iterable<Landmark> items) {
        final SkuMetadata.SkuMetadataBuilder builder = SkuMetadata.newBuilder(root.getSkuGuid());
        fillMetadata(builder, root);
        fillMetadataLocales(builder, items);
        return builder.build();
    }

    public static void fillMetadataLocales(@NonNull SkuMetadata.SkuMetadataBuilder metadata, @NonNull Iterable<Landmark> skuItems) {
        final List<SkuMetadata.SkuItem> skuItemMetadataList = new ArrayList<>();
        for (Landmark skuItem : skuItems) {
            skuItemMetadataList.add(toMetadataItem(skuItem));
        }
        metadata.setItems(skuItemMetadataList);
    }

    /**
     * Copies the Sku2 row's fields onto the builder in place. setSkuGuid repeats the GUID already
     * given to newBuilder.
     */
    public static void fillMetadata(@NonNull SkuMetadata.SkuMetadataBuilder metadata, @NonNull Sku2 root) {
        metadata
            .setSkuId             (root.getSkuId())
            .setType              (root.getFeatureType())
            .setSubType           (root.getFeatureSubtype())
            .setHide              (root.isHide())
            .setDefault           (root.isDefault())
            .setSkuName           (root.getName())
            .setSkuLongName       (root.getLongName())
            .setVendor            (root.getVendor())
            .setSourceCustomerId  (root.getSourceCustomerId())
            .setCustomerId        (root.getCustomerId())
            .setSkuGuid           (root.getSkuGuid())
            .setStartDate         (root.getStartDate())
            .setEndDate           (root.getEndDate())
            .setLastModified      (root.getLastModified())
            .setInfo              (root.getSupportFlags())
            .setExtraInfo         (root.getShadeFinderInfo())
            .setDeleted           (root.isDeleted())
            .setSubItems          (root.getSubItems())
            .setSourceType        (root.getSourceType())
            ;
    }

    /**
     * Carries over only the GUID, free sample URL, hot flag, more-info URL, shade ID and shopping
     * URL. The other Landmark fields are not part of the metadata item.
     */
    public static SkuMetadata.SkuItem toMetadataItem(@NonNull Landmark skuItem) {
        return SkuMetadata.newItemBuilder(skuItem.getItemGuid())
            .setFreeSampleUrl(skuItem.getFreeSampleUrl())
            .setHot(skuItem.isHot())
            .setMoreInfoUrl(skuItem.getMoreInfoUrl())
            .setShadeId(skuItem.getShadeId())
            .setShoppingUrl(skuItem.getShoppingUrl())
            .build();
    }

    /**
     * Returns the UI info stored on the row itself. Unlike SkuInfoFactory.createSkuInfo, no dfp
     * file is parsed.
     */
    @NonNull
    public static SkuInfo.SkuUiInfo getSkuAttributes(@NonNull Sku2 root) {
        return root.getUiInfo();
    }

    /**
     * The launch's SKU query (LauncherFragment, once per launch intent, before SkuUnit2.init and
     * DalveTroHolder.reload read the SKU tables): puts the SKU manager on the stored locale, so those
     * reads and the downloads after them use the language the stored SKUs are kept under.
     */
    public static void querySku() {
        // ensureLanguageSet receives a one-element set holding the stored locale.
        SkuManager2.getInstance().ensureLanguageSet(Collections.singleton(app.content.LocaleHelper.getStoredLocale()));
    }

    /**
     * Any Throwable is swallowed and an immutable empty list is returned. A failed read therefore
     * looks the same as a language with no SKUs.
     */
    @WorkerThread
    public static List<String> getSkuIdsByLanguage(SQLiteDatabase db, String language) {
        ThreadChecks.assertWorkerThread();
        try {
            return SkuDao.getGuidsByLanguage(db, language);
        } catch (Throwable ignored) {
            return Collections.emptyList();
        }
    }

    /**
     * Passes no filter and no order, so no condition from this class restricts the GUIDs. As in
     * getSkuIdsByLanguage, any failure yields an immutable empty list.
     */
    @WorkerThread
    public static Collection<String> getAllSkuIds(SQLiteDatabase db) {
        ThreadChecks.assertWorkerThread();
        try {
            return SkuDao.getGuids(db, null, null);
        } catch (Throwable ignored) {
            return Collections.emptyList();
        }
    }
}
