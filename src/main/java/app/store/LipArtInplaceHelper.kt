/*
 * Keeps an in-memory list of lip-art makeup item metadata, parsed from JSON held in the
 * lipArtMakeupItemMetadata cache. loadMetadataForType first refreshes that cache from the network,
 * but only when it has expired and the purchase-state check returns false. The refresh fetches
 * shop item GUIDs for the template type, requests their metadata in batches of 30 and writes each
 * batch back as a JSON array of strings. It then parses the cached JSON and replaces the list,
 * which findMetadata scans by GUID.
 */
package app.store

import app.content.CacheConfig
import json.GsonHelper
import app.response.ShopItemListResponse
import app.util.CollectionUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.google.common.collect.Lists
import org.json.JSONObject
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

object LipArtInplaceHelper {

    private fun getMetadataSetting(): String {
        return CacheConfig.lipArtMakeupItemMetadata.getCacheKey()
    }

    /**
     * Errors from the refresh pass through andThen and skip loadMetadata; errors while reading the
     * cached JSON are swallowed.
     */
    fun loadMetadataForType(makeupTemplateType: String): io.reactivex.Completable {
        if (StoreProvider.CURRENT.isChina) return io.reactivex.Completable.complete()
        return requestForType(makeupTemplateType).andThen(loadMetadata())
    }

    /**
     * The cached JSON is an array of strings, each itself a JSON object parsed through JSONObject.
     * One malformed element throws and fails the whole load, which then clears the list.
     */
    private fun parseMetadata(lipArtMetadataJson: String): List<MakeupItemMetadata> {
        val metadataList: MutableList<MakeupItemMetadata> = ArrayList()
        val type = object : com.google.gson.reflect.TypeToken<List<String?>?>() {}.getType()
        val lipArtMetaStrings =
            GsonHelper.JsonCodec.fromJson<List<String>>(
                lipArtMetadataJson,
                type
            )

        for (lipArtMetadataString in lipArtMetaStrings) {
            val jsonObject = JSONObject(lipArtMetadataString)
            val metadata = MakeupItemMetadata(jsonObject)
            metadataList.add(metadata)
        }

        return metadataList
    }

    /**
     * 65 shop items give batches of 30, 30 and 5.
     */
    private fun partitionShopItemGuids(response: ShopItemListResponse): Iterable<List<String>> {
        val lipArtGuidList: MutableList<String> = ArrayList()
        for (shopItem in response.items) {
            lipArtGuidList.add(shopItem.guid)
        }
        return Lists.partition(lipArtGuidList, 30)
    }

    private fun fetchMetadataRequest(guids: List<String>): io.reactivex.ObservableSource<List<MakeupItemMetadata>> {
        val query = Factory.ShopItemGuidsTask(guids)
        return query.build().toObservable()
    }

    /**
     * Runs once per batch, so each call hands only that batch's strings to the cache. An empty
     * batch writes nothing.
     */
    private fun saveMetadataToSettings(metaDataList: List<MakeupItemMetadata>): io.reactivex.CompletableSource {
        val lipArtMetadataStrings: MutableList<String> = ArrayList()
        for (metadata in metaDataList) {
            lipArtMetadataStrings.add(metadata.toString())
        }

        if (!CollectionUtils.isEmpty(lipArtMetadataStrings)) {
            val settingCache = CacheConfig.lipArtMakeupItemMetadata
            settingCache.removeEntry(GsonHelper.JsonCodec.toJson(lipArtMetadataStrings))
            settingCache.reset()
        }

        return io.reactivex.Completable.complete()
    }

    /**
     * The refresh is skipped when the cache has not expired or when checkPurchaseState returns
     * true.
     */
    private fun requestForType(makeupTemplateType: String): io.reactivex.Completable {
        val metadataCache = CacheConfig.lipArtMakeupItemMetadata
        if (metadataCache.isExpired() && !IAPInfo.getInstance().checkPurchaseState()) {
            val shopTheLookQuery = Factory.ShopTheLookTask(
                CacheConfig.lipArtInplaceMakeupItemNetworkCache,
                makeupTemplateType,
                true,
                true
            )

            return shopTheLookQuery.build()
                .flattenAsObservable { response: ShopItemListResponse -> partitionShopItemGuids(response)
                }
                .flatMap { guids: List<String> -> fetchMetadataRequest(guids)
                }
                .flatMapCompletable { metaDataList: List<MakeupItemMetadata> -> saveMetadataToSettings(
                    metaDataList)
                }
        } else {
            return io.reactivex.Completable.complete()
        }
    }

    /**
     * The cache read is deferred until subscription.
     */
    private fun fetchMetadataSource(): io.reactivex.Single<List<MakeupItemMetadata>> {
        return io.reactivex.Single.fromCallable { this@LipArtInplaceHelper.getMetadataSetting() }
            .map { lipArtMetadataJson: String -> parseMetadata(
                lipArtMetadataJson) }
    }

    /**
     * Replaces the list rather than appending to it.
     */
    private fun updateMetadata(metadataList: List<MakeupItemMetadata>) {
        clearCache()
        addToCache(metadataList)
    }

    /**
     * After a read or parse failure the list is empty, so findMetadata returns EMPTY for every
     * GUID.
     */
    private fun clearOnError(throwable: Throwable) {
        clearCache()
    }

    private fun loadMetadata(): io.reactivex.Completable {
        return fetchMetadataSource()
            .doOnSuccess { metadataList: List<MakeupItemMetadata> ->
                this@LipArtInplaceHelper.updateMetadata(
                    metadataList
                )
            }
            .doOnError { throwable: Throwable ->
                this@LipArtInplaceHelper.clearOnError(
                    throwable
                )
            }
            .toCompletable()
            .onErrorComplete()
    }

    private fun clearCache() {
        metadataCache.clear()
    }

    private fun addToCache(metadataList: List<MakeupItemMetadata>) {
        metadataCache.addAll(metadataList)
    }

    /**
     * Linear scan returning the first entry with this GUID, or EMPTY, including before any load.
     * Iterating a CopyOnWriteArrayList walks a snapshot, so a concurrent replace does not throw
     * here.
     */
    fun findMetadata(lipArtGuid: String): MakeupItemMetadata {
        for (metadata in metadataCache) {
            if (lipArtGuid == metadata.guid) {
                return metadata
            }
        }
        return MakeupItemMetadata.EMPTY
    }

    private val TAG: String = "LipArtInplaceHelper"

    private val metadataCache = CopyOnWriteArrayList<MakeupItemMetadata>()

}
