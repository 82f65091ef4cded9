/*
 * Keeps three static in-memory caches that feed promotion listings: collection guids, collection
 * payloads, and makeup item metadata keyed by guid. It fills them in two stages. The sync stage
 * runs only when the topNMakeupCollectionMetadata config has expired: it fetches the item list,
 * fetches payloads for its guids in pages of 30, and hands both results as JSON to two CacheConfig
 * entries. The fetch stage parses those stored JSON strings back, resolves metadata for every
 * sub-item in pages of 30, and replaces the memory caches under syncLock. getSyncTask runs both
 * stages in order, while getCollectionTask runs only the second; the readers take syncLock and are
 * meant to run after that task finishes.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import app.cache.strategies.MakeupItemMetadataCacheStrategy;
import app.content.CacheConfig;
import app.response.ItemListResponse2;
import app.response.PurchaseListResponse;
import app.util.CollectionUtils;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.Log;

import rx.ListenableFutures;

import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import json.GsonHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Responsible for loading configuration required to show a promotion.
 */

public final class PromotionHelper {

    /**
     * List of guids of collections.
     */
    public static final Collection<String> collectionGuids = new CopyOnWriteArrayList<>();
    /**
     * Required to prevent concurrency problems
     */
    public static final Object syncLock = new Object();
    /**
     * Metadata of makeup items, keyed by item guid.
     */
    public static final Map<String, MakeupItemMetadata> metadataCache = new ConcurrentHashMap<>();
    /**
     * List of payloads of makeup collection
     */
    public static final Collection<IAPWebStoreHelper.Payload> payloads = new CopyOnWriteArrayList<>();

    /**
     * Get task that is responsible to sync and cache metadata.
     */
    public static io.reactivex.Completable getSyncTask() {
        // When the current store reports isChina the promotion is skipped and an already-completed
        // Completable is returned, so callers need no special case.
        if (StoreProvider.CURRENT.isChina()) {
            return io.reactivex.Completable.complete();
        }
        // The fetch chain runs after the sync chain completes, including when sync was skipped
        // because the config was still fresh; a sync error ends the chain, so the fetch stage then
        // does not run.
        return buildCacheSyncChain()
                .andThen(buildFetchChain());
    }

    // region - Sync
    /**
     * Build chain that is responsible to sync makeup collection
     */
    public static io.reactivex.Completable buildCacheSyncChain() {
        // A config that has not expired means the stored JSON is still usable, so no network
        // request is made.
        if (!CacheConfig.topNMakeupCollectionMetadata.isExpired()) {
            return io.reactivex.Completable.complete();
        }
        // A new context per call keeps the two JSON strings of one run apart from those of any
        // other run.
        PromotionContext context = new PromotionContext();
        // Item list fetch, then one emission per page of guids, then payloads fetched per page
        // (flatMap may merge pages out of order), then all pages gathered into one list for
        // onCollectionFetched.
        return new Factory.ItemListFetchBuilder()
                .setCacheStrategy(CacheStrategies.Strategy.REFRESH_WHEN_EXPIRED)
                .build()
                .flattenAsObservable(fetchResult -> partitionCollectionGuids(context, fetchResult))
                .flatMap(PromotionHelper::fetchMetadataList)
                .toList()
                .doOnSuccess(newPayloads -> onCollectionFetched(context, newPayloads))
                .doOnError(PromotionHelper::logCollectionError)
                .ignoreElement();
    }

    /**
     * Serializes the whole item-list response into the context for later caching, then splits its
     * guids into pages of at most 30. For example, 65 guids give pages of 30, 30 and 5, and an
     * empty list gives no pages, so no payload request is made.
     */
    public static Iterable<List<String>>partitionCollectionGuids(PromotionContext context, ItemListResponse2 fetchResult) throws Exception{
        context.primaryId = GsonHelper.codec.toJson(fetchResult);
        List<String> guids = new ArrayList<>();
        for (ItemListResponse2.ItemEntry item : fetchResult.getItems()) {
            guids.add(item.guid);
        }
        return Lists.partition(guids, 30);
    }

    /**
     * Requests payloads for one page of guids and keeps only each purchase's payload, as a lazy
     * Guava view wrapped in a single-emission Observable so flatMap can merge the pages.
     */
    public static ObservableSource<List<IAPWebStoreHelper.Payload>> fetchMetadataList(List<String> page) throws Exception {
        return new Factory.PayloadFetchBuilder(page)
                .build()
                .map(response -> Lists.transform(response.getPurchases(), purchase -> purchase.payload))
                .toObservable();
    }

    /**
     * Receives one list per page. secondaryId is set only for a non-empty result, and the two
     * configs are touched only when both JSON strings exist, so an empty payload result leaves
     * both CacheConfig entries as they were.
     */
    public static void onCollectionFetched(PromotionContext context, List<?> result) throws Exception {
        Log.debug("IAPPromotionHelper", "makeup collection success " + result);

        // Make sure it's not empty before cache it.
        if (!CollectionUtils.isEmpty(result)) {
            context.secondaryId = GsonHelper.codec.toJson(result);
        }
        // Avoid caching empty collection.
        if (!TextUtils.isEmpty(context.primaryId) && !TextUtils.isEmpty(context.secondaryId)) {
            CacheConfig config = CacheConfig.topNMakeupCollection;
            config.removeEntry(context.primaryId);
            config.reset();

            config = CacheConfig.topNMakeupCollectionMetadata;
            config.removeEntry(context.secondaryId);
            config.reset();
        }
    }

    /**
     * Only logs; the error still propagates past doOnError to whoever subscribes to the sync
     * chain.
     */
    public static void logCollectionError(Throwable error) throws Exception {
        Log.debugThrowable("IAPPromotionHelper", "makeup collection failed ", error);
    }

    // endregion

    // region - Cache helper
    /**
     * Get lighter task that is responsible to read cache and pre-load payloads.
     */
    public static io.reactivex.Completable getCollectionTask() {
        if (StoreProvider.CURRENT.isChina()) {
            return io.reactivex.Completable.complete();
        }
        CacheConfig config = CacheConfig.topNMakeupCollectionMetadata;
        // An expired config or an empty stored JSON leaves nothing to parse, so the memory caches
        // are emptied instead of keeping stale data, and the task completes at once.
        if (config.isExpired() || TextUtils.isEmpty(config.getCacheKey())) {
            synchronized (syncLock) {
                clearCaches();
            }
            return io.reactivex.Completable.complete();
        }

        // Parsing and metadata loading run on the RxJava io scheduler, so the subscribing thread
        // is not blocked by them.
        return buildFetchChain()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Build a chain to load data from cache.
     */
    public static io.reactivex.Completable buildFetchChain() {
        // These per-call lists capture the results of earlier steps, so that the final updateCache
        // step sees the guids and payloads next to the metadata map.
        List<String> guids = new CopyOnWriteArrayList<>();
        List<IAPWebStoreHelper.Payload> extractedPayloads = new CopyOnWriteArrayList<>();
        // Order matters: guids are read first, then the stored payloads (loadPayloadsStep ignores
        // the guid list it receives), then metadata for their sub-items. Any failure clears the
        // memory caches, and onErrorComplete turns it into normal completion, so this Completable
        // never signals an error.
        return loadStoredGuids()
                .doOnSuccess(guids::addAll)
                .flatMap(PromotionHelper::loadPayloadsStep)
                .doOnSuccess(extractedPayloads::addAll)
                .flatMap(PromotionHelper::buildMetadataChain)
                .doOnSuccess(metadataMap -> updateCache(extractedPayloads,guids, metadataMap))
                .doOnError(PromotionHelper::resetOnError)
                .ignoreElement()
                .onErrorComplete();
    }

    /**
     * Resolves metadata for every sub-item of the given payloads and returns it keyed by guid. It
     * fails with TemplateNotFoundException when nothing comes back, or with
     * TemplateVersionTooLowException when any item has version 2.
     */
    public static Single<Map<String, MakeupItemMetadata>> buildMetadataChain(List<IAPWebStoreHelper.Payload> payloads) {
        // The copy is made inside fromCallable, so it happens at subscription time rather than
        // when the chain is built.
        return Single.fromCallable(() -> copyList(payloads))
                .flattenAsObservable(PromotionHelper::partitionSubItemGuids)
                .flatMap(PromotionHelper::fetchMakeupItems)
                .flatMapIterable(PromotionHelper::passThrough)
                .toList()
                .doOnSuccess(PromotionHelper::validateMetadata)
                .map(PromotionHelper::toMetadataMap);
    }

    public static List<IAPWebStoreHelper.Payload> copyList(List<IAPWebStoreHelper.Payload> payloads) throws Exception {
        return new ArrayList<>(payloads);
    }

    /**
     * List every subItems guid whitin each payloads.
     */
    public static Iterable<List<String>> partitionSubItemGuids(List<IAPWebStoreHelper.Payload> payloads) throws Exception {
        // Flattens the sub-items of all payloads in order; a payload whose subItems list is null
        // makes addAll throw NullPointerException, which fails the chain.
        List<IAPWebStoreHelper.SubItemInfo> subItems = new ArrayList<>();
        for (IAPWebStoreHelper.Payload payload : payloads) {
            subItems.addAll(payload.subItems);
        }
        // guidOf turns a null sub-item into an empty string instead of failing; for example, 31
        // sub-items give pages of 30 and 1.
        List<String> guids = Lists.transform(subItems, PromotionHelper::guidOf);
        return Lists.partition(guids, 30);
    }

    public static String guidOf(IAPWebStoreHelper.SubItemInfo subItem) {
        return subItem != null ? subItem.guid : "";
    }

    /**
     * Tries the metadata cached for this page first. When that future fails, the chain falls back
     * to the Single built by Factory.MetadataFallbackBuilder for the same page.
     */
    public static ObservableSource<List<MakeupItemMetadata>> fetchMakeupItems(List<String> page) throws Exception {
        return ListenableFutures.fromListenable(new MakeupItemMetadataCacheStrategy(page)
                .getCached(), CallingThread.ANY)
                .onErrorResumeNext(new Factory.MetadataFallbackBuilder(page, false, true)
                        .build())
                .toObservable();
    }

    /**
     * Identity mapping used by flatMapIterable, which flattens each page's list into single items
     * before toList gathers them again.
     */
    public static List<MakeupItemMetadata> passThrough(List<MakeupItemMetadata> listgson) throws Exception {
        return listgson;
    }

    /**
     * An empty overall result counts as missing data, and any metadata with version 2 rejects the
     * whole batch; either exception reaches resetOnError in buildFetchChain.
     */
    public static void validateMetadata(List<MakeupItemMetadata> metadataList) throws Exception{
        if (CollectionUtils.isEmpty(metadataList)) {
            throw new YMKNetworkAPI.TemplateNotFoundException("Makeup Collection look response size is zero");
        }
        for (MakeupItemMetadata metadata : metadataList) {
            if (metadata.getVersion() == 2) {
                throw new YMKNetworkAPI.TemplateVersionTooLowException();
            }
        }
    }

    /**
     * For duplicate guids the last metadata seen wins, since put replaces the earlier value.
     */
    public static Map<String, MakeupItemMetadata> toMetadataMap(List<MakeupItemMetadata> metadataList) throws Exception{
        Map<String, MakeupItemMetadata> metadataMap = new HashMap<>();
        for (MakeupItemMetadata metadata : metadataList) {
            metadataMap.put(metadata.getGuid(), metadata);
        }
        return metadataMap;
    }

    public static void resetOnError(Throwable error) throws Exception {
        synchronized (syncLock) {
            clearCaches();
        }
    }

    /**
     * Reads the stored JSON as a list of PurchaseListResponse and flattens every purchase's
     * payload into one list, keeping their order.
     */
    public static List<IAPWebStoreHelper.Payload> parsePayloads(String payloadJson) throws Exception{
        final List<IAPWebStoreHelper.Payload> extractedPayloads = new ArrayList<>();
        List<PurchaseListResponse> response = GsonHelper.codec.fromJson(payloadJson, new com.google.gson.reflect.TypeToken<List<PurchaseListResponse>>() {}.getType());
        for (PurchaseListResponse v : response) {
            for(PurchaseListResponse.Purchase2 purchase2 : v.getPurchases()) {
                extractedPayloads.add(purchase2.payload);
            }
        }
        return extractedPayloads;
    }

        /**
         * Bridges the flatMap after the guid step; the guid list itself is kept only by the
         * doOnSuccess before this step.
         */
        public static SingleSource<List<IAPWebStoreHelper.Payload>> loadPayloadsStep(List<String> unused) throws Exception{
            return loadStoredPayloads();
        }

        /**
         * Save the results to the memory cache.
         */
        public static void updateCache(List<IAPWebStoreHelper.Payload> newPayloads,List<String> newCollections, Map<String, MakeupItemMetadata> metadataMap) throws Exception {
            // Clearing and refilling happen inside one syncLock block, so readers that hold the
            // lock never see a half-filled state.
            synchronized (syncLock) {
                clearCaches();
                cacheResults(newPayloads,newCollections, metadataMap);
            }
        }

        /**
         * Read payload from cache
         */
        public static Single<List<IAPWebStoreHelper.Payload>> loadStoredPayloads() {
            // The payload JSON is read at subscription time from the cache key of
            // topNMakeupCollectionMetadata.
            return Single.fromCallable(() -> CacheConfig.topNMakeupCollectionMetadata.getCacheKey())
                    .map(payloadJson -> parsePayloads(payloadJson));
        }

        /**
         * Read guids from cache
         */
        public static Single<List<String>> loadStoredGuids() {
            // The item-list JSON is read at subscription time from the cache key of
            // topNMakeupCollection.
            return Single.fromCallable(() -> CacheConfig.topNMakeupCollection.getCacheKey())
                    .map(PromotionHelper::parseCollectionGuids);
        }

        /**
         * Deserializes the stored item-list response and keeps only each entry's guid, in order.
         */
        public static List<String> parseCollectionGuids(String cachedGuids) throws Exception{
            com.google.gson.reflect.TypeToken<ItemListResponse2> type = new com.google.gson.reflect.TypeToken<ItemListResponse2>() { };
            ItemListResponse2 itemList = GsonHelper.codec.fromJson(cachedGuids, type.getType());

            List<String> guids = new ArrayList<>();
            for (ItemListResponse2.ItemEntry item : itemList.getItems()) {
                guids.add(item.guid);
            }
            return guids;
        }

        /**
         * Adds to the caches without clearing them, so callers must clear first, as updateCache
         * does, or old entries stay mixed in.
         */
        public static void cacheResults(List<IAPWebStoreHelper.Payload> newPayloads,List<String> newCollectionGuids, Map<String, MakeupItemMetadata> metadataMap) {
            metadataCache.putAll(metadataMap);
            payloads.addAll(newPayloads);
            collectionGuids.addAll(newCollectionGuids);
        }

        /**
         * Not synchronized itself; every caller in this class holds syncLock when it calls this.
         */
        public static void clearCaches() {
            metadataCache.clear();
            payloads.clear();
            collectionGuids.clear();
        }

        /**
         * Carries the item-list JSON (primaryId) from partitionCollectionGuids to
         * onCollectionFetched, which adds the payload JSON (secondaryId); both stay null until
         * set.
         */
        public static final class PromotionContext {
            private String primaryId;
            private String secondaryId;
        }

    // endregion

    /**
     * Either {@link #getCollectionSnapshot()}, {@link #getMakeupItemMetadata(String)},
     * {@link #getCollectionInfos()} should be used after {@link #getCollectionTask()} finished.
     */
    @NonNull
    public static IAPListingHelper.PayloadBundle getCollectionSnapshot() {
        // Collections2.filter returns a live filtered view of payloads, and metadataCache is
        // passed as is, so the lock covers only building the bundle, and later cache updates show
        // through it.
        synchronized (syncLock){
            return new IAPListingHelper.PayloadBundle(
                    Collections2.filter(payloads, PromotionHelper::isPayloadCollectionMember),
                    metadataCache
            );
        }
    }

    /**
     * Never returns null: an unknown guid yields MakeupItemMetadata.EMPTY.
     */
    @NonNull
    public static MakeupItemMetadata getMakeupItemMetadata(@NonNull String itemGuid) {
        synchronized (syncLock) {
            MakeupItemMetadata res = metadataCache.get(itemGuid);
            if (res == null) {
                res = MakeupItemMetadata.EMPTY;
            }
            return res;
        }
    }

    @NonNull
    public static Collection<IAPListingHelper.CollectionEntry> getCollectionInfos() {
        synchronized (syncLock) {
            // Collections2.filter and transform return lazy views, so buildCollectionData runs
            // each time the result is iterated rather than once here.
            return Collections2.transform(Collections2.filter(payloads, PromotionHelper::isCollectionEligible), PromotionHelper::buildCollectionData);
        }
    }

    /**
     * Check whether it should show promotion to user or not.
     */
    public static boolean shouldShowPromotion() {
        // True only when checkPurchaseState passes, the query-promote preference is off, and no
        // in-place promote collection ids are stored.
        return IAPInfo.getInstance().checkPurchaseState() &&
                !PreferenceHelper.isQueryPromoteMakeupCollection() &&
                CollectionUtils.isEmpty(PreferenceHelper.getInplacePromoteCollectionIds());
    }

    /**
     * Keeps a payload only when its collectionGUID is among the cached collection guids; null
     * payloads are excluded.
     */
    public static boolean isPayloadCollectionMember(IAPWebStoreHelper.Payload payload) {
        return payload != null && collectionGuids.contains(payload.collectionGUID);
    }

    /**
     * Uses the same membership test as isPayloadCollectionMember; getCollectionInfos uses it to
     * pick which payloads become entries.
     */
    public static boolean isCollectionEligible(IAPWebStoreHelper.Payload payload) {
        return payload != null && collectionGuids.contains(payload.collectionGUID);
    }

    /**
     * Collects cached metadata only for those of the payload's sub-items that have an entry,
     * skipping guids with none; a null payload gives an empty map. The entry is always built with
     * true as its second argument.
     */
    public static IAPListingHelper.CollectionEntry buildCollectionData(IAPWebStoreHelper.Payload payload) {
        Map<String, MakeupItemMetadata> metadataMap = new HashMap<>();
        if (payload != null){
            for(IAPWebStoreHelper.SubItemInfo subItem : payload.subItems) {
                MakeupItemMetadata metadata = metadataCache.get(subItem.guid);
                if (metadata != null) {
                    metadataMap.put(subItem.guid, metadata);
                }
            }
        }

        return new IAPListingHelper.CollectionEntry(payload, true, metadataMap);
    }
}
