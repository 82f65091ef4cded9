/*
 * Loads the launcher look list off the main thread and reports it both as the return value and
 * through resultLiveData, as Info while loading, then Success or Failure. The promotion key
 * response is decoded first; if it has no "result" text or its contents are empty, the full
 * launcher look response is fetched instead. Either response goes through toMetadataSingle, which
 * swaps each makeup collection for its first look, fetches metadata for those guids, then restores
 * each collection's guid and type. The metadata is copied into LauncherLook objects, and the
 * fetching flag keeps calls from overlapping.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.remote

import androidx.lifecycle.MutableLiveData

import app.content.Result2
import app.norrovan.LookRepository

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.MoshiConverter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc.LauncherLook
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc.LauncherLookResponse
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc.LauncherLookTemplate

import com.google.common.util.concurrent.Uninterruptibles
import com.pf.common.utility.Log

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.util.concurrent.atomic.AtomicBoolean

import io.reactivex.Single
import io.reactivex.SingleSource
/**
 * ioDispatcher is the context getLauncherLooks runs on; the blocking wait inside it holds one of
 * its threads for the whole fetch.
 */
class LauncherLookRemoteDataSource(val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) {

    /**
     * A call rejected by the fetching check posts nothing here; an accepted call posts Info first
     * and then exactly one Success or Failure.
     */
    val resultLiveData: MutableLiveData<Result2<List<LauncherLook>>> = MutableLiveData()

    /**
     * True from the successful compareAndSet until the finally block of the same call.
     */
    private val fetching = AtomicBoolean(false)

    suspend fun getLauncherLooks(): Result2<List<LauncherLook>> {
        return withContext(ioDispatcher) {
            // A call made while Info is still held returns a fresh Info and starts no second
            // fetch. The flag set here is what this check sees.
            if (!fetching.compareAndSet(false, true)) {
                return@withContext Result2.Info()
            }
            // postValue is used because this runs on an IO thread, not the main thread.
            resultLiveData.postValue(Result2.Info())
            try {
                // toFuture turns the Rx chain into a blocking wait; getUninterruptibly keeps
                // waiting through thread interrupts, so cancelling the coroutine does not end the
                // fetch early. An error in the chain surfaces as an ExecutionException and lands
                // in the catch below.
                val metadataList = Uninterruptibles.getUninterruptibly(
                    LookRepository
                            .fetchPromotionLookKey()
                            .flatMap { response: String -> this@LauncherLookRemoteDataSource.parseLooks(response) }
                            .toFuture()
                )
                // One LauncherLook per metadata item, in the same order, with the thumbnail URI
                // stored as a string.
                val metadataList2: MutableList<LauncherLook> = ArrayList(metadataList.size)
                for (metadata in metadataList) {
                    Log.debug(
                        "LauncherLookRemoteDataSource",
                        "metadata item: guid = " + metadata.getGuid() + ", thumbnailURI = " + metadata.getThumbnailUri()
                    )
                    metadataList2.add(
                        LauncherLook(
                            metadata.getType(),
                            metadata.getGuid(),
                            metadata.getName(),
                            metadata.getDescription(),
                            metadata.getThumbnailUri().toString(),
                            metadata.supportsPhoto(),
                            metadata.supportsCamera()
                        )
                    )
                }
                // The same list object is posted and returned.
                resultLiveData.postValue(Result2.Success(metadataList2))
                return@withContext Result2.Success(metadataList2)
            } catch (e: Exception) {
                // Any failure, including a body that decodes to null or a size mismatch in the
                // guid lists, is logged, posted and returned as Failure.
                Log.errorThrowable("LauncherLookRemoteDataSource", "getLauncherLooks()", e)
                resultLiveData.postValue(Result2.Failure(e))
                return@withContext Result2.Failure(e)
            } finally {
                // Cleared on every path, so a later call can fetch again even after an error.
                fetching.set(false)
            }
        }
    }

    private fun parseLooks(json: String): SingleSource<List<MakeupItemMetadata>> {
        Log.verbose("LauncherLookRemoteDataSource", "response = $json")
        // A plain substring test: a body containing "result" anywhere is handed to Moshi, and one
        // without it goes straight to the launcher look fetch.
        if (!json.contains("result")) {
            return fetchMetadata()
        }
        // fromJson gives null for a JSON null body; the !! then throws inside flatMap, which turns
        // it into an error of the Single.
        val nonMSRResponse: LauncherLookResponse =
                MoshiConverter
                        .moshiKotlinJsonConverter
                        .adapter(LauncherLookResponse::class.java)
                        .fromJson(json)!!
        return if (nonMSRResponse.result.contents.isEmpty()) {
            fetchMetadata()
        } else {
            toMetadataSingle(nonMSRResponse)
        }
    }

    /**
     * The fallback source, used when the promotion response has no usable contents.
     */
    fun fetchMetadata(): Single<List<MakeupItemMetadata>> {
        return LookRepository
                .fetchLauncherLooks()
                .flatMap { nonMSRResponse: LauncherLookResponse -> this.toMetadataSingle(nonMSRResponse) }
    }

    /**
     * Example: contents [A look, C1 collection, B look, C2 collection] give collection guids [C1,
     * C2]; if fetchSubItemGuids returns [f1, f2], metadata is fetched for [A, f1, B, f2], and
     * entries 1 and 3 get guids C1 and C2 back. This relies on each fetch returning one entry per
     * requested guid, in the same order.
     */
    fun toMetadataSingle(nonMSRResponse: LauncherLookResponse): Single<List<MakeupItemMetadata>> {
        val serverTemplateList = nonMSRResponse.result.contents
        val collectionTemplateList: MutableList<LauncherLookTemplate> = ArrayList()
        for (serverLookTemplate in serverTemplateList) {
            // Exact, case-sensitive match on the type string, the same test used by resolveGuids
            // and fillMetadata.
            if ("MakeupCollection" == serverLookTemplate.type) {
                collectionTemplateList.add(serverLookTemplate)
            }
        }
        val firstLookInMakeupCollectionGuidList: MutableList<String> = ArrayList(collectionTemplateList.size)
        for (template in collectionTemplateList) {
            firstLookInMakeupCollectionGuidList.add(template.guid)
        }
        // The guid list passed on can be empty when no entry is a collection.
        return LookRepository
                .fetchSubItemGuids(firstLookInMakeupCollectionGuidList)
                .map { firstLookGuidList -> resolveGuids(nonMSRResponse.result.contents, firstLookGuidList) }
                .flatMap { firstLookGuidList ->
                    for (guid in firstLookGuidList) {
                        Log.verbose(
                                "LauncherLookRemoteDataSource",
                                "launcher look display guid = $guid"
                        )
                    }
                    // The metadata list must line up with contents index for index, because
                    // fillMetadata reads it by position.
                    LookRepository.fetchMakeupMetadata(firstLookGuidList)
                }
                .map { lookMetadataList: List<MakeupItemMetadata> -> fillMetadata(nonMSRResponse.result.contents, lookMetadataList) }
    }

    // Each makeup collection is replaced by the guid of its first look, in order.
    fun resolveGuids(
            contents: List<LauncherLookTemplate>,
            firstLookInMakeupCollectionGuidList: List<String>
    ): List<String> {
        val lookList: MutableList<String> = ArrayList()
        val containMakeupCollection: MutableList<Boolean> = ArrayList(contents.size)
        // Counts collections seen so far, so it indexes the first-look list rather than contents.
        var index = 0
        for (template in contents) {
            val hasMakeupCollection = if ("MakeupCollection" == template.type) {
                lookList.add(firstLookInMakeupCollectionGuidList.get(index++))
            } else {
                lookList.add(template.guid)
            }
            containMakeupCollection.add(hasMakeupCollection)
        }
        return lookList
    }

    /**
     * The index is the position in contents, and matching items are changed in place; the list
     * returned is the same list that was passed in.
     */
    fun fillMetadata(
            contents: List<LauncherLookTemplate>,
            lookMetadataList: List<MakeupItemMetadata>
    ): List<MakeupItemMetadata> {
        var index = 0
        for (template in contents) {
            if ("MakeupCollection" == template.type) {
                // The metadata was fetched under the first look's guid; putting the collection's
                // guid and type back makes the entry stand for the collection.
                lookMetadataList.get(index).guid = template.guid
                lookMetadataList.get(index).type = template.type
            }
            ++index
        }
        return lookMetadataList
    }
}
