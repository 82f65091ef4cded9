/*
 * Keeps an in-memory snapshot of promoted makeup collections: categories, purchase payloads and
 * per-item metadata, built from JSON held in two CacheConfig caches and served through static
 * accessors. loadAllPromotions first refreshes the category cache from the network when it has
 * expired, querying collection GUIDs in batches of 30 and writing both JSON results back into the
 * caches. loadPromotion and loadCategory only read what those caches hold. A load parses the
 * category JSON, then the payload JSON, fetches metadata for the chosen payloads, and under a
 * shared lock replaces the contents of the three shared containers. Lookups read the containers
 * under the same lock and fall back to EMPTY values or -1 when nothing matches.
 */
package app.store

import android.text.TextUtils
import app.content.CacheConfig
import json.GsonHelper
import app.response.ContentCategoryResponse
import app.response.PurchaseListResponse
import app.util.CollectionUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPListingHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.InplaceHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.google.common.collect.Collections2
import com.google.common.collect.Lists
import com.pf.common.utility.Log
import java.lang.reflect.Type
import java.util.HashMap
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object IapCategoryPromotionHelper {

    @JvmStatic
    fun getPromotionData(): IAPListingHelper.PayloadBundle {
        return helper.buildPromotionData()
    }

    @JvmStatic
    fun getMetadata(payloadGuid: String): MakeupItemMetadata {
        return helper.findMetadata(payloadGuid)
    }

    @JvmStatic
    fun getPayloadInfos(): Collection<IAPListingHelper.CollectionEntry> {
        return helper.getAllPayloadInfos()
    }

    @JvmStatic
    fun getCollectionInfo(collectionGuid: String): IAPListingHelper.CollectionEntry {
        return helper.findCollectionInfo(collectionGuid)
    }

    @JvmStatic
    fun findCategoryId(collectionGuid: String): Long {
        return helper.findCategoryId(collectionGuid)
    }

    @JvmStatic
    fun getCategoryPayloadInfos(categoryId: Long): Collection<IAPListingHelper.CollectionEntry> {
        return helper.getCategoryPayloadInfos(categoryId)
    }

    /**
     * Never signals an error: loadIfNeeded either completes at once or runs a load that swallows
     * its own errors.
     */
    @JvmStatic
    fun loadPromotion(): io.reactivex.Completable {
        return helper.loadIfNeeded()
    }

    /**
     * A categoryId of -1 narrows nothing and requests metadata for every payload; any other id
     * narrows only the metadata request, while all categories and payloads are still cached.
     */
    @JvmStatic
    fun loadCategory(categoryId: Long): io.reactivex.Completable{
        return helper.loadCollectionItemsForCategory(categoryId)
    }

    /**
     * Unlike loadPromotion, this can fail, because an error from the network refresh of the
     * category cache is passed on.
     */
    @JvmStatic
    fun loadAllPromotions(): io.reactivex.Completable {
        return helper.loadAllPayloads()
    }

    /**
     * storeMetadata and storeEmptyMetadata reach back to this instance instead of using this.
     */
    val helper = PromotionSupport()

    /**
     * Lookups compare its keys with payload sub-item GUIDs in toCollectionInfo and
     * findCollectionInfo, and with the GUID given to findMetadata.
     */
    private val metadataCache = ConcurrentHashMap<String, MakeupItemMetadata>()

    /**
     * Holds every payload parsed on the last load, not only those of a requested category.
     */
    private val payloads = CopyOnWriteArrayList<IAPWebStoreHelper.Payload>()

    private val collectionItems = CopyOnWriteArrayList<ContentCategoryResponse.Category>()

    /**
     * Every clear-and-refill and the synchronized part of every lookup use this monitor, so such a
     * lookup runs wholly before or wholly after a refill, never between its clear and its fill.
     */
    private val lock = Any()

    /**
     * Keeps no state of its own; every method works on the object's shared containers or on lists
     * local to one load.
     */
    class PromotionSupport {
        // Appends the parsed categories to the list local to one load, so the later stages of that
        // load can use them.
        fun addCollectionItems(
            makeupCollectionItemList: MutableList<ContentCategoryResponse.Category>,
            collectionItemList: List<ContentCategoryResponse.Category>
        ): Unit {
            makeupCollectionItemList.addAll(collectionItemList)
        }

        // fromCallable defers reading the cache until subscription, so the read runs on the
        // subscriber's scheduler. A parse failure becomes an error of the Single.
        fun fetchCollectionResponses(): io.reactivex.Single<List<ContentCategoryResponse.Category>> {
            return io.reactivex.Single.fromCallable { getCollectionSetting() }
                .map { jsonAllMakeupCollection: String ->
                    parseCollectionResponses(
                        jsonAllMakeupCollection
                    )
                }
        }

        // The categories argument is ignored; payloads come only from the payload cache's JSON.
        fun fetchPayloads(
            categories: List<ContentCategoryResponse.Category>
        ): io.reactivex.SingleSource<List<IAPWebStoreHelper.Payload>> {
            return fetchPayloads()
        }

        fun addPayloads(payloadList: MutableList<IAPWebStoreHelper.Payload>, payloadList1: List<IAPWebStoreHelper.Payload>): Unit {
            payloadList.addAll(payloadList1)
        }

        // With categoryId -1 every payload is sent to fetchMetadataMap. Otherwise only payloads
        // whose collection GUID appears among the items of a matching category are sent, one per
        // collection GUID. Example: category 7 lists A and B, and the payloads are A1, C1, A2, B1,
        // so the sublist is A1, B1.
        fun createPayloadSingle(
            categoryId: Long,
            makeupCollectionItemList: MutableList<ContentCategoryResponse.Category>,
            payloadList: MutableList<IAPWebStoreHelper.Payload>,
            payloadList1: List<IAPWebStoreHelper.Payload>
        ): io.reactivex.SingleSource<Map<String, MakeupItemMetadata>> {
            if (categoryId != -1L) {
                // GUID of the collection items that matched the category
                val guidList: MutableList<String> = ArrayList()
                for (categoryItem in makeupCollectionItemList) {
                    if (categoryItem.categoryId == categoryId) {
                        for (item in categoryItem.items) {
                            guidList.add(item.guid)
                        }
                    }
                }
                val sublist: MutableList<IAPWebStoreHelper.Payload> = ArrayList()
                val collectionGuidList: MutableList<String> = ArrayList()
                for (payload in payloadList1) {
                    // collectionGuidList makes any later payload with an already seen collection
                    // GUID be skipped.
                    if (guidList.contains(payload.collectionGUID) && !collectionGuidList.contains(
                            payload.collectionGUID
                        )
                    ) {
                        collectionGuidList.add(payload.collectionGUID)
                        sublist.add(payload)
                    }
                }
                return InplaceHelper.fetchMetadataMap(sublist)
            } else {
                return InplaceHelper.fetchMetadataMap(payloadList)
            }
        }

        // Clears before refilling, so a successful load replaces the previous results instead of
        // adding to them.
        fun storeMetadata(
            payloadList: MutableList<IAPWebStoreHelper.Payload>,
            collectionList: MutableList<ContentCategoryResponse.Category>,
            metadataMap: Map<String, MakeupItemMetadata>
        ) {
            synchronized(lock) {
                val promotionSupport = helper
                promotionSupport.clearCache()
                promotionSupport.cacheResults(payloadList, collectionList, metadataMap)
            }
        }

        // Error path: categories and payloads gathered before the failure are kept, with no
        // metadata. If the category JSON itself fails to parse, both lists are empty and the
        // shared containers end up empty.
        fun storeEmptyMetadata(
            payloadList: MutableList<IAPWebStoreHelper.Payload>,
            collectionList: MutableList<ContentCategoryResponse.Category>,
            throwable: Throwable
        ) {
            synchronized(lock) {
                val promotionSupport = helper
                promotionSupport.clearCache()
                promotionSupport.cacheResults(payloadList, collectionList, emptyMap<String, MakeupItemMetadata>())
            }
        }

        // The string returned as the category cache's key is parsed as the category JSON itself.
        fun getCollectionSetting(): String {
            return CacheConfig.inplaceByCategoryMakeupCollection.getCacheKey()
        }

        // Likewise, the payload cache's key string is parsed as the payload JSON.
        fun getPayloadSetting(): String {
            return CacheConfig.inplaceByCategoryMakeupCollectionMetadata.getCacheKey()
        }

        // Expects one ContentCategoryResponse object; only its results list is kept.
        private fun parseCollectionResponses(allMakeupCollectionJson: String): List<ContentCategoryResponse.Category>{
            val allMakeupCollection =
                GsonHelper.JsonCodec.fromJson(
                    allMakeupCollectionJson,
                    ContentCategoryResponse::class.java
                )
            return allMakeupCollection.results
        }

        // Expects a JSON array of PurchaseListResponse and flattens every purchase's payload in
        // order, so two responses holding purchases p1, p2 and p3 give the list p1, p2, p3.
        private fun parsePayloads(makeupCollectionMetadataJson: String): List<IAPWebStoreHelper.Payload> {
            val payloadList: MutableList<IAPWebStoreHelper.Payload> = ArrayList()
            val type: Type =
                object : com.google.gson.reflect.TypeToken<List<PurchaseListResponse?>?>() {}.getType()
            val purchaseListResponses: List<PurchaseListResponse> =
                GsonHelper.JsonCodec.fromJson(makeupCollectionMetadataJson, type)

            for (purchaseListResponse in purchaseListResponses) {
                for (purchaseResponse in purchaseListResponse.purchases) {
                    payloadList.add(purchaseResponse.payload)
                }
            }
            return payloadList
        }

        // Stores the raw category response as JSON in requestResult, so processCollectionResponses
        // can write it after all batches have returned.
        private fun storeResponseAndPartition(requestResult: RequestResult, response1: ContentCategoryResponse): Iterable<List<String>> {
            requestResult.responseJson = GsonHelper.JsonCodec.toJson(response1)
            return partitionGuids(response1)
        }

        // Issues one request per batch of GUIDs; the type string matches the guidType that
        // partitionGuids keeps.
        private fun createCollectionQuery(guids: List<String>): io.reactivex.ObservableSource<PurchaseListResponse> {
            val queryCollection = Factory.MakeupCollectionTask(guids, "MakeupCollection")
            return queryCollection.build().toObservable()
        }

        private fun handleCollectionResults(requestResult: RequestResult, collections: List<PurchaseListResponse>) {
            processCollectionResponses(collections, requestResult)
        }

        // Writes neither cache unless the category JSON and a non-empty collections list are both
        // present. Each JSON string is passed to removeEntry before reset, and
        // getCollectionSetting and getPayloadSetting later read the same strings back through
        // getCacheKey.
        fun processCollectionResponses(
            collections: List<PurchaseListResponse>,
            requestResult: RequestResult
        )
        {
            Log.debug("IAPCategoryPromotionHelper", "makeup collection success $collections")
            if (!CollectionUtils.isEmpty(collections)) {
                requestResult.collectionsJson = GsonHelper.JsonCodec.toJson(collections)
            }
            if (!TextUtils.isEmpty(requestResult.responseJson) && !TextUtils.isEmpty(requestResult.collectionsJson)) {
                val collectionCache = CacheConfig.inplaceByCategoryMakeupCollection
                collectionCache.removeEntry(requestResult.responseJson!!)
                collectionCache.reset()
                val metadataCache = CacheConfig.inplaceByCategoryMakeupCollectionMetadata
                metadataCache.removeEntry(requestResult.collectionsJson!!)
                metadataCache.reset()
            }
        }

        private fun logFailure(throwable: Throwable) {
            Log.debugThrowable("IAPCategoryPromotionHelper", "makeup collection failed ", throwable)
        }

        // Like fetchCollectionResponses, the cache read is deferred until subscription.
        fun fetchPayloads(): io.reactivex.Single<List<IAPWebStoreHelper.Payload>> {
            return io.reactivex.Single.fromCallable { this.getPayloadSetting() }
                .map { jsonMakeupCollectionListResponse: String ->
                    this.parsePayloads(
                        jsonMakeupCollectionListResponse
                    )
                }
        }

        // Appends without clearing, so callers clear first under the lock. A map entry with a key
        // already present overwrites the earlier one.
        fun cacheResults(
            payloadList: List<IAPWebStoreHelper.Payload>,
            collectionList: List<ContentCategoryResponse.Category>,
            metadataMap: Map<String, MakeupItemMetadata>
        ) {
            metadataCache.putAll(metadataMap)
            payloads.addAll(payloadList)
            collectionItems.addAll(collectionList)
        }

        fun clearCache() {
            metadataCache.clear()
            payloads.clear()
            collectionItems.clear()
        }

        // Carries the two JSON strings between the stages of one fetchPromotionCategory run; each
        // run creates a new one.
        class RequestResult {
            var responseJson: String? = null
            var collectionsJson: String? = null
        }


        // Only MakeupCollection items are queried. Lists.partition yields consecutive sublists of
        // at most 30, so 65 GUIDs give batches of 30, 30 and 5, and no GUIDs give no batches.
        fun partitionGuids(response: ContentCategoryResponse): List<List<String>> {
            val categories = response.results
            val guids: MutableList<String> = ArrayList()

            for (category in categories) {
                for (item in category.items) {
                    if (item.guidType == "MakeupCollection") {
                        guids.add(item.guid)
                    }
                }
            }

            return Lists.partition(guids, 30)
        }

        // Matches items of any guidType and returns the first category in list order that contains
        // the GUID, or -1 when none does.
        fun findCategoryId(collectionGuid: String): Long {
            synchronized(lock) {
                for (item in collectionItems) {
                    for (collectionItem in item.items) {
                        if (TextUtils.equals(collectionGuid, collectionItem.guid)) {
                            return item.categoryId
                        }
                    }
                }
                return -1L
            }
        }

        // Runs while getCategoryPayloadInfos holds the lock. findCollectionInfo then locks again,
        // which works because synchronized monitors are reentrant. Collections with no cached
        // payload are left out.
        fun collectCategoryInfos(category: ContentCategoryResponse.Category): MutableList<IAPListingHelper.CollectionEntry> {
            val infos: MutableList<IAPListingHelper.CollectionEntry> = ArrayList()
            for (item in category.items) {
                if (item.guidType == "MakeupCollection") {
                    val info = findCollectionInfo(item.guid)
                    if (info != IAPListingHelper.CollectionEntry.EMPTY) {
                        infos.add(info)
                    }
                }
            }
            return infos
        }

        // Keeps payloads whose collection GUID is a MakeupCollection item of some cached category.
        // Collections2.filter returns a live view rather than a copy, so the predicate is applied
        // each time the bundle's collection is read, against the payloads present then.
        fun buildPromotionData(): IAPListingHelper.PayloadBundle {
            synchronized(lock)
            {
                val collectionGuids: ArrayList<String> = ArrayList()
                for (item in collectionItems) {
                    for (collectionItem in item.items) {
                        if (collectionItem.guidType == "MakeupCollection") {
                            collectionGuids.add(collectionItem.guid)
                        }
                    }
                }

                val filtered = Collections2.filter(
                    payloads
                ) { payload: IAPWebStoreHelper.Payload? ->
                    this.containsGuid(
                        collectionGuids,
                        payload
                    )
                }

                return IAPListingHelper.PayloadBundle(
                    filtered,
                    metadataCache
                )
            }
        }

        private fun containsGuid(guids: ArrayList<String>, payload: IAPWebStoreHelper.Payload?): Boolean {
            return payload != null && guids.contains(payload.collectionGUID)
        }

        // Returns MakeupItemMetadata.EMPTY instead of null when the GUID has no entry, including
        // before any load.
        fun findMetadata(payloadGuid: String): MakeupItemMetadata {
            synchronized(lock) {
                val metadata = metadataCache[payloadGuid]
                return metadata ?: MakeupItemMetadata.EMPTY
            }
        }

        // Collections2.transform is lazy, so toCollectionInfo runs each time the returned
        // collection is iterated, after this method has released the lock.
        fun getAllPayloadInfos(): Collection<IAPListingHelper.CollectionEntry> {
            synchronized(lock) {
                return Collections2.transform(
                    payloads
                ) { payload: IAPWebStoreHelper.Payload? ->
                    this.toCollectionInfo(
                        payload
                    )
                }
            }
        }

        // Includes only the metadata of this payload's sub-items that have a cached entry. A null
        // payload gives an entry with a null payload and an empty map.
        private fun toCollectionInfo(payload: IAPWebStoreHelper.Payload?): IAPListingHelper.CollectionEntry {
            val metadataSubset: MutableMap<String, MakeupItemMetadata> = HashMap()
            payload?.let {
                for (info in payload.subItems) {
                    val metadata = metadataCache[info.guid]
                    if (metadata != null) {
                        metadataSubset[info.guid] = metadata
                    }
                }
            }
            return IAPListingHelper.CollectionEntry(payload, true, metadataSubset)
        }

        // Uses only the first category with this id. An unknown id gives an empty list.
        fun getCategoryPayloadInfos(categoryId: Long): Collection<IAPListingHelper.CollectionEntry> {
            synchronized(lock) {
                for (item in collectionItems) {
                    if (categoryId == item.categoryId) {
                        return collectCategoryInfos(item)
                    }
                }
                return emptyList()
            }
        }

        // The first payload with the collection GUID wins. EMPTY when none matches, which
        // collectCategoryInfos relies on to skip the collection.
        fun findCollectionInfo(collectionGuid: String): IAPListingHelper.CollectionEntry {
            synchronized(lock) {
                for (payload in payloads) {
                    if (payload != null && TextUtils.equals(collectionGuid, payload.collectionGUID)) {
                        val metadataSubset: MutableMap<String, MakeupItemMetadata> = HashMap()
                        for (info in payload.subItems) {
                            if (metadataCache.containsKey(info.guid)) {
                                metadataSubset[info.guid] =
                                    Objects.requireNonNull(metadataCache[info.guid])!!
                            }
                        }
                        return IAPListingHelper.CollectionEntry(payload, true, metadataSubset)
                    }
                }
                return IAPListingHelper.CollectionEntry.EMPTY
            }
        }

        // Does nothing on the China store. If the payload cache has expired or holds an empty key,
        // the shared containers are cleared and nothing is loaded, so lookups return their empty
        // values until a later load. Otherwise every category is loaded from the cached JSON on
        // the io scheduler, without calling fetchPromotionCategory.
        fun loadIfNeeded(): io.reactivex.Completable {
            if (StoreProvider.CURRENT.isChina) return io.reactivex.Completable.complete()
            val metadataCache = CacheConfig.inplaceByCategoryMakeupCollectionMetadata

            if (metadataCache.isExpired || TextUtils.isEmpty(metadataCache.getCacheKey())) {
                synchronized(lock) {
                    clearCache()
                }
                return io.reactivex.Completable.complete()
            }
            return loadCollectionItemsForCategory(-1L).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        }

        // These local lists shadow the object's containers, so each run gathers its own data and
        // touches the shared containers only in storeMetadata or storeEmptyMetadata. An error at
        // any stage takes the storeEmptyMetadata path and is then swallowed by onErrorComplete, so
        // the returned Completable never signals an error.
        fun loadCollectionItemsForCategory(categoryId: Long): io.reactivex.Completable {
            val payloads: MutableList<IAPWebStoreHelper.Payload> = CopyOnWriteArrayList()
            val collectionItems: MutableList<ContentCategoryResponse.Category> = CopyOnWriteArrayList()
            return fetchCollectionResponses()
                .doOnSuccess { collectionList: List<ContentCategoryResponse.Category> ->
                    this.addCollectionItems(collectionItems, collectionList)
                }
                .flatMap { categories: List<ContentCategoryResponse.Category> ->
                    fetchPayloads(categories)
                }
                .doOnSuccess { payloadList: List<IAPWebStoreHelper.Payload> ->
                    this.addPayloads(payloads, payloadList)
                }
                .flatMap { payloadList: List<IAPWebStoreHelper.Payload> ->
                    this.createPayloadSingle(categoryId, collectionItems, payloads, payloadList)
                }
                .doOnSuccess { metadataMap: Map<String, MakeupItemMetadata> ->
                    this.storeMetadata(payloads, collectionItems, metadataMap)
                }
                .doOnError { throwable: Throwable ->
                    this.storeEmptyMetadata(payloads, collectionItems, throwable)
                }
                .ignoreElement()
                .onErrorComplete()
        }

        // An error from fetchPromotionCategory passes through andThen, so the load is skipped and
        // the subscriber receives the error.
        fun loadAllPayloads(): io.reactivex.Completable {
            if (StoreProvider.CURRENT.isChina) return io.reactivex.Completable.complete()
            return fetchPromotionCategory()
                .andThen(loadCollectionItemsForCategory(-1L))
        }

        // Returns at once while the category cache has not expired. Otherwise one query runs per
        // GUID batch, flatMap merges the results in completion order, and toList waits for all of
        // them before anything is written. With no MakeupCollection GUIDs the list is empty and
        // nothing is written. Errors are logged and still passed on.
        fun fetchPromotionCategory(): io.reactivex.Completable {
            val collectionCache = CacheConfig.inplaceByCategoryMakeupCollection
            if (!collectionCache.isExpired()) {
                return io.reactivex.Completable.complete()
            }
            val requestResult =
                RequestResult()
            return Factory.ContentCategoryTask("lookStorePromotion").build()
                .flattenAsObservable { response: ContentCategoryResponse ->
                    this.storeResponseAndPartition(
                        requestResult,
                        response
                    )
                }
                .flatMap { guids: List<String> ->
                    this.createCollectionQuery(
                        guids
                    )
                }.toList()
                .doOnSuccess { collections: List<PurchaseListResponse> ->
                    this.handleCollectionResults(
                        requestResult,
                        collections
                    )
                }
                .doOnError { throwable: Throwable ->
                    this.logFailure(
                        throwable
                    )
                }
                .ignoreElement()
        }
    }
}
