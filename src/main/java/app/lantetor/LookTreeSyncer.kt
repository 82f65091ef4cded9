/*
 * Keeps the locally stored look category tree in step with the server tree. sync() guards against
 * repeated runs and may first clear the local tables; it then runs two things in parallel: a fetch
 * of the promotion order setting and a fetch of the full tree. The tree is saved as mappings and
 * preference order, then compared with the database to find deleted and newer categories. For
 * newer categories, category and look metadata are fetched, each category is written and its
 * thumbnails are preloaded. Deletions are marked only after every metadata write succeeds, and the
 * syncing flag with pendingSync lets concurrent callers share one running task.
 */
package app.lantetor

import app.content.CacheConfig
import app.content.dao.CursorUtils
import app.ids.YmkDatabase
import app.look.data.Look
import app.look.data.LookCategory
import app.look.data.LookTreeDao
import app.look.data.LookTreeSchema
import app.response.TreeResponse
import app.response.ValueListResponse
import app.util.CollectionUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MKCategoryV2Status
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.MakeupItemTreeManager
import com.bumptech.glide.Glide
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.google.common.base.Predicates
import com.google.common.collect.Collections2
import com.google.common.collect.ImmutableList
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.pf.common.utility.Log
import json.GsonHelper
import app.makeup.MakeupCategory
import rx.CompletableObservers
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/**
 * tag is used only as the log tag; channelId is passed only to the look metadata request.
 */
open class LookTreeSyncer(val tag: String, private val channelId: NetworkTaskHelper.NetworkTaskContext) {
    private val orderKey = "lookPromotionOrder"
    /**
     * Serializes sync() so the skip check, task creation and pendingSync swap happen as one step.
     */
    private val lock = Any()
    /**
     * Set by shouldSkipSync through getAndSet and cleared in the task's doFinally, so at most one
     * sync task runs at a time.
     */
    private val syncing = AtomicBoolean(false)
    /**
     * Holds the last started, cached sync task; skipped callers get it back, and before any sync
     * it is an already completed Completable.
     */
    private var pendingSync = Completable.complete()
    /**
     * dao and preference are open so a subclass can point the syncer at other storage.
     */
    open val dao: LookTreeDao
        get() = LookTreeSchema

    open val preference: CacheConfig
        get() = CacheConfig.lookCategoryTree

    /**
     * Returns the server looks of the category, keyed by guid, that are missing locally or newer
     * than the local copy. Only looks flagged for the requested mode count, and the scan stops
     * once 10 are collected, so later looks in the category are not checked in this pass.
     */
    fun getChangedLooks(modifiedCategory: LookCategory, supportMode: PanelDataCenter.SupportMode): Map<String, Look> {
        val looks = Lists.newArrayList<Look>()
        for (look in modifiedCategory.looks) {
            // && binds tighter than ||, so a look qualifies when the mode is EDIT and it has
            // isEditMode, or the mode is LIVE and it has isLiveMode.
            if (supportMode === PanelDataCenter.SupportMode.EDIT && look.isEditMode || supportMode === PanelDataCenter.SupportMode.LIVE && look.isLiveMode) {
                looks.add(look)
            }
            // only the first 10 wanted looks are checked
            if (looks.size >= 10) {
                break
            }
        }
        if (CollectionUtils.isEmpty(looks)) {
            return emptyMap()
        }
        val db = YmkDatabase.getWritableDatabase()
        // Local looks are looked up under both the requested mode and ALL; if a guid comes back
        // twice, toMap keeps the last one.
        val localLooks = dao.getLooksInCategoryByGuids(db, modifiedCategory.categoryId, Lists.transform(looks) { look: Look -> look.guid }, ImmutableList.of(supportMode, PanelDataCenter.SupportMode.ALL)).map { look: Look -> look.guid to look }
                .toMap()
        val list = Lists.newArrayList<Look>()
        for (look in looks) {
            val local = localLooks[look.guid]
            // Equal timestamps count as up to date: local 100 against server 100 is skipped, while
            // server 101 keeps the look.
            if (local != null && local.lastModified >= look.lastModified) {
                continue
            }
            list.add(look)
        }
        return list.map { look: Look -> look.guid to look }.toMap()
    }

    /**
     * Category metadata and the metadata of its changed looks.
     */
    data class GetMetadataResult(val categoryMetadata: MakeupCategory, val lookMetadataList: List<MakeupItemMetadata>)

    fun loadLocalCategories(): Map<Long, LookCategory> {
        val localResult = Maps.newHashMap<Long, LookCategory>()
        val db = YmkDatabase.getReadableDatabase()
        val modes = ImmutableList.of(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.LIVE, PanelDataCenter.SupportMode.EDIT)
        for (category in dao.getCategories(db, modes)) {
            localResult[category.categoryId] = category
        }
        return localResult
    }

    /**
     * Merges the changed looks for EDIT and LIVE into one list without repeated guids, EDIT
     * entries first, and requests their metadata in a single call. An empty category or no changes
     * yields an empty list without any network call.
     */
    fun fetchLookMetadata(modifiedCategory: LookCategory): Single<List<MakeupItemMetadata>> {
        if (CollectionUtils.isEmpty(modifiedCategory.looks)) {
            return Single.just(Collections.emptyList())
        }
        val needUpdateLookMap = getChangedLooks(modifiedCategory, PanelDataCenter.SupportMode.EDIT)
        val needUpdateLiveLookMap = getChangedLooks(modifiedCategory, PanelDataCenter.SupportMode.LIVE)
        val needUpdateLook: MutableList<Look> = Lists.newArrayList(needUpdateLookMap.values)
        // A look wanted in both modes sits in both maps; adding it only when absent from the EDIT
        // map avoids requesting it twice.
        for ((key, value) in needUpdateLiveLookMap) {
            if (!needUpdateLookMap.containsKey(key)) {
                needUpdateLook.add(value)
            }
        }
        return if (CollectionUtils.isEmpty(needUpdateLook)) {
            Single.just(Collections.emptyList())
        } else Factory.GetMKItemMetadataByGuidBuilder(Lists.transform(needUpdateLook) { look: Look -> look.guid }, channelId).build().map(Factory.GetMKItemMetadataByGuidBuilder.newMetadataListMapper())
    }

    /**
     * Get metadata of the modified categories and of their changed looks from server.
     *
     * @param modifiedCategories category need get metadata
     * @return categories with their changed looks
     */
    fun getCategoryMetadataFromServer(modifiedCategories: List<LookCategory>): Observable<GetMetadataResult> {
        // Category metadata is fetched first, in batches. Each modified category then gets its own
        // look metadata request, and the results are merged, so emissions follow completion order
        // rather than input order.
        return fetchCategoryMetadata(modifiedCategories).flatMapObservable { mkCategoryMetadataList: List<MakeupCategory> ->
            val modifiedCategoryWithLooks: MutableList<Observable<GetMetadataResult>> = Lists.newArrayList()
            for (category in modifiedCategories) {
                val observable = fetchLookMetadata(category).map { metadataList: List<MakeupItemMetadata> ->
                    for (meta in mkCategoryMetadataList) {
                        if (meta.categoryId == category.categoryId) {
                            return@map GetMetadataResult(meta, metadataList)
                        }
                    }
                    throw IllegalStateException("fetch metadata error")
                }.toObservable()
                modifiedCategoryWithLooks.add(observable)
            }
            Observable.merge(modifiedCategoryWithLooks)
        }
    }

    /**
     * Writes one category with its changed looks inside a database transaction.
     */
    fun insertLookTreeAsync(response: TreeResponse, result: GetMetadataResult) {
        val db = YmkDatabase.getWritableDatabase()
        CursorUtils.runInTransaction(db) {
            dao.saveCategory(db, buildCategory(response, result))
        }
    }

    /**
     * Marks deleted looks category by category, skipping categories with a null or empty list, and
     * then marks all deleted categories in one call.
     */
    fun markDeletedLooks(compareResult: CompareResult) {
        if (!CollectionUtils.isEmpty(compareResult.deletedLooks)) {
            for (categoryId in compareResult.deletedLooks.keys) {
                val deletedLookMap = compareResult.deletedLooks[categoryId]
                if (CollectionUtils.isEmpty(deletedLookMap)) {
                    continue
                }
                val writeDb = YmkDatabase.getWritableDatabase()
                dao.markLooksDeleted(writeDb, deletedLookMap!!, categoryId)
            }
        }
        if (!CollectionUtils.isEmpty(compareResult.deletedCategories)) {
            val writeDb = YmkDatabase.getWritableDatabase()
            dao.markCategoriesDeleted(writeDb, compareResult.deletedCategories)
        }
    }

    /**
     * deletedLooks is filled only for categories that exist locally and are newer on the server.
     */
    data class CompareResult(val deletedCategories: List<Long>, val modifiedCategories: List<LookCategory>, val deletedLooks: Map<Long, List<String>>) {
        /**
         * deletedLooks is ignored here, but every category with deleted looks is also in
         * modifiedCategories, so it still counts.
         */
        val hasChanges: Boolean
            get() = !CollectionUtils.isEmpty(deletedCategories) || !CollectionUtils.isEmpty(modifiedCategories)
    }

    /**
     * Starts a Glide preload for each look thumbnail; the loop does not wait for the downloads.
     */
    fun preloadThumbnails(result: GetMetadataResult) {
        for (metadata in result.lookMetadataList) {
            Glide.with(Globals.getContext()).load(metadata.thumbnailUri.toString()).preload()
        }
    }

    /**
     * Clears all mappings first, then writes the guid list for each category in tree order, all
     * inside one transaction.
     */
    fun saveLookMapping(response: TreeResponse) {
        Log.debug(tag, "start save look mapping")
        CursorUtils.runInTransaction(YmkDatabase.getWritableDatabase()) {
            dao.clearMappings(YmkDatabase.getWritableDatabase())
            for (category in response.tree) {
                val looks = Lists.newArrayList<String>()
                for (item in category.makeupItems) {
                    looks.add(item.guid)
                }
                dao.setCategoryLooks(YmkDatabase.getWritableDatabase(), category.categoryId, looks)
            }
        }
        Log.debug(tag, "finish save look mapping")
    }

    /**
     * Stores each category's look order as JSON under a key with the category id appended, and the
     * overall category order under one key. For example, category 7 goes to
     * LOOK_TREE_LOOK_ORDER_7.
     */
    open fun saveLookOrder(response: TreeResponse) {
        Log.debug(tag, "finish save look order")

        val categories = Lists.newArrayList<Long>()
        for (category in response.tree) {
            categories.add(category.categoryId)

            //save look order in category
            val looks = Lists.newArrayList<String>()
            for (item in category.makeupItems) {
                looks.add(item.guid)
            }
            LookCategoryUnit.pref.setString("LOOK_TREE_LOOK_ORDER_" + category.categoryId, GsonHelper.toJson(LookCategoryUnit.Companion.LookOrder(looks)))
        }
        LookCategoryUnit.pref.setString("LOOK_TREE_CATEGORY_ORDER", GsonHelper.toJson(LookCategoryUnit.Companion.CategoryOrder(categories)))
        Log.debug(tag, "finish save look order")
    }

    /**
     * Returns true when the cache is not expired or another sync holds the flag. getAndSet runs
     * only after the expiry check, so a fresh cache never sets the flag; when this returns false
     * the flag is now set and the caller must clear it.
     */
    fun shouldSkipSync(): Boolean {
        // check this category already sync.
        if (!preference.isExpired) {
            Log.debug(tag, "skip sync server since app already get latest category today.")
            return true
        }

        // check category sync on going
        if (syncing.getAndSet(true)) {
            Log.debug(tag, "skip sync server since app still syncing latest category.")
            return true
        }
        return false
    }

    /**
     * Fetches the generic setting for orderKey and stores the raw response as JSON; the value is
     * then discarded, so only completion or error reaches the caller.
     */
    open fun syncLookOrder(): Completable {
        Log.debug(tag, "start get look order from server")
        return Factory.GetGenericSettingByChannelBuilder(Collections.singleton(orderKey), true).build().doOnSuccess { response: ValueListResponse -> storeLookOrder(response) }.ignoreElement()
    }

    private fun storeLookOrder(response: ValueListResponse) {
        LookCategoryUnit.pref.setString("LOOK_PROMOTION_ORDER_KEY", GsonHelper.toJson(response))
        Log.debug(tag, "finish get look order from server")
    }

    /**
     * Fetches the full tree on the io scheduler. Errors while saving the mapping or order are
     * logged and swallowed so the metadata sync still runs, but an error from the fetch itself
     * fails the Completable.
     */
    open fun syncLookTree2(): Completable {
        Log.debug(tag, "start get look order from server")
        return Factory.GetLookTreeBuilder(LookCategoryUnit.LookTreeType.ALL).build()
                .subscribeOn(Schedulers.io())
                .doOnSuccess { response ->
                    try {
                        Log.debug(tag, "finish get look order from server")
                        saveLookMapping(response)
                        saveLookOrder(response)
                    } catch (e: Throwable) {
                        Log.errorThrowable(tag, "save look mapping failed!, please check exception", e)
                    }
                }
                .flatMapCompletable { response: TreeResponse -> syncMetadata(response) }
    }

    /**
     * With no changes, completes at once without any metadata request. Otherwise each category
     * result is written and its thumbnails preloaded as it arrives. toList waits for all of them,
     * and deletions are marked only when every category succeeded, so an error leaves deleted
     * items unmarked.
     */
    fun syncMetadata(response: TreeResponse): Completable {
        Log.debug(tag, "start compare local look tree and get compare result")
        val compareResult = compareWithLocal(response.tree)
        Log.debug(tag, "finish compare local look tree and get compare result")
        if (compareResult.hasChanges) {
            Log.debug(tag, "start get look metadata from server")
            return getCategoryMetadataFromServer(compareResult.modifiedCategories)
                    .doOnNext { result: GetMetadataResult ->
                        Log.debug(tag, "finish get look metadata from server")
                        Log.debug(tag, "start insert look tree to db")
                        insertLookTreeAsync(response, result)
                        Log.debug(tag, "finish insert look tree to db")
                        preloadThumbnails(result)
                    }
                    .toList()
                    .ignoreElement()
                    .doOnComplete {
                        Log.debug(tag, "start mark deleted looks")
                        markDeletedLooks(compareResult)
                        Log.debug(tag, "finish mark deleted looks")
                    }
        }
        return Completable.complete()
    }

    /**
     * When skipped, returns pendingSync: the running task while a sync is in flight, or else the
     * last task, or an already completed one when the cache is fresh.
     */
    fun sync(): Completable {
        synchronized(lock) {
            if (shouldSkipSync()) {
                return pendingSync
            }
            // A stale language first wipes the category tables, so every category then counts as
            // new in compareWithLocal.
            val clearTask = if (preference.isLanguageStale()) clearLookTreeAsync() else Completable.complete()
            // cache() makes the subscribe below the single run; callers subscribing to pendingSync
            // share its outcome instead of starting another network run.
            val task = clearTask.andThen(Completable.mergeArray(syncLookOrder(), syncLookTree2())).cache()
            pendingSync = task
            // The sync starts here whether or not the caller subscribes. doFinally clears the
            // syncing flag whether the task completes or errors.
            task
                    .doFinally { syncing.set(false) }
                    .subscribe(CompletableObservers.forAction { preference.removeEntry(System.currentTimeMillis().toString()) })
            return pendingSync
        }
    }

    /**
     * Converts the server tree into LookCategory objects keyed by id; if an id repeats, the later
     * entry wins.
     */
    fun buildLocalMap(tree: List<TreeResponse.TreeCategory>): Map<Long, LookCategory> {
        val result = Maps.newHashMap<Long, LookCategory>()
        for (category in tree) {
            result[category.categoryId] = LookCategory.LookCategoryBuilder()
                    .setCategoryId(category.categoryId)
                    .setLastModified(category.lastModified)
                    .setInternalName(category.internalName)
                    .setEditMode(category.editMode)
                    .setLiveMode(category.liveMode)
                    .setLooks(buildLooks(category.categoryId, category.makeupItems))
                    .build()
        }
        return result
    }

    /**
     * Builds the category to store from server metadata plus the tree entry with the same id. Only
     * looks that have metadata and also appear in that entry are included, taking lastModified
     * from the tree and JSON from the metadata. The tree must contain the category id, or item!!
     * throws NullPointerException.
     */
    fun buildCategory(response: TreeResponse, result: GetMetadataResult): LookCategory {
        val categoryMetadata = result.categoryMetadata
        val item = response.tree.firstOrNull { o: TreeResponse.TreeCategory -> o.categoryId == categoryMetadata.categoryId }
        val looks = Lists.newArrayList<Look>()
        for (look in result.lookMetadataList) {
            for (lookWithMetadata in item!!.makeupItems) {
                if (lookWithMetadata.guid == look.guid) {
                    // Edit and live flags come from the metadata's photo and camera support, not
                    // from the tree item.
                    looks.add(Look.LookBuilder()
                            .setCategoryId(categoryMetadata.categoryId)
                            .setGuid(look.guid)
                            .setEditMode(look.supportsPhoto())
                            .setLiveMode(look.supportsCamera())
                            .setLastModified(lookWithMetadata.lastModified)
                            .setJson(look.toString())
                            .build())
                }
            }
        }
        return LookCategory.LookCategoryBuilder()
                .setCategoryId(categoryMetadata.categoryId)
                .setLastModified(categoryMetadata.lastModified)
                .setInternalName(categoryMetadata.internalName)
                .setName(categoryMetadata.name)
                .setEditMode(item!!.editMode)
                .setLiveMode(item.liveMode)
                .setLooks(looks)
                .build()
    }

    /**
     * Builds looks from tree items only; no JSON is set here, unlike buildCategory.
     */
    fun buildLooks(categoryId: Long, list: List<TreeResponse.TreeItem>): List<Look> {
        val looks = Lists.newArrayList<Look>()
        for (look in list) {
            looks.add(Look.LookBuilder()
                    .setCategoryId(categoryId)
                    .setGuid(look.guid)
                    .setEditMode(look.editMode)
                    .setLiveMode(look.liveMode)
                    .setLastModified(look.lastModified)
                    .build())
        }
        return looks
    }

    /**
     * Compares the server tree against every local category across all three modes.
     */
    fun compareWithLocal(tree: List<TreeResponse.TreeCategory>): CompareResult {
        val requestMap = buildLocalMap(tree)
        val localMap = loadLocalCategories()

        //find deleted categories
        val deletedCategories = Lists.newArrayList<Long>()
        // A local category that is absent from the server tree is treated as deleted.
        for (category in localMap.values) {
            if (!requestMap.containsKey(category.categoryId)) {
                deletedCategories.add(category.categoryId)
            }
        }
        //compare & find updated categories
        val modifiedCategories = Lists.newArrayList<LookCategory>()
        val deletedLooksMap: MutableMap<Long, List<String>> = HashMap()
        for (requestCategory in requestMap.values) {
            val localCategory = localMap[requestCategory.categoryId]
            // A category missing locally, or strictly older locally, counts as modified: local 5
            // against server 5 is unchanged, while server 6 is modified.
            if (localCategory == null || localCategory.lastModified < requestCategory.lastModified) { //look update/ insert/ delete
                modifiedCategories.add(requestCategory)
                if (localCategory != null) { //find category deleted looks
                    val currentLooks = requestCategory.looks.map { it.guid }
                    val db = YmkDatabase.getReadableDatabase()
                    val modes = ImmutableList.of(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.LIVE, PanelDataCenter.SupportMode.EDIT)
                    val lastLooks = dao.getLooksInCategory(db, requestCategory.categoryId, modes).map { it.guid }
                    // Guids stored locally for the category but absent from the new tree are
                    // deleted; for example, local [a, b, c] with tree [a, c] gives [b].
                    deletedLooksMap[requestCategory.categoryId] = Collections2.filter(lastLooks, Predicates.not(Predicates.`in`(currentLooks)))
                            .toList()
                }
            }
        }
        return CompareResult(deletedCategories, modifiedCategories, deletedLooksMap)
    }

    /**
     * Resets the category tables on the database query scheduler; sync() chains this before any
     * network call starts.
     */
    open fun clearLookTreeAsync(): Completable {
        return Completable.fromRunnable {
            Log.debug(tag, "begin delete look tree")
            LookCategoryUnit.resetCategoryTables()
            Log.debug(tag, "finish delete look tree")
        }.subscribeOn(YmkDatabase.queryScheduler)
    }

    /**
     * Splits categories into batches of at most 30, so 65 categories give batches of 30, 30 and 5,
     * with one metadata request each. flatMapSingle can run the requests concurrently, and the
     * results are flattened into one list whose order may differ from the input order.
     */
    fun fetchCategoryMetadata(modifiedCategories: List<LookCategory>): Single<List<MakeupCategory>> {
        return if (CollectionUtils.isEmpty(modifiedCategories)) {
            Single.just(Collections.emptyList())
        } else Observable.fromIterable(Lists.partition(modifiedCategories, 30))
                .map { requests: List<LookCategory> -> toTreeRequests(requests) }
                .flatMapSingle { mkCategories: List<MakeupItemTreeManager.CategoryDetail> -> Factory.GetMKCategoryMetadataBuilder(mkCategories).build() }
                .flatMapIterable { list: List<MakeupCategory> -> list }
                .toList()
    }

    private fun toTreeRequests(categories: List<LookCategory>): List<MakeupItemTreeManager.CategoryDetail> {
        val details = Lists.newArrayList<MakeupItemTreeManager.CategoryDetail>()
        for (category in categories) {
            val detail = MakeupItemTreeManager.CategoryDetail()
            detail.categoryId = category.categoryId
            // maxId is filled from the category's lastModified value.
            detail.maxId = category.lastModified
            // Every request detail is sent in New mode and marked visible.
            detail.mode = MKCategoryV2Status.CategoryMode.New
            detail.visible = true
            details.add(detail)
        }
        return details
    }
}
