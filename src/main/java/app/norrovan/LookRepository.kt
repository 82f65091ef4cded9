/*
 * Loads look and makeup data from network task builders as RxJava Singles. GUID lists are split
 * into batches of 30, each batch becomes one request, and the items from all responses are
 * flattened into one list. The launcher look response zips three capped fetches and orders their
 * GUIDs into typed templates. One task channel, taken when the object is first used, is shared by
 * the metadata and promotion-key requests.
 */
package app.norrovan

import app.content.CacheConfig
import app.response.MakeupItemListResponse
import app.response.PurchaseListResponse
import app.response.ShopItemListResponse
import app.response.TreeResponse
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc.LauncherLookContent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc.LauncherLookResponse
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc.LauncherLookTemplate
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.shop.ShopItem
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.google.common.collect.Lists
import com.pf.common.utility.CacheStrategies
import com.pf.common.network.NetworkResponse
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
object LookRepository {

    private val mkChannel = NetworkTaskHelper.instance.channel()


    fun fetchSubItemGuids(guids: List<String>): Single<List<String>> {

        // Example: 65 GUIDs give batches of 30, 30 and 5, so three requests. flatMap may emit
        // results out of batch order, and an empty input yields an empty list.
        return Observable.fromIterable(Lists.partition(guids, 30))
            .flatMapSingle { list -> createGuidsBatchTask(list) }
            .flatMap { response -> flattenResponseItems(response) }
            .map { item -> extractGuid(item) }
            .toList()
    }


    private fun createGuidsBatchTask(ids: List<String>): SingleSource<PurchaseListResponse> {
        return Factory.GetPurchaseBuilder(ids).build()
    }


    private fun flattenResponseItems(response: PurchaseListResponse) = Observable.fromIterable(response.purchases)


    /**
     * Each purchase contributes only the GUID of its first sub-item.
     */
    private fun extractGuid(result: PurchaseListResponse.Purchase2): String {
        return result.payload.subItems[0].guid
    }


    private fun fetchLookTree(): Single<List<TreeResponse.TreeItem>> {
        return Factory.GetLookTreeBuilder(LookCategoryUnit.LookTreeType.ALL)
            .build()
            .flatMapObservable { flattenLookTreeItems(it) }
            .take(5)
            .toList()
    }


    /**
     * The first tree entry is cast to TreeCategory, and only its makeup items are emitted.
     */
    private fun flattenLookTreeItems(response: TreeResponse) = Observable.fromIterable(
        (response.tree[0] as TreeResponse.TreeCategory).makeupItems
    )

    /**
     * Capped at 4 collections, because indices 0-1 and 2-3 go to different places in the launcher
     * list.
     */
    private fun fetchMakeupCollections(): Single<List<ShopItem>> {
        return Factory.GetShopTheLookTaskBuilder(CacheConfig.inplaceMakeupCollectionNetworkCache, "MakeupCollectionV2", true, true)
            .build()
            .flatMapObservable { flattenCollectionItems(it) }
            .take(4)
            .toList()
    }


    private fun flattenCollectionItems(response: ShopItemListResponse) = Observable.fromIterable(response.items)


    /**
     * Capped at 2 looks, which keeps the later free-look end index between 4 and 6.
     */
    private fun fetchInplaceLooks(): Single<List<ShopItem>> {
        return Factory
            .GetShopTheLookTaskBuilder(CacheConfig.shopTheLook, true)
            .cacheStrategy(CacheStrategies.Strategy.REFRESH_WHEN_EXPIRED)
            .build()
            .flatMapObservable { flattenInplaceItems(it) }
            .take(2)
            .toList()
    }


    private fun flattenInplaceItems(response: ShopItemListResponse) = Observable.fromIterable(response.items)


    /**
     * Uses the same 30-per-batch split as fetchSubItemGuids, and each batch is sent on the shared
     * channel.
     */
    fun fetchMakeupMetadata(guids: List<String>): Single<List<MakeupItemMetadata>> {

        return Observable.fromIterable(Lists.partition(guids, 30))
            .flatMapSingle { createMetadataTask(it) }
            .flatMap { response -> flattenMetadataItems(response) }
            .toList()
    }


    private fun createMetadataTask(ids: List<String>): SingleSource<NetworkResponse<MakeupItemListResponse>> {
        return Factory.GetMakeupItemsBuilder(ids, mkChannel)
            .buildTask()
    }


    private fun flattenMetadataItems(response: NetworkResponse<MakeupItemListResponse>) =
        Observable.fromIterable((response.body as MakeupItemListResponse).items)


    fun fetchLauncherLooks(): Single<LauncherLookResponse> {

        // zip emits once all three fetches succeed, and it fails if any of them fails.
        return Single.zip(
            fetchInplaceLooks(),
            fetchMakeupCollections(),
            fetchLookTree()
        ) { inplaceLooks, makeupCollections, lookTree ->

            buildLauncherLookResponse(inplaceLooks, makeupCollections, lookTree)
        }
    }


    /**
     * Builds templates in a fixed order: all in-place looks, collections 0-1, free looks 0-1,
     * collections 2-3, then free looks from index 2 up to 6 minus the in-place count. Example: 2
     * in-place looks, 4 collections and 4 free looks left after filtering give 2+2+2+2+2 = 10
     * templates, since free index 4 does not exist.
     */
    private fun buildLauncherLookResponse(
        inplaceLookList: List<ShopItem>,
        hotMakeupCollectionList: List<ShopItem>,
        freeLookList: List<TreeResponse.TreeItem>
    ): LauncherLookResponse {

        val templateList = mutableListOf<LauncherLookTemplate>()
        val inplaceLookGuidList = inplaceLookList

        // Drops tree items whose GUID equals an in-place look's GUID, so a look is not listed
        // twice.
        val filterFreeLookList = freeLookList.filterNot { free ->
            inplaceLookGuidList.any { free.guid == it.guid }
        }

        inplaceLookList.forEach {
            templateList.add(LauncherLookTemplate("Look", it.guid))
        }

        hotMakeupCollectionList.asSequence()
            .take(2)
            .forEach {
                templateList.add(LauncherLookTemplate("MakeupCollection", it.guid))
            }

        filterFreeLookList.asSequence()
            .take(2)
            .forEach {
                templateList.add(LauncherLookTemplate("Look", it.guid))
            }

        // getOrNull skips indices past the end, so fewer than 4 collections just add fewer
        // templates.
        for (i in 2..3) {

            if (hotMakeupCollectionList.getOrNull(i) != null) {
                val hotMakeupCollection = hotMakeupCollectionList[i]
                templateList.add(
                    LauncherLookTemplate(
                        "MakeupCollection",
                        hotMakeupCollection.guid
                    )
                )
            }
        }

        // 2 in-place looks give 4 and none give 6. Indices past the filtered list's end add
        // nothing.
        val freeLookIndex = 4 - inplaceLookList.size + 2


        for (j in 2..freeLookIndex) {

            if (filterFreeLookList.getOrNull(j) != null) {
                val freeLook = filterFreeLookList[j]
                templateList.add(LauncherLookTemplate("Look", freeLook.guid))
            }

            if (j == freeLookIndex) {
                break
            }
        }


        val content = LauncherLookContent(templateList)

        return LauncherLookResponse(
            content,
            "OK"
        )
    }


    /**
     * Returns the factory's promotion launcher look task on the shared channel.
     */
    fun fetchPromotionLookKey(): Single<String> {
        return Factory.getLauncherLookTaskBuilder(mkChannel, "promotionLauncherLooks", "1.0")
    }
}
