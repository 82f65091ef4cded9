/*
 * Keeps an in-memory snapshot of in-place makeup collections: the shop items, their purchase
 * payloads and the metadata for each item. The snapshot lives in three static collections guarded
 * by one lock, and lookups that miss it fall back to IapCategoryPromotionHelper. fetchCollectionV2
 * refreshes the stored collection JSON from the network when that cache has expired.
 * buildSyncPipeline then parses the stored JSON, fetches metadata for every sub-item and swaps the
 * new snapshot in. Clearing and refilling happen in one locked step, so readers that take the lock
 * never see a half-filled snapshot.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.shop.ShopItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.Log;

import app.content.CacheConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import json.GsonHelper;

import app.response.PurchaseListResponse;
import app.response.ShopItemListResponse;

import rx.ListenableFutures;

import app.store.IapCategoryPromotionHelper;

import app.cache.strategies.MakeupItemMetadataCacheStrategy;

import app.util.CollectionUtils;

import io.reactivex.ObservableSource;
import io.reactivex.Single;

public final class InplaceHelper
{
    /**
     * Maps an item GUID to its metadata. It is filled only by storeResults after a sync succeeds,
     * and it is emptied when a sync fails or the stored collection cache is stale.
     */
    private static final Map<String, MakeupItemMetadata>      metadataCache = new ConcurrentHashMap<>();
    /**
     * Payloads parsed from the stored metadata JSON; each one names a collection GUID and lists
     * its sub-items.
     */
    private static final Collection<IAPWebStoreHelper.Payload>  payloads      = new CopyOnWriteArrayList<>();
    /**
     * The GUIDs of these shop items decide which payloads count as listed collections.
     */
    private static final Collection<ShopItem>                 shopItems     = new CopyOnWriteArrayList<>();

    /**
     * Held around every clear-and-refill and by most lookups, so a reader never sees one
     * collection refreshed while another is not.
     */
    private static final Object lock = new Object();

    @NonNull public static IAPListingHelper.PayloadBundle mergeDownloads()
    {
        final IAPListingHelper.PayloadBundle inplace = collectDownloads();
        final IAPListingHelper.PayloadBundle promotion = IapCategoryPromotionHelper.getPromotionData();
        // Payloads are ordered in-place first, then promotion; in the metadata map a promotion
        // entry replaces an in-place entry with the same GUID because it is put last.
        final Collection<IAPWebStoreHelper.Payload> payloadCollection = Lists.newArrayList(inplace.payloads);
        payloadCollection.addAll(promotion.payloads);
        final Map<String, MakeupItemMetadata> metadataMap = inplace.metadataMap;
        metadataMap.putAll(promotion.metadataMap);
        return new IAPListingHelper.PayloadBundle(payloadCollection, metadataMap);
    }

    @NonNull public static IAPListingHelper.PayloadBundle collectDownloads()
    {
        synchronized (lock) {
            // Collects the IDs of the current shop items; List.contains on this list is linear,
            // which is fine for small catalogs.
            Collection<String> validCollectionIds = new ArrayList<>();
            for (ShopItem item : shopItems) {
                validCollectionIds.add(item.getGuid());
            }
            // Collections2.filter returns a live view over payloads, so the predicate runs each
            // time the bundle is iterated, against the ID list captured here; null payloads never
            // pass.
            Collection<IAPWebStoreHelper.Payload> foundPayloads = Collections2.filter(payloads, payload -> isInCollection(validCollectionIds, payload));
            return new IAPListingHelper.PayloadBundle(foundPayloads, metadataCache);
        }
    }

    @NonNull
    public static MakeupItemMetadata getMetadata(@NonNull String id) {
        MakeupItemMetadata item = findMetadata(id);
        // EMPTY is a sentinel compared by identity. Only a local miss asks the promotion helper,
        // so local metadata wins for a GUID known to both.
        if (item == MakeupItemMetadata.EMPTY) {
            return IapCategoryPromotionHelper.getMetadata(id);
        } else {
            return item;
        }
    }

    @NonNull
    private static MakeupItemMetadata findMetadata(@NonNull String id)
    {
        synchronized (lock) {
            MakeupItemMetadata response = metadataCache.get(id);
            return response != null ? response : MakeupItemMetadata.EMPTY;
        }
    }

    @NonNull
    public static IAPListingHelper.CollectionEntry getDownloadState(@NonNull String id)
    {
        IAPListingHelper.CollectionEntry p = findDownloadState(id);
        // Same sentinel pattern as getMetadata: the promotion helper answers only when no local
        // payload matches.
        if (p == IAPListingHelper.CollectionEntry.EMPTY) {
            return IapCategoryPromotionHelper.getCollectionInfo(id);
        } else {
            return p;
        }
    }

    @NonNull
    private static IAPListingHelper.CollectionEntry findDownloadState(@NonNull String id)
    {
        synchronized (lock) {
            // The first payload whose collection GUID matches wins; TextUtils.equals treats two
            // nulls as equal and one null as unequal.
            for (IAPWebStoreHelper.Payload payload : payloads) {
                if (payload != null && TextUtils.equals(id, payload.collectionGUID)) {
                    Map<String, MakeupItemMetadata> installedItems = new HashMap<>();
                    // Only sub-items whose metadata is cached go into the entry, so a collection
                    // with 5 sub-items and 3 cached entries yields a 3-entry map.
                    for (IAPWebStoreHelper.SubItemInfo item : payload.subItems) {
                        if (metadataCache.containsKey(item.guid)) {
                            installedItems.put(item.guid, Objects.requireNonNull(metadataCache.get(item.guid)));
                        }
                    }
                    return new IAPListingHelper.CollectionEntry(payload, true, installedItems);
                }
            }
            return IAPListingHelper.CollectionEntry.EMPTY;
        }
    }

    @NonNull
    public static Collection<IAPListingHelper.CollectionEntry> getDownloadsByPlace(@NonNull ShopItem.PromotionPlace place)
    {
        synchronized (lock) {
            Collection<String> validCollectionIds = new ArrayList<>();
            for (ShopItem item : shopItems) {
                // The promotion place is matched by exact string comparison with the item's place
                // value.
                if (TextUtils.equals(place.getValue(), item.getPromotionPlace())) {
                    validCollectionIds.add(item.getGuid());
                }
            }
            Collection<IAPWebStoreHelper.Payload> foundPayloads = Collections2.filter(payloads, payload -> isInCollectionPayload(validCollectionIds, payload));
            // transform is also a lazy view: buildDownload runs each time the result is iterated
            // and sees the metadata cached at that moment.
            return Collections2.transform(foundPayloads, payload -> buildDownload(payload));
        }
    }

    /**
     * Builds the same kind of entry as findDownloadState: only sub-items with cached metadata are
     * included, and a null payload yields an entry with an empty map.
     */
    private static IAPListingHelper.CollectionEntry buildDownload(IAPWebStoreHelper.Payload p)
    {
        Map<String, MakeupItemMetadata> metadataInPayload = new HashMap<>();
        if (p != null) {
            for (IAPWebStoreHelper.SubItemInfo item : p.subItems) {
                MakeupItemMetadata itemMetadata = metadataCache.get(item.guid);
                if (itemMetadata != null) {
                    metadataInPayload.put(item.guid, itemMetadata);
                }
            }
        }
        return new IAPListingHelper.CollectionEntry(p, true, metadataInPayload);
    }

    /**
     * False for a null payload; otherwise true only when the payload's collection GUID appears in
     * the ID list.
     */
    private static boolean isInCollection(Collection<String> validCollectionIds, IAPWebStoreHelper.Payload p)
    {
        return p != null && validCollectionIds.contains(p.collectionGUID);
    }

    private static boolean isInCollectionPayload(Collection<String> validCollectionIds, IAPWebStoreHelper.Payload p)
    {
        return p != null && validCollectionIds.contains(p.collectionGUID);
    }

    public static io.reactivex.Completable syncAll()
    {
        // Builds for the China store skip the in-place sync entirely and complete at once.
        if (StoreProvider.CURRENT.isChina()) {
            return io.reactivex.Completable.complete();
        }
        // andThen subscribes the local rebuild only after the network step completes. If
        // fetchCollectionV2 errors, the rebuild never runs and the error reaches the caller.
        return fetchCollectionV2()
                .andThen(syncCompletable(true, -1L));
    }

    /** The collection metadata cache is expired or empty: only syncAll (the network) fills it. */
    public static boolean needsSync() {
        final CacheConfig config = CacheConfig.inplaceMakeupCollectionMetadata;
        // This is the same test syncIfNeeded uses to choose between rebuilding the snapshot and
        // clearing it.
        return config.isExpired() || TextUtils.isEmpty(config.getCacheKey());
    }

    public static io.reactivex.Completable syncIfNeeded()
    {
        if (StoreProvider.CURRENT.isChina()) {
            return io.reactivex.Completable.complete();
        }

        final CacheConfig config = CacheConfig.inplaceMakeupCollectionMetadata;
        // If the stored JSON is fresh and non-empty, the snapshot is rebuilt from it on the IO
        // scheduler without any network call. Otherwise the snapshot is cleared and nothing is
        // fetched, leaving syncAll as the path that refills it.
        if (!config.isExpired() && !TextUtils.isEmpty(config.getCacheKey())) {
            return syncCompletable(true, -1L).subscribeOn(io.reactivex.schedulers.Schedulers.io());
        } else {
            synchronized (lock) { clearCaches(); }
            return io.reactivex.Completable.complete();
        }
    }

    public static io.reactivex.Completable syncAndNotify() {
        // mergeArray subscribes both at once and completes when both have completed; an error from
        // either one terminates the result.
        return io.reactivex.Completable.mergeArray(syncIfNeeded(), IapCategoryPromotionHelper.loadPromotion());
    }

    public static io.reactivex.Completable syncEverything() {
        // Runs the network refresh and the loading of every promotion in parallel.
        return io.reactivex.Completable.mergeArray(syncAll(), IapCategoryPromotionHelper.loadAllPromotions());
    }

    public static io.reactivex.Completable syncCompletable(boolean downloadMetadata, long categoryId)
    {
        // With downloadMetadata true, the full rebuild and the default category load (-1) run in
        // parallel and categoryId is ignored. With false and categoryId 5, only category 5 loads.
        // With false and -1, only the rebuild runs.
        if (downloadMetadata) {
            return io.reactivex.Completable.mergeArray(buildSyncPipeline(), IapCategoryPromotionHelper.loadCategory(-1L));
        } else if (categoryId != -1L){
            return IapCategoryPromotionHelper.loadCategory(categoryId);
        } else {
            return buildSyncPipeline();
        }
    }

    private static io.reactivex.Completable buildSyncPipeline()
    {
        // Each stage's results collect in these local lists, so the shared caches stay untouched
        // until every stage has succeeded.
        final List<IAPWebStoreHelper.Payload> resultPayloads = new CopyOnWriteArrayList<>();
        final List<ShopItem> resultItems = new CopyOnWriteArrayList<>();
        // Runs shop items, then payloads, then metadata, in sequence. Any failure, such as
        // unreadable JSON, an empty metadata result or a version that is too low, clears the
        // snapshot and is then swallowed by onErrorComplete, so subscribers see normal completion.
        return fetchShopItems()
                .doOnSuccess(resultItems::addAll)
                .flatMap(ignored -> fetchPayloads())
                .doOnSuccess(resultPayloads::addAll)
                .flatMap(InplaceHelper::fetchMetadataMap)
                .doOnSuccess(metadata -> {
                    // Clearing and then storing in one locked step replaces the previous snapshot
                    // instead of appending to it.
                    synchronized (lock) {
                        clearCaches();
                        storeResults(resultPayloads, resultItems, metadata);
                    }
                })
                .doOnError(ex -> {
                    synchronized (lock) {
                        clearCaches();
                    }
                })
                .ignoreElement()
                .onErrorComplete();
    }

    private static Single<List<ShopItem>> fetchShopItems()
    {
        // The collection JSON is read lazily when the Single is subscribed; in RxJava 2 a null
        // from the callable becomes a NullPointerException, which takes the error branch.
        return Single.fromCallable(CacheConfig.inplaceMakeupCollection::getCacheKey)
                .map(InplaceHelper::parseJsonList);
    }

    private static List<ShopItem> parseJsonList(String json) throws Exception
    {
        return new ShopItemListResponse(json).getItems();
    }

    private static Single<List<IAPWebStoreHelper.Payload>> fetchPayloads() {
        return Single.fromCallable(CacheConfig.inplaceMakeupCollectionMetadata::getCacheKey)
                .map(InplaceHelper::parsePayloads);
    }

    private static List<IAPWebStoreHelper.Payload> parsePayloads(String json) {
        List<IAPWebStoreHelper.Payload> results = new ArrayList<>();
        com.google.gson.reflect.TypeToken<List<PurchaseListResponse>> type = new com.google.gson.reflect.TypeToken<List<PurchaseListResponse>>() {};
        // Gson returns null for empty input, which makes the loop below throw, so that case also
        // ends in the pipeline's error branch.
        List<PurchaseListResponse> raw = GsonHelper.GSON.fromJson(json, type.getType());
        // Flattens every purchase of every response into one payload list, keeping their order.
        for (PurchaseListResponse r : raw) {
            List<PurchaseListResponse.Purchase2> purchases = r.getPurchases();
            for (PurchaseListResponse.Purchase2 purchase : purchases) {
                results.add(purchase.payload);
            }
        }
        return results;
    }

    /**
     * Fetches metadata for the distinct sub-item GUIDs in chunks of 30, flattens the chunk lists
     * into one, validates it and keys it by GUID. flatMap may interleave chunks, so item order is
     * not fixed. For example, 65 distinct GUIDs produce three requests of 30, 30 and 5.
     */
    public static Single<Map<String, MakeupItemMetadata>> fetchMetadataMap(List<IAPWebStoreHelper.Payload> data)
    {
        // Copies the input when the Single is subscribed, so later changes to the caller's list do
        // not affect this fetch.
        return Single.fromCallable(() -> new ArrayList<>(data))
                .flattenAsObservable(InplaceHelper::partitionGuids)
                .flatMap(InplaceHelper::fetchMetadata)
                .flatMapIterable(items -> items)
                .toList()
                .doOnSuccess(InplaceHelper::validateResponse)
                .map(InplaceHelper::indexByGuid);
    }

    private static Iterable<List<String>> partitionGuids(ArrayList<IAPWebStoreHelper.Payload> d) throws Exception
    {
        List<IAPWebStoreHelper.SubItemInfo> lists = new ArrayList<>();
        List<String> result = new ArrayList<>();
        for (IAPWebStoreHelper.Payload p : d) {
            lists.addAll(p.subItems);
        }
        for (IAPWebStoreHelper.SubItemInfo i : lists) {
            // Deduplication keeps the order in which GUIDs are first seen; List.contains makes it
            // quadratic in the number of sub-items.
            if (!result.contains(i.guid)) {
                result.add(i.guid);
            }
        }
        // Splits the list into consecutive sublists of up to 30. If there are no payloads or no
        // sub-items, there are zero chunks and an empty result, which validateResponse rejects
        // with TemplateNotFoundException.
        return Lists.partition(result, 30);
    }

    private static ObservableSource<List<MakeupItemMetadata>> fetchMetadata(List<String> guids) throws Exception {
        // Reads cached metadata first; on any error it falls back to the Single from the fallback
        // builder for the same GUIDs.
        return ListenableFutures.fromListenable(new MakeupItemMetadataCacheStrategy(guids).getCached(), CallingThread.ANY)
                .onErrorResumeNext(new Factory.MetadataFallbackBuilder(guids, false, true).build())
                .toObservable();
    }

    private static void validateResponse(List<MakeupItemMetadata> modelList) throws Exception {
        if (CollectionUtils.isEmpty(modelList)) {
            throw new YMKNetworkAPI.TemplateNotFoundException("Makeup Collection look response size is zero");
        }

        for (MakeupItemMetadata look : modelList) {
            // A single item with status 2 fails the whole batch, not only that item.
            if (2 == look.getStatus()) {
                throw new YMKNetworkAPI.TemplateVersionTooLowException();
            }
        }
    }

    private static Map<String, MakeupItemMetadata> indexByGuid(List<MakeupItemMetadata> modelList) throws Exception
    {
        Map<String, MakeupItemMetadata> output = new HashMap<>();
        for (MakeupItemMetadata value : modelList) {
            // If a GUID appears twice, the later item replaces the earlier one.
            output.put(value.getGuid(), value);
        }
        return output;
    }

    public static io.reactivex.Completable fetchCollectionV2() {
        // Runs only when the stored metadata cache has expired; otherwise it completes without any
        // network call.
        if (CacheConfig.inplaceMakeupCollectionMetadata.isExpired()) {
            // Each call gets a fresh holder, so concurrent refreshes do not share keys.
            final InplaceParams inplaceParams = new InplaceParams();
            // Forces the shop list from the network. Its JSON becomes the primary key, its item
            // GUIDs are requested in pages of 30, and the page results, serialized, become the
            // secondary key. Errors are logged and still propagate.
            return new Factory.ShopListRequest(CacheConfig.inplaceMakeupCollectionNetworkCache, "MakeupCollectionV2", true, true)
                    .setStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                    .build()
                    .flattenAsObservable(response -> partitionShopItemGuids(inplaceParams, response))
                    .flatMap(InplaceHelper::fetchCollectionPage)
                    .toList()
                    .doOnSuccess(collection -> handleCollectionSuccess(inplaceParams, collection))
                    .doOnError(InplaceHelper::logCollectionFailure)
                    .ignoreElement();
        } else {
            return io.reactivex.Completable.complete();
        }
    }

    private static Iterable<List<String>> partitionShopItemGuids(InplaceParams inplaceParams, ShopItemListResponse response) throws Exception {
        // Set here, before any page request, and read back in handleCollectionSuccess.
        InplaceParams.setPrimaryKey(inplaceParams, response.getJson().toString());
        return Lists.partition(Lists.transform(response.getItems(), ShopItem::getGuid), 30);
    }

    private static ObservableSource<?> fetchCollectionPage(List<String> itemList) throws Exception {
        return new Factory.PromotionItemRequest(itemList, "MakeupCollection")
                .setStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                .build()
                .toObservable();
    }

    private static void handleCollectionSuccess(InplaceParams inplaceParams, List<?> collection) throws Exception {
        Log.debug("IAPInplaceHelper", "makeup collection success " + collection);
        // An empty page list leaves the secondary key null, which blocks the cache update below.
        if (!CollectionUtils.isEmpty(collection)) {
            InplaceParams.setSecondaryKey(inplaceParams, GsonHelper.GSON.toJson(collection));
        }
        // Both keys must be non-empty, so the two cache configs are either both updated or both
        // left as they were.
        if (!TextUtils.isEmpty(InplaceParams.getPrimaryKey(inplaceParams)) && !TextUtils.isEmpty(InplaceParams.getSecondaryKey(inplaceParams))) {
            CacheConfig.inplaceMakeupCollection.removeEntry(InplaceParams.getPrimaryKey(inplaceParams));
            CacheConfig.inplaceMakeupCollection.reset();
            CacheConfig.inplaceMakeupCollectionMetadata.removeEntry(InplaceParams.getSecondaryKey(inplaceParams));
            CacheConfig.inplaceMakeupCollectionMetadata.reset();
        }
    }

    private static void logCollectionFailure(Throwable throwable) throws Exception {
        Log.debugThrowable("IAPInplaceHelper", "makeup collection failed ", throwable);
    }

    private static void storeResults(List<IAPWebStoreHelper.Payload> payloads, List<ShopItem> shopItems, Map<String, MakeupItemMetadata> metadata)
    {
        // Appends rather than replaces; its only caller clears first, inside the same lock.
        InplaceHelper.metadataCache.putAll(metadata);
        InplaceHelper.payloads.addAll(payloads);
        InplaceHelper.shopItems.addAll(shopItems);
    }

    private static void clearCaches()
    {
        // Callers hold lock. Each collection is thread-safe on its own, but the lock turns the
        // three clears into one step for readers that lock.
        InplaceHelper.metadataCache.clear();
        InplaceHelper.payloads.clear();
        InplaceHelper.shopItems.clear();
    }

    /**
     * Mutable holder that carries both keys between the stages of one fetchCollectionV2 call; each
     * setter returns the value it assigned.
     */
    private static final class InplaceParams {
        private String primaryKey;
        private String secondaryKey;

        static String getPrimaryKey(InplaceParams params) {
            return params.primaryKey;
        }

        static String setPrimaryKey(InplaceParams params, String key) {
            return params.primaryKey = key;
        }

        static String getSecondaryKey(InplaceParams params) {
            return params.secondaryKey;
        }

        static String setSecondaryKey(InplaceParams params, String key) {
            return params.secondaryKey = key;
        }
    }
}
