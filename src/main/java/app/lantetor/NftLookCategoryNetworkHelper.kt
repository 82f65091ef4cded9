/*
 * Syncs the NFT look tree from the server. syncLookTree2 requests the ALL look tree on the IO
 * scheduler, saves the look mapping from the response, and then syncs metadata through
 * requestLookTree. Saving and syncing look order do nothing here. Clearing the tree clears all
 * LookCategoryUnit caches on the database query scheduler.
 */
package app.lantetor

import app.content.CacheConfig
import app.ids.YmkDatabase
import app.look.data.LookTreeDao
import app.look.data.NftLookTreeSchema
import app.response.TreeResponse
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.pf.common.utility.Log
import io.reactivex.Completable
import io.reactivex.CompletableSource

object NftLookCategoryNetworkHelper :
    LookTreeSyncer("NftLookCategoryNetworkHelper",
        NetworkTaskHelper.getMainHelper()
    ) {
    fun deleteLookTree() {
        Log.debug(tag, "begin delete NFT look tree")
        LookCategoryUnit.clearAllCaches()
        Log.debug(tag, "finish delete NFT look tree")
    }

    fun saveLookMapping2(treeResponse: TreeResponse?) {
        try {
            Log.debug(tag, "finish get look tree from server")
            // A null response makes the !! throw, and the catch below logs it, so a failed save
            // never errors the surrounding chain.
            saveLookMapping(treeResponse!!)
            saveLookOrder(treeResponse)
        } catch (t: Throwable) {
            Log.errorThrowable(tag, "save look mapping failed!, please check exception", t)
        }
    }

    override fun syncLookTree2(): Completable {
        // doOnSuccess runs before flatMapCompletable, so the mapping is saved before metadata sync
        // starts, even when saving fails.
        return Factory.LookTreeTask(LookCategoryUnit.LookTreeType.ALL)
            .build()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnSuccess { response: TreeResponse? -> saveLookMapping2(response) }
            .flatMapCompletable { treeResponse: TreeResponse ->
                requestLookTree(
                    treeResponse
                )
            }
    }

    override fun saveLookOrder(response: TreeResponse) {
        // do nothing
    }

    override fun syncLookOrder(): Completable {
        // do nothing
        return Completable.complete()
    }

    override fun clearLookTreeAsync(): Completable {
        // fromRunnable delays deleteLookTree until subscription.
        return Completable.fromRunnable { this.deleteLookTree() }
            .subscribeOn(YmkDatabase.queryScheduler)
    }

    fun requestLookTree(treeResponse: TreeResponse): CompletableSource? {
        return syncMetadata(treeResponse)
    }

    override val dao: LookTreeDao
        get() {
            return NftLookTreeSchema
        }

    override val preference: CacheConfig
        get() = CacheConfig.nftLookCategoryTree
}
