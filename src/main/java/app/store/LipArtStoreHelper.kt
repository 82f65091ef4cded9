/*
 * Keeps an in-memory list of promoted lip art metadata and refreshes it from the store. For the
 * China store, syncStoreItems does nothing. Otherwise, if the cache entry has expired, it requests
 * the newest items in a category, fetches metadata for the first six GUIDs and passes it to
 * saveMetadata; loadMetadata2 then parses the JSON chosen by resolveCacheJson and replaces the
 * list. removeItem writes the remaining items back to preferences in the form parseMetadata reads.
 */
package app.store

import app.content.CacheConfig
import app.response.ItemsResponse2
import app.util.CollectionUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.GetMakeupItemList
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.google.common.collect.Lists
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import io.reactivex.Completable
import io.reactivex.Single
import json.GsonHelper
import java.util.concurrent.CopyOnWriteArrayList

object LipArtStoreHelper {
  private val tag = "LipArtStoreItemsHelper"

  /**
   * Iterators see a snapshot, so reads don't fail during reloadCache, though a reader between its
   * clear and addAll sees an empty list.
   */
  private val cachedItems = CopyOnWriteArrayList<MakeupItemMetadata>()

  fun getItems(): List<MakeupItemMetadata> {
    return cachedItems
  }

  private fun reloadCache(itemProperties: List<MakeupItemMetadata>): Unit {
    clearCache()
    addItems(itemProperties)
  }

  private fun resolveCacheJson(): String {
    // A user who has not purchased always uses the cache entry. A purchased user uses it only when
    // promotion is not being queried and preferences hold no items; otherwise the preference JSON
    // is read.
    val useCache = !IAPInfo.getInstance().checkPurchaseState() || shouldUseCache()
    val promoteLipArt = if (useCache) {
      CacheConfig.lipArtStoreMakeupItemMetadata.cacheKey
    } else {
      PreferenceHelper.getPromoteLipArtMetadata()
    }
    return promoteLipArt
  }

  /**
   * Expects a JSON array of strings, each holding one JSON object; any malformed entry throws, and
   * loadMetadata2 then empties the list.
   */
  private fun parseMetadata(json: String): List<MakeupItemMetadata> {
    val error = ArrayList<MakeupItemMetadata>()
    val listType = object : TypeToken<List<String>?>() {}.getType()
    val makeupItemMetadataList: List<String> = GsonHelper.jsonCodec.fromJson(json, listType)
    for (metadataJson in makeupItemMetadataList) {
      val data = JSONObject(metadataJson)
      error.add(MakeupItemMetadata(data))
    }

    return error
  }

  private fun extractGuids(res: ItemsResponse2): Single<List<String>> {
    // Example: 14 returned items give a first partition of 6, so six GUIDs are fetched; an empty
    // item list makes [0] throw and fails syncStoreItems.
    val items = Lists.partition(res.items, 6)[0]
    val guids = items.map { item ->
      item.guid
    }

    return Single.just(guids)
  }

  private fun fetchMetadataByGuids(guids: List<String>): Single<List<MakeupItemMetadata>> {
    val itemMetadataTask = Factory.MetadataByGuidsTask(guids)
    return itemMetadataTask.execute()
  }

  private fun saveMetadata(makeupItemMetadatas: List<MakeupItemMetadata>): Completable {
    // parse metadatas to string list
    val makeupItemMetadataStringList: MutableList<String> = ArrayList()
    for (makeupItemMetadata in makeupItemMetadatas) {
      makeupItemMetadataStringList.add(makeupItemMetadata.toString())
    }

    // An empty metadata list leaves the cache entry untouched; the method completes either way.
    if (!CollectionUtils.isEmpty(makeupItemMetadataStringList)) {
      val metaDataCacheEntry = CacheConfig.lipArtStoreMakeupItemMetadata
      metaDataCacheEntry.removeEntry(GsonHelper.jsonCodec.toJson(makeupItemMetadataStringList))
      metaDataCacheEntry.reset()
    }
    return Completable.complete()
  }

  /**
   * Linear scan by guid that returns MakeupItemMetadata.EMPTY instead of null.
   */
  fun findByGuid(guid: String): MakeupItemMetadata {
    for (makeupItemMetadata in cachedItems) {
      if (guid == makeupItemMetadata.guid) {
        return makeupItemMetadata
      }
    }
    return MakeupItemMetadata.EMPTY
  }

  // Whether the promoted lip art metadata stored in the preferences holds any item
  val hasCachedMetadata: Boolean
      get() {
        val token = object : TypeToken<List<String>?>() {}
        val listStrings = PreferenceHelper.getPromoteLipArtMetadata()
        val listStringsResource: List<String>? = GsonHelper.jsonCodec.fromJson(listStrings, token.type)
        return !CollectionUtils.isEmpty(listStringsResource)
      }

  /**
   * Errors clear the in-memory list and are swallowed, so the returned Completable always
   * completes.
   */
  fun loadMetadata2(): Completable {
    return loadMetadataFromCache2()
        .doOnSuccess { itemProperties -> reloadCache(itemProperties) }
        .doOnError { throwable -> clearOnError(throwable) }
        .ignoreElement()
        .onErrorComplete()
  }

  private fun loadMetadataFromCache2(): Single<List<MakeupItemMetadata>> {
    return Single.fromCallable(::resolveCacheJson)
        .map(::parseMetadata)
  }

  fun syncStoreItems(type: String): Completable {
    return if (StoreProvider.CURRENT.isChina) {
      Completable.complete()
    } else
      requestStoreItems(type)
          .andThen(loadMetadata2())
  }

  fun removeItem(patternId: String): Unit {
    if (!IAPInfo.getInstance().checkPurchaseState()) {
      return
    }
    // Only a successful removal rewrites preferences, as a JSON array of each remaining item's
    // toString.
    if (cachedItems.remove(findByGuid(patternId))) {
      val json: MutableList<String> = ArrayList()
      for (makeupItemMetadata in cachedItems) {
        json.add(makeupItemMetadata.toString())
      }
      PreferenceHelper.setPromoteLipArtMetadata(GsonHelper.jsonCodec.toJson(json))
    }
  }

  // Request LipArt store to cache them.
  private fun requestStoreItems(category: String): Completable {
    return if (CacheConfig.lipArtStoreMakeupItemMetadata.isExpired) {
      Factory.MakeupItemListRequest(GetMakeupItemList.Order.NEW, category, true)
          .execute()
          .flatMap(::extractGuids)
          .flatMap(::fetchMetadataByGuids)
          .flatMapCompletable(::saveMetadata)
    } else {
      Completable.complete()
    }
  }

  private fun clearCache(): Unit {
    cachedItems.clear()
  }

  /**
   * Parses the preference JSON on every call through hasCachedMetadata.
   */
  fun shouldUseCache(): Boolean {
    return IAPInfo.getInstance()
        .checkPurchaseState() && !PreferenceHelper.isQueryPromoteLipArt() && !hasCachedMetadata
  }

  private fun clearOnError(throwable: Throwable) {
    clearCache()
  }

  private fun addItems(itemProperties: List<MakeupItemMetadata>) {
    cachedItems.addAll(itemProperties)
  }
}
