/*
 * Applies product-mask rules stored in SQLite to SKUs, either dropping whole SKUs or trimming
 * their items. The SKU filters return their input unchanged when SkuManager2.debugBuild is set,
 * and otherwise assert a background thread. They then look up masked SKU guids and their
 * ProductMaskDetail rows through the two DAOs. A masked SKU with no detail rows is blocked
 * outright, while one with rows keeps only the items and sub-items whose guids appear in those
 * rows. When SkuManager2.SkuIdLists holds two non-empty lists, a second pass keeps only SKUs in
 * the first list, trimmed to items in the second.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.jsonwebtoken.lang.Collections;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import checks.Preconditions2;

import app.productdb.ProductMaskDetail;
import app.productdb.ProductMaskDetailDao;
import app.productdb.ProductMaskListDao;

import app.threading.ThreadChecks;

import app.util.CollectionUtils;

public final class SkuProductMaskFilter {

    /**
     * A null or empty detail list, as CollectionUtils.isEmpty judges it, means the SKU is blocked.
     * Debug builds never block, so every caller keeps the SKU there.
     */
    public static boolean shouldBlockWholeSku(final Collection<ProductMaskDetail> specifiedDetails) {
        if (SkuManager2.debugBuild) {
            return false;
        }

        // No mask details means the whole SKU is blocked.
        return CollectionUtils.isEmpty(specifiedDetails);
    }

    /**
     * Drops from xosList the guids that filterUnmaskedSkuGuids returns for featureType and keeps
     * the rest in order. For example, mask-list entries A and B of that type, with detail rows
     * only for B, give [A] to remove, so [A, B, C] becomes [B, C].
     */
    @NonNull
    @WorkerThread
    public static List<String> filterSkuGuidsByProductMask(final SQLiteDatabase db,
                                                           final List<String> xosList,
                                                           final String featureType) {
        if(SkuManager2.debugBuild) {
            return xosList;
        }

        // The check runs after the debug return, so in debug builds these filters may be called
        // from any thread.
        ThreadChecks.assertBackgroundThread();

        final List<String> skuGuidsToBeFiltered = filterUnmaskedSkuGuids(db, featureType);
        ConsultationModeUnit.logInfo("SkuManager","filterSkuByProductMask toBeFiltered=" + skuGuidsToBeFiltered);

        return Lists.newArrayList(Iterables.filter(xosList, Predicates.not(Predicates.in(skuGuidsToBeFiltered))));
    }

    /**
     * One SKU has three outcomes. Masked with no detail rows returns SkuManager2.perfectSkuInfo;
     * masked with rows returns a copy trimmed to those rows; unmasked returns the input. In the
     * last two cases, a mask config then passes the result through keepAllowedSkuItems.
     */
    @NonNull
    @WorkerThread
    public static SkuInfo filterSkuInfoByProductMask(final SQLiteDatabase db,
                                                     final SkuInfo skuInfo) {
        if(SkuManager2.debugBuild) {
            return skuInfo;
        }

        ThreadChecks.assertBackgroundThread();

        String retrievedSkuKey = skuInfo.getSkuKey();

        if (isSkuMasked(db, retrievedSkuKey)) {
            List<ProductMaskDetail> details = ProductMaskDetailDao.INSTANCE.queryByProductGuid(db, retrievedSkuKey);
            if (shouldBlockWholeSku(details)) {
                ConsultationModeUnit.logInfo("SkuManager", "filterSkuInfoByProductMask guid=" + retrievedSkuKey + " return perfect sku by block whole sku");
                return SkuManager2.perfectSkuInfo;
            }
            ConsultationModeUnit.logInfo("SkuManager", "filterSkuInfoByProductMask guid=" + retrievedSkuKey + " return partial sku items");

            boolean hasMaskConfig = hasMaskConfig();
            SkuInfo filteredSkuInfo = filterSkuInfoByMask(skuInfo, details);
            if (hasMaskConfig) {
                // keepAllowedSkuItems returns SkuManager2.perfectSkuInfo for a SKU outside the
                // first list, so with a mask config even a SKU that the product mask allowed can
                // be replaced.
                return keepAllowedSkuItems(filteredSkuInfo);
            } else {
                return filteredSkuInfo;
            }
        } else {
            ConsultationModeUnit.logInfo("SkuManager", "filterSkuInfoByProductMask guid=" + retrievedSkuKey + " return whole sku");
            if (hasMaskConfig()) {
                return keepAllowedSkuItems(skuInfo);
            } else {
                return skuInfo;
            }
        }
    }

    /**
     * Batch version: one query finds which inputs are masked and one fetches all their details,
     * grouped by buildSkuCollectionMap, instead of a lookup per SKU. Unlike the single-SKU method,
     * blocked SKUs are dropped from the list rather than replaced by perfectSkuInfo.
     */
    @NonNull
    @WorkerThread
    public static List<SkuInfo> filterSkuInfosByProductMask(final SQLiteDatabase db,
                                                            final List<SkuInfo> skuInfoList) {
        if(SkuManager2.debugBuild) {
            return skuInfoList;
        }

        ThreadChecks.assertBackgroundThread();

        final Iterable<String> retrievedSkuKeySet = Collections2.transform(skuInfoList, SkuProductMaskFilter::getSkuGuid);
        final List<String> retrievedMaskedSkuGuids = queryMaskedSkuGuids(db, retrievedSkuKeySet);
        ConsultationModeUnit.logInfo("SkuManager","filterSkuInfosByProductMask maskedSkuGuids=" + retrievedMaskedSkuGuids);
        Map<String, Collection<ProductMaskDetail>> productSkuGuidDetailsHashTable = buildSkuCollectionMap(db, retrievedMaskedSkuGuids);

        List<SkuInfo> toBeSkuInfoList = Lists.newArrayList();
        for (final SkuInfo skuInfo : skuInfoList) {
            if (retrievedMaskedSkuGuids.contains(skuInfo.getSkuKey())) {
                // A masked SKU with no detail rows has no map entry, so details is null here and
                // shouldBlockWholeSku decides through CollectionUtils.isEmpty. checkNotNull is
                // reached only after that method has said not to block.
                Collection<ProductMaskDetail> details = productSkuGuidDetailsHashTable.get(skuInfo.getSkuKey());
                if (!shouldBlockWholeSku(details)) {
                    SkuInfo filteredSkuInfo = filterSkuInfoByMask(skuInfo, Preconditions2.checkNotNull(details));
                    toBeSkuInfoList.add(filteredSkuInfo);
                } else {
                    ConsultationModeUnit.logInfo("SkuManager", "blockWholeSku guid=" + skuInfo.getSkuKey());
                }
            } else {
                toBeSkuInfoList.add(skuInfo);
            }
        }

        // This second pass runs only when both id lists are set. Only SKUs in the first list
        // survive, each cut to the items whose guid is in the second list, using details built in
        // memory rather than read from the database. For example, with first [s1] and second [i2],
        // an s1 with items [i1, i2] keeps only i2 and s2 is dropped; an s1 without i2 is blocked.
        if (hasMaskConfig()) {
            List<String> firstList = SkuManager2.SkuIdLists.getFirstList();
            List<String> secondList = SkuManager2.SkuIdLists.getSecondList();
            List<SkuInfo> filteredSkuInfoList = Lists.newArrayList();
            for (final SkuInfo skuInfo : toBeSkuInfoList) {
                if (firstList.contains(skuInfo.getSkuKey())) {
                    SkuMetadata metadata = skuInfo.getMetadata();
                    List<SkuMetadata.SkuItem> skuItems = metadata.getAvailableItems();
                    Collection<ProductMaskDetail> details = Lists.newArrayList();
                    for (SkuMetadata.SkuItem skuItem : skuItems) {
                        if (secondList.contains(skuItem.getItemGuid())) {
                            ProductMaskDetail detail = ProductMaskDetail
                                    .builder()
                                    .skuGuid(metadata.getSkuGuid())
                                    .productGuid(skuItem.getItemGuid())
                                    .lastModified(metadata.getLastModified())
                                    .featureType(metadata.getType())
                                    .build();
                            details.add(detail);
                        }
                    }

                    if (!shouldBlockWholeSku(details)) {
                        SkuInfo filteredSkuInfo = filterSkuInfoByMask(skuInfo, details);
                        filteredSkuInfoList.add(filteredSkuInfo);
                    } else {
                        ConsultationModeUnit.logInfo("SkuManager", "blockWholeSku guid=" + skuInfo.getSkuKey());
                    }
                }
            }
            return filteredSkuInfoList;
        } else {
            return toBeSkuInfoList;
        }
    }

    /**
     * Single-SKU form of that second pass. The result starts as SkuManager2.perfectSkuInfo and
     * stays so when the SKU is outside the first list or none of its items are in the second.
     */
    public static SkuInfo keepAllowedSkuItems(SkuInfo skuInfo) {
        SkuInfo filteredSkuInfo = SkuManager2.perfectSkuInfo;
        List<String> firstList = SkuManager2.SkuIdLists.getFirstList();
        List<String> secondList = SkuManager2.SkuIdLists.getSecondList();
        if (firstList.contains(skuInfo.getSkuKey())) {
            SkuMetadata metadata = skuInfo.getMetadata();
            List<SkuMetadata.SkuItem> skuItems = metadata.getAvailableItems();
            Collection<ProductMaskDetail> details = Lists.newArrayList();
            for (SkuMetadata.SkuItem skuItem : skuItems) {
                if (secondList.contains(skuItem.getItemGuid())) {
                    ProductMaskDetail detail = ProductMaskDetail
                            .builder()
                            .skuGuid(metadata.getSkuGuid())
                            .productGuid(skuItem.getItemGuid())
                            .lastModified(metadata.getLastModified())
                            .featureType(metadata.getType())
                            .build();
                    details.add(detail);
                }
            }

            if (!shouldBlockWholeSku(details)) {
                filteredSkuInfo = filterSkuInfoByMask(skuInfo, details);
            } else {
                ConsultationModeUnit.logInfo("SkuManager", "blockWholeSku guid=" + skuInfo.getSkuKey());
            }
        }
        return filteredSkuInfo;
    }

    /**
     * Groups detail rows by their sku guid. Guids with no rows get no key, so callers get null
     * from get for them.
     */
    @NonNull
    public static Map<String, Collection<ProductMaskDetail>> buildSkuCollectionMap(
            @NonNull SQLiteDatabase db,
            @NonNull Iterable<String> skuGuids) {
        List<ProductMaskDetail> details = ProductMaskDetailDao.INSTANCE.queryByProductGuids(db, skuGuids);
        Map<String, Collection<ProductMaskDetail>> detailMap = Maps.newHashMap();
        Collection<ProductMaskDetail> collection;

        for(ProductMaskDetail pmd: details) {
            String skuGuid = pmd.getSkuGuid();

            if(detailMap.containsKey(skuGuid)) {
                collection = Preconditions2.checkNotNull(detailMap.get(skuGuid));
            }
            else {
                collection = Lists.newArrayList();
            }

            collection.add(pmd);
            detailMap.put(skuGuid, collection);
        }

        return detailMap;
    }

    /**
     * List all unmasked SKU GUIDs
     *
     * @param db Input database connection
     * @param featureType SKU feature type
     * @return Unmasked SKU GUIDs
     */
    @NonNull
    public static List<String> filterUnmaskedSkuGuids(SQLiteDatabase db, final String featureType) {
        final List<String> mSkuGuids = queryProductGuids(db, featureType);

        // Filter out GUIDs that have product mask details
        final List<String> needToBeFilteredOut = queryMaskedSkuItemGuids(db, mSkuGuids);
        // What remains are the mask-list entries of featureType that have no detail rows, which
        // are the whole-SKU blocks; for example, entries [A, B] with details only for B give [A].
        final List<String> unmaskedList = Lists.newArrayList(Iterables.filter(mSkuGuids, Predicates.not(Predicates.in(needToBeFilteredOut))));
        return unmaskedList;
    }

    /**
     * True when the mask list has a row for this guid, whether or not that guid has detail rows.
     */
    public static boolean isSkuMasked(@NonNull SQLiteDatabase db,
                                      @NonNull String skuGuid) {
        return ProductMaskListDao.INSTANCE.queryProductGuidByGuid(db, skuGuid).isPresent();
    }

    public static String getSkuGuid(SkuInfo info) {
        return Preconditions2.checkNotNull(info).getSkuKey();
    }

    public static String getProductGuid(ProductMaskDetail detail) {
        return Preconditions2.checkNotNull(detail).getProductGuid();
    }

    /**
     * Used as an Iterables.filter predicate; an item stays only when its guid is among the allowed
     * product guids.
     */
    public static boolean isMetadataItemAllowed(Collection<String> productGuids, SkuMetadata.SkuItem skuItem) {
        final String itemGuid = Preconditions2.checkNotNull(skuItem).getItemGuid();
        return productGuids.contains(itemGuid);
    }

    public static boolean isMetadataPartAllowed(Collection<String> productGuids, SkuMetadata.SubItem2 subItem2) {
        final String subItemGuid = Preconditions2.checkNotNull(subItem2).getSubItemGuid();
        return productGuids.contains(subItemGuid);
    }

    /**
     * Returns a new SkuMetadata in which every copied field is unchanged except items and
     * sub-items. Each of those is kept only when its guid is among the details' product guids, and
     * the input is not modified. productGuids is a lazy Guava view, so each contains check walks
     * the details again. A sub-item survives only if its own guid is listed, not its parent
     * item's.
     */
    @NonNull
    public static SkuMetadata filterMetadataByMask(@NonNull SkuMetadata metadata,
                                                   @NonNull Collection<ProductMaskDetail> productMaskDetails) {
        final Collection<String> productGuids = Collections2.transform(productMaskDetails, SkuProductMaskFilter::getProductGuid);
        final List<SkuMetadata.SkuItem> maskedAvailableItem = Lists.newArrayList(Iterables.filter(metadata.getAvailableItems(), skuItem -> isMetadataItemAllowed(productGuids, skuItem)));
        final List<SkuMetadata.SubItem2> maskedSubItem2 = Lists.newArrayList(Iterables.filter(metadata.getSubItems(), subItem2 -> isMetadataPartAllowed(productGuids, subItem2)));

        SkuMetadata newMetadata = SkuMetadata
                .newBuilder(metadata.getSkuGuid())
                .setSkuId(metadata.getSkuId())
                .setSkuLongName(metadata.getSkuLongName())
                .setSkuName(metadata.getSkuName())
                .setCustomerId(metadata.getCustomerId())
                .setDefault(metadata.isDefault())
                .setDeleted(metadata.isDeleted())
                .setEndDate(metadata.getEndDate())
                .setExtraInfo(metadata.getExtraInfo())
                .setHide(metadata.isHide())
                .setInfo(metadata.getInfo())
                .setItems(maskedAvailableItem)
                .setLastModified(metadata.getLastModified())
                .setSourceCustomerId(metadata.getSourceCustomerId())
                .setSourceType(metadata.getSourceType())
                .setSourceVendor(metadata.getSourceVendor())
                .setStartDate(metadata.getStartDate())
                .setStatusCode(metadata.getStatusCode())
                .setSubItems(maskedSubItem2)
                .setSubType(metadata.getSubType())
                .setType(metadata.getType())
                .setVendor(metadata.getEffectiveVendor())
                .build();
        return newMetadata;
    }

    /**
     * Only the metadata is replaced; sku data, UI info and id are passed to the new SkuInfo as
     * they are.
     */
    @NonNull
    public static SkuInfo filterSkuInfoByMask(@NonNull SkuInfo skuInfo,
                                              @NonNull Collection<ProductMaskDetail> productMaskDetails) {
        if(SkuManager2.debugBuild) {
            return skuInfo;
        }

        SkuMetadata filteredMetadata = filterMetadataByMask(skuInfo.getMetadata(), productMaskDetails);
        return new SkuInfo(
                filteredMetadata,
                skuInfo.getSkuData(),
                skuInfo.getUiInfo(),
                skuInfo.getSkuId());
    }

    @NonNull
    public static List<String> queryMaskedSkuItemGuids(@NonNull SQLiteDatabase db,
                                                       @NonNull Iterable<String> productGuids) {
        return ProductMaskDetailDao.INSTANCE.queryHasMaskDetailProductGuids(db, productGuids);
    }

    @NonNull
    public static List<String> queryMaskedSkuGuids(@NonNull SQLiteDatabase db,
                                                   @NonNull Iterable<String> productGuids) {
        return ProductMaskListDao.INSTANCE.queryProductGuidsByGuids(db, productGuids);
    }

    @NonNull
    public static List<String> queryProductGuids(@NonNull SQLiteDatabase db,
                                                 String featureType) {
        return ProductMaskListDao.INSTANCE.queryProductGuidsByFeatureType(db, featureType);
    }

    /**
     * Both lists must be non-empty. With only one set, the filters that check this skip the second
     * pass and do not call keepAllowedSkuItems.
     */
    public static boolean hasMaskConfig() {
        boolean result = !Collections.isEmpty(SkuManager2.SkuIdLists.getFirstList())
                && !Collections.isEmpty(SkuManager2.SkuIdLists.getSecondList());
        return result;
    }
}
