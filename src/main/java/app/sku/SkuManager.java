/*
 * Answers SKU queries for one cache key and locale by reading a readable database on a worker
 * thread, then filtering and ordering the results. The filter-setting, guid-list and sub-type
 * queries follow one path: query through SkuQueryHelper, drop SKUs hidden in consultation mode
 * when SkuManager2 holds SKUs, then apply the product-mask filter unless skipProductMask is set.
 * The two filter-setting queries also sort by an order list looked up for the setting's type.
 * Single-SKU lookups map the "Perfect" and "NO_SKU_ID" guids to fixed entries from SkuManager2 and
 * return SkuManager2.perfectSkuInfo when a lookup throws or the SKU is hidden. Vendor queries
 * reduce SKU data to deduplicated SkuSelection entries.
 */
package app.sku;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import checks.Preconditions2;
import app.content.AppLogger;
import app.ids.YmkDatabase;
import app.response.BeautyProfile;
import app.sku2.SkuSelection;
import app.threading.ThreadChecks;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.Sku2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuItemDao;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.sku.SkuProductMaskFilter;
import com.torletro.youcammakeup.kernelctrl.sku.SkuQueryHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuTreeHelper;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.pf.ymk.model.ItemSubType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import zenratro.SkuListResponse;

public final class SkuManager implements SkuRepository {

    private static final String TAG = "SkuManager";
    /**
     * May be null; it is only passed to SkuTreeHelper.getSkuList when a sort order is loaded.
     */
    public final BeautyProfile dataSource;
    @NonNull
    public final com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.NetworkTaskContext databaseProvider;
    /**
     * Passed to every query helper call so results come from this cache.
     */
    @NonNull
    public final String cacheKey;
    /**
     * Only used to look up sort orders.
     */
    @NonNull
    public final String locale;
    /**
     * When true, each query returns its results without product-mask filtering.
     */
    public final boolean skipProductMask;

    /**
     * cacheKey and locale are null-checked here; dataSource may be null and databaseProvider is
     * stored as given.
     */
    public SkuManager(@NonNull String cacheKey, @NonNull String locale, @Nullable BeautyProfile dataSource, boolean skipProductMask, com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.NetworkTaskContext databaseProvider) {
        this.cacheKey = Preconditions2.checkNotNull(cacheKey);
        this.locale = Preconditions2.checkNotNull(locale);
        this.dataSource = dataSource;
        this.skipProductMask = skipProductMask;
        this.databaseProvider = databaseProvider;
    }

    /**
     * A null SkuInfo fails the null check instead of being skipped.
     */
    @NonNull
    public static SkuMetadata metadataFromInfo(SkuInfo skuInfo) {
        return Preconditions2.checkNotNull(skuInfo).getMetadata();
    }

    /**
     * A SKU is hidden when SkuManager2 marks it preview-only or when its metadata lists no
     * available items.
     */
    public static boolean isHiddenInConsultation(@NonNull SkuMetadata metadata) {
        return SkuManager2.getInstance().isPreviewOnly(metadata.getSkuGuid()) ||
                CollectionUtils.isEmpty(metadata.getAvailableItems());
    }

    /**
     * Guids found in order are sorted by their position there, and the rest follow in their
     * original order. Example: origin [c, x, a, y] with order [a, b, c] gives [a, c, x, y].
     */
    @NonNull
    public static List<String> sortGuidsByOrder(@NonNull Iterable<String> origin, @NonNull List<String> order) {
        Ordering<String> guidOrdering = Ordering.explicit(order);
        List<String> ordered = new ArrayList<>();
        Collection<String> notOrdered = new ArrayList<>();
        // Partitioning first is required because an explicit Ordering throws when asked to compare
        // a value that is not in its list.
        for (String guid : origin) {
            if (order.contains(guid)) {
                ordered.add(guid);
            } else {
                notOrdered.add(guid);
            }
        }
        // The sort is stable, so repeated guids in origin keep their relative order.
        Collections.sort(ordered, guidOrdering);
        ordered.addAll(notOrdered);
        return ordered;
    }

    @NonNull
    public static List<SkuInfo> sortSkuInfosByOrder(@NonNull Iterable<SkuInfo> origin, @NonNull List<String> order) {
        // Ordering.explicit rejects an order list containing duplicate guids.
        Ordering<SkuInfo> skuInfoOrdering = Ordering.explicit(order).onResultOf(SkuManager::skuGuidOf);
        List<SkuInfo> ordered = new ArrayList<>();
        Collection<SkuInfo> notOrdered = new ArrayList<>();
        for (SkuInfo skuInfo : origin) {
            // Membership is tested on getSkuKey, the same key skuGuidOf feeds to the ordering, so
            // every element passed to the sort is comparable.
            if (order.contains(skuInfo.getSkuKey())) {
                ordered.add(skuInfo);
            } else {
                notOrdered.add(skuInfo);
            }
        }
        Collections.sort(ordered, skuInfoOrdering);
        ordered.addAll(notOrdered);
        return ordered;
    }

    /**
     * Used for log output, where a null info prints "NullMetadata" instead of failing.
     */
    public static String guidOfInfo(SkuInfo skuInfo) {
        return skuInfo != null ? skuInfo.getMetadata().getSkuGuid() : "NullMetadata";
    }

    /**
     * Same check as metadataFromInfo; used as a method reference in getSkuMetadataWithFilter.
     */
    public static SkuMetadata metadataOf(SkuInfo skuInfo) {
        return Preconditions2.checkNotNull(skuInfo).getMetadata();
    }

    /**
     * Same check as metadataFromInfo; used as a method reference in getSkuMetadatas.
     */
    public static SkuMetadata metadataOfInfo(SkuInfo skuInfo) {
        return Preconditions2.checkNotNull(skuInfo).getMetadata();
    }

    /**
     * Supplies the key the explicit ordering compares in sortSkuInfosByOrder.
     */
    public static String skuGuidOf(SkuInfo skuInfo) {
        return Preconditions2.checkNotNull(skuInfo).getSkuKey();
    }

    /**
     * Returns a new list in the input order, without the SKUs isHiddenInConsultation reports.
     */
    @NonNull
    public static List<SkuInfo> filterConsultationSkus(Iterable<SkuInfo> skuInfos) {
        List<SkuInfo> filteredList = new ArrayList<>();
        for (SkuInfo skuInfo : skuInfos) {
            if (isHiddenInConsultation(skuInfo.getMetadata())) {
                continue;
            }

            filteredList.add(skuInfo);
        }
        return filteredList;
    }

    /**
     * Consultation mode means SkuManager2 currently holds any SKUs; it is re-evaluated on each
     * call rather than cached.
     */
    public static boolean isInConsultationMode() {
        return SkuManager2.getInstance().hasSkus();
    }

    /**
     * Unlike getSkuInfoWithFilter, consultation filtering here goes through isSkuFilteredOut,
     * which compares item guids in the database with those SkuManager2 holds.
     */
    @NonNull
    @WorkerThread
    @Override
    public List<String> getSkuGuidsWithFilter(@NonNull SkuFilterSetting setting) {
        // Enforces the worker-thread contract before any database access.
        ThreadChecks.ensureNotOnUiThread();
        final SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(databaseProvider);
        List<String> guids = SkuQueryHelper.queryGuids(db, setting, cacheKey);
        final boolean needFilterSkuByItemForConsultation = isInConsultationMode();
        ConsultationModeUnit.logInfo(TAG, "[getSkuGuidsWithFilter] all skus in type " + setting.type + " is " + guids);
        ConsultationModeUnit.logInfo(TAG, "[getSkuGuidsWithFilter] setting support mode " + setting.skuSupportedMode
                + " white list " + setting.whiteList
                + " useOnlyWhiteListSkus " + setting.useOnlyWhiteListSkus
                + " needFilterSkuByItemForConsultation " + needFilterSkuByItemForConsultation
                + " skipProductMask " + skipProductMask);
        if (needFilterSkuByItemForConsultation) {
            guids = removeConsultationFiltered(guids);
        }
        // The guid variant of the mask filter needs the setting's type, which the SkuInfo variant
        // does not take.
        guids = skipProductMask ? guids : SkuProductMaskFilter.filterSkuGuidsByProductMask(db, guids, setting.type);
        ConsultationModeUnit.logInfo(TAG, "[getSkuGuidsWithFilter] filteredSkuGuids=" + guids);
        // setting.type doubles as the category whose order list drives the sort.
        return sortSkuGuids(guids, setting.type);
    }

    /**
     * Consultation filtering here uses isHiddenInConsultation on each SKU's metadata, then the
     * mask filter, then the category sort.
     */
    @NonNull
    @WorkerThread
    @Override
    public List<SkuInfo> getSkuInfoWithFilter(@NonNull SkuFilterSetting setting) {
        ThreadChecks.ensureNotOnUiThread();
        final SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(databaseProvider);
        List<SkuInfo> skuInfos = SkuQueryHelper.querySkuInfos(db, setting, cacheKey);
        ConsultationModeUnit.logInfo(TAG, "[getSkuInfoWithFilter] all skus in type " + setting.type + " is " + Collections2.transform(skuInfos, SkuManager::guidOfInfo));
        ConsultationModeUnit.logInfo(TAG, "[getSkuInfoWithFilter] setting = " + setting);
        skuInfos = isInConsultationMode() ? filterConsultationSkus(skuInfos) : skuInfos;
        skuInfos = skipProductMask ? skuInfos : SkuProductMaskFilter.filterSkuInfosByProductMask(db, skuInfos);
        ConsultationModeUnit.logInfo(TAG, "[getSkuInfoWithFilter] return skus with size " + skuInfos.size());
        ConsultationModeUnit.logInfo(TAG, "[getSkuInfoWithFilter] sort skus");
        return sortSkuInfos(skuInfos, setting.type);
    }

    /**
     * A direct existence check with no consultation or mask filtering.
     */
    @WorkerThread
    @Override
    public boolean isSkuInstalled(@NonNull String skuGuid, boolean allowDeleted) {
        ThreadChecks.ensureNotOnUiThread();
        final SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(databaseProvider);
        return SkuQueryHelper.hasSku(db, skuGuid, allowDeleted);
    }

    @WorkerThread
    @Override
    public boolean areSkusInstalled(@NonNull Collection<String> skuGuids, boolean allowDeleted) {
        ThreadChecks.ensureNotOnUiThread();
        final SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(databaseProvider);
        return SkuQueryHelper.hasAllSkus(db, skuGuids, allowDeleted);
    }

    /**
     * Uses the caller's database; the two special guids return their fixed metadata without
     * touching it.
     */
    @NonNull
    @WorkerThread
    @Override
    public SkuMetadata getSkuMetadataByGuid(SQLiteDatabase db, @NonNull String skuGuid, boolean allowDeleted) {
        ThreadChecks.ensureNotOnUiThread();
        if (TextUtils.equals("Perfect", skuGuid)) {
            return SkuManager2.perfectSkuMetadata;
        } else if (TextUtils.equals("NO_SKU_ID", skuGuid)) {
            return SkuManager2.noSkuMetadata;
        } else {
            return loadSkuInfoByGuid(db, skuGuid, allowDeleted).getMetadata();
        }
    }

    /**
     * Never matches deleted SKUs, since allowDeleted is fixed to false.
     */
    @NonNull
    @WorkerThread
    @Override
    public SkuInfo getSkuInfoByGuid(@NonNull String skuGuid) {
        ThreadChecks.ensureNotOnUiThread();
        return getSkuInfo(skuGuid, false);
    }

    /**
     * Returns a lazy view; getSkuInfosByType applies neither consultation nor mask filtering.
     */
    @NonNull
    @WorkerThread
    @Override
    public Collection<SkuMetadata> getSkuMetadataByType(@NonNull String subType, ItemSubType... itemSubTypes) {
        ThreadChecks.ensureNotOnUiThread();
        return Collections2.transform(getSkuInfosByType(subType, itemSubTypes), SkuManager::metadataFromInfo);
    }

    @NonNull
    @WorkerThread
    @Override
    public SkuMetadata getSkuMetadata(@NonNull String skuGuid, boolean allowDeleted) {
        ThreadChecks.ensureNotOnUiThread();
        return getSkuMetadataByGuid(YmkDatabase.getReadableDatabaseFor(databaseProvider), skuGuid, allowDeleted);
    }

    @NonNull
    @WorkerThread
    @Override
    public SkuInfo getSkuInfo(@NonNull String skuGuid, boolean allowDeleted) {
        ThreadChecks.ensureNotOnUiThread();
        return loadSkuInfoByGuid(YmkDatabase.getReadableDatabaseFor(databaseProvider), skuGuid, allowDeleted);
    }

    /**
     * Keeps the order querySkuInfosOrdered returns; no category sort is applied.
     */
    @NonNull
    @WorkerThread
    @Override
    public Collection<SkuInfo> getSkuInfosBySubType(Collection<String> skuGuids, String itemSubType, boolean includeSkuDS) {
        ThreadChecks.ensureNotOnUiThread();
        final SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(databaseProvider);
        List<SkuInfo> result = SkuQueryHelper.querySkuInfosOrdered(db, skuGuids, itemSubType, cacheKey, includeSkuDS);
        result = isInConsultationMode() ? filterConsultationSkus(result) : result;
        result = skipProductMask ? result : SkuProductMaskFilter.filterSkuInfosByProductMask(db, result);
        return result;
    }

    @NonNull
    @WorkerThread
    @Override
    public Collection<SkuInfo> getSkuInfos(Collection<String> skuGuids, boolean includeSkuDS) {
        ThreadChecks.ensureNotOnUiThread();
        final SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(databaseProvider);
        List<SkuInfo> result = SkuQueryHelper.querySkuInfosSorted(db, skuGuids, cacheKey, includeSkuDS);
        result = isInConsultationMode() ? filterConsultationSkus(result) : result;
        result = skipProductMask ? result : SkuProductMaskFilter.filterSkuInfosByProductMask(db, result);
        return result;
    }

    /**
     * The result is a lazy view over the filtered infos, so metadata is extracted on each access.
     */
    @NonNull
    @WorkerThread
    @Override
    public Collection<SkuMetadata> getSkuMetadatas(Collection<String> skuGuids, boolean includeSkuDS) {
        ThreadChecks.ensureNotOnUiThread();
        return Collections2.transform(getSkuInfos(skuGuids, includeSkuDS), SkuManager::metadataOfInfo);
    }

    /**
     * A lazy view over the filtered and sorted list from getSkuInfoWithFilter.
     */
    @NonNull
    @WorkerThread
    @Override
    public List<SkuMetadata> getSkuMetadataWithFilter(@NonNull SkuFilterSetting config) {
        ThreadChecks.ensureNotOnUiThread();
        return Lists.transform(getSkuInfoWithFilter(config), SkuManager::metadataOf);
    }

    /**
     * Vendors with a source customer id come first, one per code in first-seen order; vendors
     * without one follow, one per id. Example: SKUs with codes A, B, A and one SKU lacking a
     * customer id give [A, B, that SKU's vendor].
     */
    @NonNull
    @WorkerThread
    @Override
    public List<SkuSelection> getSkuVendors(@NonNull SkuFilterSetting filterSetting) {
        ThreadChecks.ensureNotOnUiThread();
        Collection<SkuMetadata> SkusWithoutCustomerId = new ArrayList<>();
        ConsultationModeUnit.logInfo(TAG, "[getSkuVendors] filter setting " + filterSetting);
        final List<SkuSelection> result = new ArrayList<>();
        for (final SkuMetadata skuMetadata : getSkuMetadataWithFilter(filterSetting)) {
            if (TextUtils.isEmpty(skuMetadata.getSourceCustomerId())) {
                SkusWithoutCustomerId.add(skuMetadata);
                continue;
            }
            SkuSelection skuVendor = new SkuSelection(skuMetadata);
            boolean bExist = false;
            // A linear scan over the vendors kept so far, so deduplication is quadratic in the
            // number of vendors.
            for (final SkuSelection each : result) {
                if (skuVendor.getCode().equals(each.getCode()))
                    bExist = true;
            }
            if (!bExist)
                result.add(skuVendor);
        }

        // show sku data with no source customer ID
        Collection<SkuSelection> skusWithoutCustomerIDVendors = new ArrayList<>();
        for (final SkuMetadata skuMetadata : SkusWithoutCustomerId) {
            SkuSelection skuVendor = new SkuSelection(skuMetadata);
            boolean bExist = false;
            for (final SkuSelection each : skusWithoutCustomerIDVendors) {
                if (skuVendor.getId() == each.getId())
                    bExist = true;
            }
            if (!bExist)
                skusWithoutCustomerIDVendors.add(skuVendor);
        }
        result.addAll(skusWithoutCustomerIDVendors);

        return result;
    }

    /**
     * Deduplication relies on the HashSet. Any Throwable during the query is logged and turns into
     * an empty list, so callers cannot tell a failure from no matches.
     */
    @Override
    @NonNull
    @WorkerThread
    public Collection<SkuSelection> getSkuVendorsWithFilter(@NonNull SkuFilterSetting filterSetting) {
        ThreadChecks.ensureNotOnUiThread();
        try {
            final SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(databaseProvider);
            List<Sku2> skus = SkuQueryHelper.queryRawSkus(db, filterSetting, cacheKey);
            Collection<SkuSelection> result = new HashSet<>();
            for (Sku2 sku : skus) {
                // Outside consultation mode every SKU is kept; inside it, isSkuFilteredOut
                // decides.
                if (!isInConsultationMode() || !isSkuFilteredOut(sku.getSkuGuid())) {
                    result.add(new SkuSelection(sku.vendor, sku.customerId, sku.sourceCustomerId, sku.sourceVendor));
                }
            }
            return result;
        } catch (Throwable e) {
            ConsultationModeUnit.logError(TAG, "getSkuVendors failed", e);
        }

        return Collections.emptyList();
    }

    /**
     * Returns SkuManager2.perfectSkuInfo both when the SKU is hidden in consultation mode and when
     * the lookup throws.
     */
    @NonNull
    @WorkerThread
    @Override
    public SkuInfo getSkuInfoByItemGuid(@NonNull String itemGuid, @NonNull Collection<String> boundSkuGuids) {
        ThreadChecks.ensureNotOnUiThread();
        try {
            final SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(databaseProvider);
            final SkuInfo skuInfo = SkuQueryHelper.getCheckedSkuInfo(db, itemGuid, boundSkuGuids, cacheKey);
            // The consultation check runs before the mask filter, so a hidden SKU is replaced
            // without being masked.
            return isInConsultationMode() && isHiddenInConsultation(skuInfo.getMetadata()) ? SkuManager2.perfectSkuInfo : skipProductMask ? skuInfo : SkuProductMaskFilter.filterSkuInfoByProductMask(db, skuInfo);
        } catch (Throwable e) {
            ConsultationModeUnit.logError(TAG, "getSkInfoByItemGUID " + itemGuid + " failed", e);
        }

        return SkuManager2.perfectSkuInfo;
    }

    /**
     * getSkuInfoByItemGuid already catches its own failures, so the catch here only covers
     * failures in the checks that follow.
     */
    @NonNull
    @WorkerThread
    @Override
    public SkuMetadata getSkuMetadataByItemGuid(@NonNull String itemGuid, @NonNull Collection<String> boundSkuGuids) {
        ThreadChecks.ensureNotOnUiThread();
        try {
            SkuInfo skuInfo = getSkuInfoByItemGuid(itemGuid, boundSkuGuids);
            return isInConsultationMode() && isHiddenInConsultation(skuInfo.getMetadata()) ? SkuManager2.perfectSkuMetadata : skuInfo.getMetadata();
        } catch (Throwable e) {
            ConsultationModeUnit.logError(TAG, "getSkuMetadataByItemGUID failed", e);
        }

        return SkuManager2.perfectSkuMetadata;
    }

    /**
     * The special guids are resolved before any query, so they resolve even when the database has
     * no such row.
     */
    @WorkerThread
    @NonNull
    public final SkuInfo loadSkuInfoByGuid(SQLiteDatabase db, @NonNull String skuGuid, boolean allowDeleted) {
        ConsultationModeUnit.logInfo(TAG, "getSkuInfoByGUID get sku with guid=" + skuGuid + ", ignoreDeletedFlag=" + allowDeleted);
        SkuInfo skuInfo;
        if (TextUtils.equals("Perfect", skuGuid)) {
            skuInfo = SkuManager2.perfectSkuInfo;
        } else if (TextUtils.equals("NO_SKU_ID", skuGuid)) {
            skuInfo = SkuManager2.noSkuInfo;
        } else {
            skuInfo = loadSkuInfo(db, skuGuid, allowDeleted);
        }
        return skuInfo;
    }

    /**
     * Null when no SKU list is found for the category; the sort methods then return their input
     * order.
     */
    @Nullable
    public final List<String> loadSortOrder(String category) {
        final SkuListResponse skuListResponse = SkuTreeHelper.getSkuList(dataSource, category, locale, cacheKey);
        return skuListResponse != null ? skuListResponse.getSkuGuids() : null;
    }

    /**
     * Any Throwable from the query or the filters is logged and replaced by
     * SkuManager2.perfectSkuInfo, so this never throws to its caller.
     */
    public final SkuInfo loadSkuInfo(SQLiteDatabase db, @NonNull String skuGuid, boolean allowDeleted) {
        try {
            final SkuInfo skuInfo = SkuQueryHelper.getSkuInfo(db, skuGuid, cacheKey, allowDeleted);

            AppLogger.debug(TAG, "getSkuInfoByGUIDWithDefaultPerfectSku get info success skuInfo.guid=" + skuInfo.getSkuKey() +
                    " begin filter");
            if (isInConsultationMode() && isHiddenInConsultation(skuInfo.getMetadata())) {
                AppLogger.debug(TAG, "getSkuInfoByGUIDWithDefaultPerfectSku failed since app in consultation mode");
                return SkuManager2.perfectSkuInfo;
            }
            return skipProductMask ? skuInfo : SkuProductMaskFilter.filterSkuInfoByProductMask(db, skuInfo);
        } catch (Throwable e) {
            AppLogger.error(TAG, "getSkuInfoByGUIDWithDefaultPerfectSku " + skuGuid + " failed", e);
        }

        return SkuManager2.perfectSkuInfo;
    }

    /**
     * A raw query: no consultation or product-mask filtering and no sorting.
     */
    public final Collection<SkuInfo> getSkuInfosByType(@NonNull String subType, ItemSubType... itemTypes) {
        ThreadChecks.ensureNotOnUiThread();
        final SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(databaseProvider);
        return SkuQueryHelper.querySkusByTypes(db, subType, cacheKey, itemTypes);
    }

    /**
     * True when SkuManager2 reports empty items, or when every guid SkuItemDao returns for this SKU
     * is among SkuManager2's items for it. Items {i1, i2} with DAO guids {i1} gives true; DAO
     * guids {i1, i3} gives false. An empty DAO result makes containsAll true.
     */
    public final boolean isSkuFilteredOut(String skuGuid) {
        // Preview-only SKUs are filtered out before the database is read.
        if (SkuManager2.getInstance().isPreviewOnly(skuGuid)) {
            return true;
        }

        final Collection<String> itemIds = SkuManager2.getInstance().getSkuItems(skuGuid);
        final Collection<String> filteredSkus = SkuItemDao.getItemGuidsBySkuGuid(YmkDatabase.getReadableDatabaseFor(databaseProvider),
                skuGuid, true,
                cacheKey);

        return itemIds.containsAll(filteredSkus);
    }

    /**
     * When no order list exists for the category, the input list itself is returned.
     */
    public final List<String> sortSkuGuids(List<String> skuGuids, String category) {
        List<String> sorted = skuGuids;
        final List<String> orderingList = loadSortOrder(category);
        if (orderingList != null) {
            ConsultationModeUnit.logInfo(TAG, "sortSkuGuidsByTree ordering list=" + orderingList);
            sorted = sortGuidsByOrder(sorted, orderingList);
        }

        return sorted;
    }

    /**
     * When no order list exists for the category, the input list itself is returned.
     */
    public final List<SkuInfo> sortSkuInfos(List<SkuInfo> skuInfos, String category) {
        List<SkuInfo> sorted = skuInfos;
        final List<String> orderingList = loadSortOrder(category);
        if (orderingList != null) {
            sorted = sortSkuInfosByOrder(skuInfos, orderingList);
        }

        return sorted;
    }

    /**
     * Keeps the input order and builds a new list; each guid costs one database read in
     * isSkuFilteredOut.
     */
    public final List<String> removeConsultationFiltered(Iterable<String> skus) {
        List<String> result = Lists.newArrayList();
        for (String skuGuid : skus) {
            if (isSkuFilteredOut(skuGuid)) continue;
            result.add(skuGuid);
        }

        return result;
    }
}
