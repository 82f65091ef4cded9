/*
 * Fetches animated category and template metadata from the network, records it in the local YMK
 * database, downloads and unzips template packages, and tracks which animation effect and sticker
 * guids are currently applied. queryInitialAnimation runs four IAPWebStoreHelper loads and reports
 * their combined result once through initCompleteChannel. Each report closes that channel, so
 * resetInitCompleteChannel must run before a later report. The two template fetchers call
 * getTemplateResponse and filter the returned templates against the caller's guids and the
 * database. Each kept template is then either recorded as a folder directly (loadTemplateFolder →
 * saveQuaviRio) or downloaded, unzipped and recorded (createDownload → unzipDownloadedFile →
 * saveQuaviRio). The applied-guid lists and thumbnailMap are object-level state shared by every
 * caller, with no locking in this code.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities

import android.annotation.SuppressLint
import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Base64
import quavirio.AnimatedCategoryDao
import quavirio.AnimatedCategoryInfo
import quavirio.QuaviRioMetadata
import quavirio.QuaviRioMetadataDao
import quavirio.TemplateRecord
import quavirio.TemplateRecordDao
import app.appinfo.PfCommons
import app.common.ImageUtils2
import app.content.AppGuard
import app.content.ZipUtils
import app.content.dao.CursorUtils
import app.download.cache.ListJoiner
import app.eventtemplate.CategoryWeight
import app.ids.AnimatedEffectFragment
import app.ids.YmkDatabase
import filerecord.FileRecord
import app.response.CollageTemplatesResponse
import app.template.TemplatePaths
import app.util.CollectionUtils
import app.util.ObjUtils
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CollageType
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.unzipped.UnzippedAnimationMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youperfect.widgetpool.textbubble.submenu.EffectSubMenuFragment
import com.torletro.youperfect.widgetpool.textbubble.submenu.StickerSubMenuFragment
import com.pf.common.downloader.UnzipHelper
import com.pf.common.glide.GlideUtils
import com.pf.common.network.DownloadKey
import com.pf.common.network.DownloadTask
import com.pf.common.network.DownloadTask2
import com.pf.common.network.DownloadUnits.DownloadUnitBuilder as FileDownloader
import com.pf.common.network.NetworkTaskManager
import com.pf.common.network.TypedPair
import com.pf.common.utility.CacheStrategies
import com.pf.common.utility.Log
import io.reactivex.Single
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import network.NetworkTaskProvider
import network.RetryConfig
import rx.ListenableFutures
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.URI
import java.util.Date
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Singleton, so the channel, the applied-guid lists and the thumbnail map live for the whole
 * process and are shared by all callers.
 */
@ExperimentalCoroutinesApi
object AnimatedHelper {

    private const val TAG = "AnimatedHelper"
    /**
     * Logs any uncaught throwable from coroutines launched on scope, so a failure inside a preview
     * update is only logged and does not propagate.
     */
    private val coroutineExceptionHandler: CoroutineExceptionHandler by lazy {
        CoroutineExceptionHandler { _, throwable -> Log.errorThrowable(TAG, "coroutineExceptionHandler", throwable) }
    }
    /**
     * Default-dispatcher scope used by the two preview-info updaters; nothing here cancels it, so
     * launched work is not tied to the calling fragment's lifetime.
     */
    private val scope = CoroutineScope(Dispatchers.Default + coroutineExceptionHandler)
    /**
     * Keyed by guid; the updaters only overwrite keys that are already present, replacing the
     * stored image location with a base64 PNG data URI.
     */
    private val thumbnailMap: HashMap<String, String> by lazy { HashMap<String, String>() }
    /**
     * Guids of applied effects in insertion order; only the first entry is read by
     * getCurrentEffectGuid, and duplicates are possible because add does not check.
     */
    private val currentApplyingAnimationEffectList: ArrayList<String> by lazy { ArrayList<String>() }
    /**
     * Sticker guids in insertion order, joined with "^" to build the applying key.
     */
    private val currentApplyingAnimationStickerList: ArrayList<String> by lazy { ArrayList<String>() }
    /**
     * A rendezvous channel (default capacity) carrying one init result; since
     * resetInitCompleteChannel swaps the instance, receivers should read this property after the
     * reset rather than keep an earlier reference.
     */
    var initCompleteChannel = Channel<Boolean>()
        private set

    @SuppressLint("CheckResult")
    @JvmStatic
    fun queryInitialAnimation(): Single<Boolean> {
        // The three sources run in parallel: categories chained into hot content, promoted
        // effects, and promoted stickers; the result is true only when all three emit true, e.g.
        // true, false, true gives false.
        return Single.zip(
                IAPWebStoreHelper.loadAnimatedContentCategories()
                        .flatMap {
                            // Hot content loads only after the category load succeeds; the
                            // category load's boolean is dropped, so only the hot-content result
                            // fills the first slot.
                            IAPWebStoreHelper.loadHotAnimatedContent()
                        },
                IAPWebStoreHelper.loadPromotedAnimationEffects(),
                IAPWebStoreHelper.loadPromotedAnimationStickers(),
                Function3<Boolean, Boolean, Boolean, Boolean> { first, second, third -> first && second && third })
                .map {
                    // Reports on the channel before passing the value downstream; the send runs on
                    // its own coroutine, so this map does not wait for a receiver.
                    sendInitCompleteMessageAndCloseChannel(it)
                    it
                }.onErrorReturn {
                    // Any error from any load becomes false, both on the channel and for the
                    // subscriber, so this Single never emits an error.
                    Log.errorThrowable(TAG, "animationInitialQuery error!", it)
                    sendInitCompleteMessageAndCloseChannel(false)
                    false
                }.subscribeOn(Schedulers.io())
    }

    /**
     * The send suspends until a receiver takes the value, and the channel is closed right after,
     * so a second call on the same instance would throw ClosedSendChannelException at send;
     * resetInitCompleteChannel must run between reports.
     */
    private fun sendInitCompleteMessageAndCloseChannel(initResult: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            initCompleteChannel.send(initResult)
            initCompleteChannel.close()
        }
    }

    @JvmStatic
    fun resetInitCompleteChannel() {
        // Installs a fresh channel; a coroutine still suspended on a send to the previous instance
        // stays attached to that old one.
        initCompleteChannel = Channel()
    }

    /**
     * Root under the app's internal files dir, ending in a separator so a guid can be appended
     * directly.
     */
    private fun getTemplateRootPath(): String {
        return Globals.getApplication().filesDir.absolutePath + File.separator + "download" + File.separator + "template" + File.separator
    }

    /**
     * For example, guid "abc" gives <filesDir>/download/template/abc.
     */
    private fun getTemplateFolderPath(guid: String): String {
        return getTemplateRootPath() + guid
    }

    @JvmStatic
    fun queryAnimatedCategories(categoriesId: List<String>?): Single<Boolean> {
        // Requests all given category ids joined into one parameter, in the current language, then
        // replaces each returned category's row in the database.
        return Factory.getGetAnimatedCategoryBundle(
                ListJoiner.join(categoriesId),
                Value.getLanguage())
                .subscribeOn(Schedulers.io())
                .flatMap { response ->
                    val db = YmkDatabase.getWritableDatabase()
                    val size = response.categoryList.size
                    for (index in 0 until size) {
                        val animatedCategoryMetaData = response.categoryList[index]
                        // The new row starts as not new, with the response's lastModified parsed
                        // to a Long, or 0 when the response has none.
                        val animatedCategoryInfo = AnimatedCategoryInfo(
                                guid = animatedCategoryMetaData.categoryId,
                                jsonString = animatedCategoryMetaData.jsonString,
                                isNew = false,
                                lastModified = animatedCategoryMetaData.lastModified?.toLong() ?: 0L
                        )
                        val info = AnimatedCategoryDao.instance.findByGuid(db, animatedCategoryMetaData.categoryId)
                        if (info != null) {
                            val prevTime = info.lastModified
                            // An existing row with a different timestamp, or a response without
                            // one, marks the category new; e.g. stored 100 and response "120"
                            // gives isNew true, response "100" keeps false. A category seen for
                            // the first time stays not new.
                            if (animatedCategoryMetaData.lastModified == null || prevTime != animatedCategoryMetaData.lastModified.toLong()) {
                                animatedCategoryInfo.isNew = true
                            }
                            // Deleting the old row first lets insertIfAbsent write the fresh info;
                            // the delete and insert are not grouped in a transaction here.
                            AnimatedCategoryDao.instance.deleteByGuid(db, info.guid)
                        }
                        AnimatedCategoryDao.instance.insertIfAbsent(db, animatedCategoryInfo)
                    }
                    // Emits true once the loop ends; request or database failures reach the
                    // subscriber as errors instead.
                    Single.just(true)
                }
    }

    @JvmStatic
    fun getQuaviRioFiles(guidList: List<String>,
                                 type: CategoryType,
                                 supportVersion: String
    ): Single<List<File>> {
        // Fetches metadata for the requested guids with no activity attached, then picks the
        // templates that need a fresh local record.
        return getTemplateResponse(
                guidList,
                supportVersion,
                null,
                NetworkTaskManager.TaskPriority.NORMAL)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { response ->
                    if (CollectionUtils.isEmpty(response.templates)) {
                        // An empty template list fails the whole Single instead of emitting an
                        // empty file list.
                        throw RuntimeException("The template is empty")
                    }

                    val needDownloadList = mutableListOf<CollageTemplatesResponse.CollageTemplate>()
                    run {
                        response.templates.forEach {
                            if (type != it.categoryType) {
                                return@forEach
                            }

                            // freeTry is true when usage_type is "free" in any letter case; it is
                            // set before the guid filter, so every template of the matching type
                            // gets it.
                            it.freeTry = "free".equals(it.usage_type, true)

                            // Skips templates that were not requested or have no thumbnail.
                            if (!guidList.contains(it.guid) || TextUtils.isEmpty(it.thumbnail)) {
                                return@forEach
                            }

                            val templateRecord = TemplateRecordDao.findByGuid(YmkDatabase.getReadableDatabase(), it.guid)
                            // A template with no local record always gets one.
                            if (templateRecord == null) {
                                needDownloadList.add(it)
                                return@forEach
                            }
                            // Missing metadata counts as timestamp 0, so a recorded template whose
                            // server lastModified is nonzero but has no stored metadata is
                            // recorded again.
                            val metadata = QuaviRioMetadataDao.queryMetadata(YmkDatabase.getReadableDatabase(), -1, it.guid)
                            val prevTime = metadata?.lastModified ?: 0L

                            if (it.lastModified != prevTime) {
                                // The stale record is removed first, so the new record does not
                                // sit beside it.
                                TemplateRecordDao.deleteByGuid(YmkDatabase.getReadableDatabase(), it.guid)
                                needDownloadList.add(it)
                            }
                        }
                    }


                    val downloadTasks = mutableListOf<Single<File>>()

                    run {
                        needDownloadList.forEach {
                            // These folders use TemplatePaths.ROOT plus the guid, not
                            // getTemplateFolderPath.
                            downloadTasks.add(loadTemplateFolder(it, File(TemplatePaths.ROOT + it.guid)))
                        }
                    }

                    // Keeps the task list non-empty when nothing needs recording.
                    if (downloadTasks.isEmpty()) {
                        downloadTasks.add(Single.just(File("")))
                    }

                    ListenableFutures.successfulAsList(downloadTasks)
                }
    }


    @JvmStatic
    fun getCollageTemplateFiles(guidList: List<String>,
                                supportVersion: String,
                                preDownloadList: Set<String>,
                                type: CategoryType,
                                collageType: String
    ): Single<List<File>> {
        // Same fetch as getQuaviRioFiles, but also filters on collage layout, lock state and store
        // availability, and splits templates into a low-priority pre-download list and a
        // direct-record list.
        return getTemplateResponse(guidList, supportVersion, null, NetworkTaskManager.TaskPriority.NORMAL)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { response ->
                    if (CollectionUtils.isEmpty(response.templates)) {
                        throw RuntimeException("The template is empty")
                    }

                    val needPreDownloadList = mutableListOf<CollageTemplatesResponse.CollageTemplate>()
                    val needDownloadList = mutableListOf<CollageTemplatesResponse.CollageTemplate>()
                    run {
                        response.templates.forEach {
                            if (type != it.categoryType) {
                                return@forEach
                            }
                            // For animated content the template's layout must equal collageType,
                            // ignoring case.
                            if (type == CategoryType.ANIMATEDCONTENT && !collageType.equals(it.collagelayout, true)) {
                                return@forEach
                            }
                            // Locked templates are skipped entirely.
                            if (isAnimationLocked(it)) {
                                return@forEach
                            }
                            // freeTry follows different usage_type values: "free" for animated
                            // content, "purchase" for other types. A template that is not freeTry
                            // is kept only when Google Play is available, e.g. animated content
                            // with usage_type "premium" on a device without Play is skipped.
                            if (type == CategoryType.ANIMATEDCONTENT) {
                                it.freeTry = "free".equals(it.usage_type, true)
                                if (!it.freeTry) {
                                    if (!AppGuard.isGooglePlayAvailable()) {
                                        return@forEach
                                    }
                                }
                            } else {
                                it.freeTry = "purchase".equals(it.usage_type, true)
                                if (!it.freeTry) {
                                    if (!AppGuard.isGooglePlayAvailable()) {
                                        return@forEach
                                    }
                                }
                            }

                            val templateRecord = TemplateRecordDao.findByGuid(YmkDatabase.getReadableDatabase(), it.guid)

                            // Requires a requested guid, a thumbnail and a download url; the
                            // record lookup above is only used after this check passes.
                            if (guidList.contains(it.guid).not() || TextUtils.isEmpty(it.thumbnail) || TextUtils.isEmpty(it.downloadurl)) {
                                return@forEach
                            }

                            // Matching is on the thumbnail, not the guid; such templates are
                            // queued for download only when unrecorded, and never reach the
                            // direct-record list either way.
                            if (preDownloadList.contains(it.thumbnail)) {
                                if (templateRecord == null) {
                                    it.isPreDownload = true
                                    needPreDownloadList.add(it)
                                }
                                return@forEach
                            }
                            // Existing records are never replaced here, since no lastModified
                            // comparison is made.
                            if (templateRecord == null) {
                                needDownloadList.add(it)
                            }
                        }
                    }


                    val downloadTasks = mutableListOf<Single<File>>()
                    needPreDownloadList.forEach {
                        // Downloads at LOW priority into <cacheDir>/download/template/<guid>,
                        // named after the url's last path segment (e.g. ".../pack.zip" gives
                        // "pack.zip") and keyed by guid, then unzips and records the result.
                        val downloadTask =
                                createDownload(
                                        downloadUrl = ObjUtils.safe(it.downloadurl),
                                        fileNameWithExtension = File(it.downloadurl).name,
                                        cacheFolder = getCacheTemplatePath(it.guid),
                                        downloadKey = DownloadKey.StringKey.of(ObjUtils.safe(it.guid)),
                                        fileSize = it.downloadFileSize,
                                        priority = NetworkTaskManager.TaskPriority.LOW)
                                        .observeDefault()
                                        .map { input -> unzipDownloadedFile(it, input) }
                        downloadTasks.add(downloadTask)
                    }

                    needDownloadList.forEach {
                        // Templates on this list are only recorded at their folder path; no
                        // download starts for them here.
                        downloadTasks.add(loadTemplateFolder(it, File(getTemplateFolderPath(it.guid))))
                    }

                    if (downloadTasks.isEmpty()) {
                        downloadTasks.add(Single.just(File("")))
                    }

                    ListenableFutures.successfulAsList(downloadTasks)
                }
    }

    /**
     * Locked only when the metadata is non-null, subType is non-empty, the blacklist preference is
     * on, the category is animated content and subType is in skippedSubTypes; null metadata gives
     * false.
     */
    fun isAnimationLocked(metaData: CollageTemplatesResponse.CollageTemplate?): Boolean {
        return metaData?.run {
            !StringUtils2.isEmpty(subType) && PreferenceHelper.isSubtypeBlackListEnabled()
                    && (categoryType == CategoryType.ANIMATEDCONTENT)
                    && IAPWebStoreHelper.skippedSubTypes.contains(subType)
        } ?: false
    }

    /**
     * Writes the database record and starts a Glide thumbnail preload, then emits the folder at
     * once; no download or unzip happens here, and the record is written on the calling thread.
     */
    private fun loadTemplateFolder(metadata: CollageTemplatesResponse.CollageTemplate,
                                   folder: File): Single<File> {
        saveQuaviRio(
                dstFolder = folder,
                metadata = metadata,
                recordGaSuccessEvent = true
        )
        GlideUtils.preloadImage(PfCommons.getAppContext(), metadata.thumbnail)
        return Single.just(folder)
    }

    fun unzipToTemplateFolder(metadata: CollageTemplatesResponse.CollageTemplate,
                              srcFile: File?): File {
        // Creates the guid folder under the files dir and places the no-media file in it before
        // unzipping.
        val dstFolder = File(getTemplateFolderPath(metadata.guid))
        dstFolder.mkdirs()
        ZipUtils.createNoMediaFile(dstFolder)

        return UnzipHelper.unzipToDirectory(dstFolder, srcFile)
    }

    @Throws(FileNotFoundException::class)
    fun unzipDownloadedFile(metadata: CollageTemplatesResponse.CollageTemplate,
                            input: TypedPair.FilePair): File {
        // The downloaded zip is deleted after unzipping; a failed delete is only logged.
        val outputFile: File = unzipToTemplateFolder(metadata, input.file)
        if (!input.file.delete()) {
            Log.error(TAG, "delete file fail")
        }
        if (outputFile == null) {
            throw FileNotFoundException()
        }

        // Applies the same freeTry rule as getCollageTemplateFiles, but decides by the type string
        // instead of categoryType.
        if ("AnimatedContent" == metadata.type) {
            metadata.freeTry = "free".equals(metadata.usage_type, true)
        } else {
            metadata.freeTry = "purchase".equals(metadata.usage_type, true)
        }

        // Records the unzipped folder with the success-event flag off.
        saveQuaviRio(outputFile, metadata, false)
        return outputFile
    }

    fun saveQuaviRio(dstFolder: File,
                             metadata: CollageTemplatesResponse.CollageTemplate,
                             recordGaSuccessEvent: Boolean) {
        val categoryType = metadata.categoryType
        val collageType = metadata.collageType
        val collageLayout = metadata.collageLayout
        val tid = metadata.tid
        val guid = metadata.guid
        // Creation time of the record in milliseconds since the epoch.
        val timestamp = Date().time
        // Nothing is saved for any category other than ANIMATEDCONTENT, because
        // createUnzippedMetadata returns null for every other type.
        val templateMetadata: FileRecord = createUnzippedMetadata(dstFolder, categoryType, collageType) ?: return
        // The weight combines the category with the unzipped metadata's index.
        val categoryWeight = CategoryWeight(categoryType, templateMetadata.index.toDouble())
        val templateRecord = TemplateRecord(tid, timestamp, templateMetadata, categoryWeight, collageType, collageLayout, guid)
        val db: SQLiteDatabase = YmkDatabase.getWritableDatabase()
        // The record and metadata inserts share one transaction; a metadata failure such as a JSON
        // parse error is caught inside the block, so the block still completes with the template
        // record written.
        CursorUtils.runInTransaction(db) {
            TemplateRecordDao.insert(db, templateRecord)
            try {
                QuaviRioMetadataDao.insertMetadata(db, QuaviRioMetadata(JSONObject(metadata.toJson())))
            } catch (e: Exception) {
                Log.errorThrowable(TAG, "insertToDb", e)
            }
        }
    }

    fun createUnzippedMetadata(folder: File,
                               templateType: CategoryType,
                               collageType: CollageType?): FileRecord? {
        val folderPath = folder.absolutePath
        var metadata: FileRecord? = null
        // Only animated content produces metadata, always with index 0.
        if (templateType == CategoryType.ANIMATEDCONTENT) {
            metadata = UnzippedAnimationMetadata(folderPath, 0)
        }
        return metadata
    }

    fun getTemplateResponse(guidList: List<String>,
                            supportVersion: String,
                            activity: Activity?,
                            priority: NetworkTaskManager.TaskPriority?
    ): Single<CollageTemplatesResponse> {
        // Forces a network request, so cached responses are not used; the activity is attached
        // only when one is given.
        val builder = Factory.TemplateRequest(guidList, supportVersion)
                .setCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                .setPriority(priority)
        if (activity != null) {
            builder.setActivity(activity)
        }
        return builder.build()
    }

    @JvmStatic
    fun createDownload(downloadUrl: String,
                       fileNameWithExtension: String,
                       cacheFolder: String,
                       downloadKey: DownloadTask2.DownloadTaskKey,
                       fileSize: Int,
                       priority: NetworkTaskManager.TaskPriority
    ): DownloadTask {
        // Builds a download task whose target file is created up front in the cache folder and
        // whose identity is downloadKey.
        return FileDownloader()
                .setUri(URI.create(downloadUrl))
                .setFile(createCacheFile(fileNameWithExtension, cacheFolder))
                .setKey(downloadKey)
                .register()
                .setThreads(fileSize)
                .setPriority(priority)
                .setMaxParallel(RetryConfig.getRetryCount())
                .build(NetworkTaskProvider.getTaskManager())
    }

    /**
     * Parent folders are created first; if the file cannot be created, including when it already
     * exists, this is only logged and the File is returned anyway.
     */
    private fun createCacheFile(fileName: String, cacheFolder: String): File {
        val outputFile = File(cacheFolder, fileName)
        val dstFolder = outputFile.parentFile
        if (dstFolder != null) {
            dstFolder.mkdirs()
        }

        try {
            if (outputFile.createNewFile()) {
                Log.debug(TAG, "Cache file created: " + outputFile.absolutePath)
            } else {
                Log.error(TAG, "Failed to create cache file: " + outputFile.absolutePath)
            }
        } catch (e: IOException) {
            Log.error(TAG, "Failed to create cache file: " + outputFile.absolutePath)
        }
        return outputFile
    }

    /**
     * Decodes the image, re-encodes it as PNG at quality 100 and prefixes a data URI header; any
     * throwable is logged and an empty string is returned, which then replaces the map entry.
     */
    private fun getBase64(url: String): String {
        return try {
            val bitmap = ImageUtils2.decodeBitmap(url)
            val outputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            val array = outputStream.toByteArray()
            "data:image/png;base64," + Base64.encodeToString(array, Base64.DEFAULT)
        } catch (e: Throwable) {
            Log.errorThrowable(TAG, "getBase64(): error!", e)
            ""
        }
    }

    /**
     * Same layout as getTemplateFolderPath but under the cache dir, e.g.
     * <cacheDir>/download/template/abc.
     */
    fun getCacheTemplatePath(guid: String): String {
        return Globals.getApplication().cacheDir.absolutePath + File.separator + "download" + File.separator + "template" + File.separator + guid
    }

    fun updateAnimationEffectPreviewInfo(effectList: ArrayList<EffectSubMenuFragment.EffectItem2>,
                                         iapKey: String?,
                                         rootParentFragment: AnimatedEffectFragment) {
        // Runs on the Default scope; a null key or one not in the list ends the work early.
        scope.launch {
            if (iapKey == null || indexOfEffect(effectList, iapKey) < 0) {
                return@launch
            }
            // Only effects that are not freeTry get their thumbnail entry re-encoded.
            if (isEffectEnabled(effectList, iapKey)) {
                thumbnailMap[iapKey]?.let { thumbnailMap[iapKey] = getBase64(it) }
            }
        }
    }

    /**
     * Linear search returning the first matching index, or -1.
     */
    private fun indexOfEffect(effectList: ArrayList<EffectSubMenuFragment.EffectItem2>,
                              guid: String): Int {
        effectList.forEachIndexed { index, effectItem ->
            if (effectItem.guid == guid) {
                return index
            }
        }
        return -1
    }

    private fun isEffectEnabled(effectList: ArrayList<EffectSubMenuFragment.EffectItem2>,
                                guid: String): Boolean {
        // The guid must be in the list, since index -1 would throw; both callers check this first.
        return !effectList[indexOfEffect(effectList, guid)].freeTry
    }

    fun updateAnimationStickerPreviewInfo(stickerList: ArrayList<StickerSubMenuFragment.StickerItem>,
                                          selectedPremiumList: LinkedHashSet<String>,
                                          rootParentDialogFragment: AnimatedEffectFragment,
                                          addedGuid: String) {
        scope.launch {
            // Stickers follow the same flow; a non-free sticker's guid joins selectedPremiumList,
            // whose LinkedHashSet ignores repeats and keeps insertion order. That set is modified
            // on a Default-dispatcher thread.
            if (indexOfSticker(stickerList, addedGuid) < 0) {
                return@launch
            }
            if (isStickerEnabled(stickerList, addedGuid)) {
                selectedPremiumList.add(addedGuid)
                thumbnailMap[addedGuid]?.let { thumbnailMap[addedGuid] = getBase64(it) }
            }
        }
    }

    private fun indexOfSticker(stickerList: ArrayList<StickerSubMenuFragment.StickerItem>,
                               guid: String): Int {
        stickerList.forEachIndexed { index, stickerItem ->
            if (stickerItem.guid == guid) {
                return index
            }
        }
        return -1
    }

    private fun isStickerEnabled(stickerList: ArrayList<StickerSubMenuFragment.StickerItem>,
                                 guid: String): Boolean {
        // The guid must be present in the list; the caller checks this first.
        return !stickerList[indexOfSticker(stickerList, guid)].isFreeTry
    }

    fun removeCurrentEffect(guid: String) {
        // Removes only the first occurrence if a guid was added twice.
        currentApplyingAnimationEffectList.remove(guid)
    }

    fun removeCurrentSticker(guid: String) {
        currentApplyingAnimationStickerList.remove(guid)
    }

    fun addCurrentEffect(guid: String) {
        // Adds without a duplicate check.
        currentApplyingAnimationEffectList.add(guid)
    }

    fun addCurrentSticker(guid: String) {
        currentApplyingAnimationStickerList.add(guid)
    }

    fun getCurrentEffectGuid(): String {
        // Only the first applied effect counts; with none, an empty string is returned.
        return if (currentApplyingAnimationEffectList.isNotEmpty()) currentApplyingAnimationEffectList[0] else ""
    }

    fun getCurrentStickerGuids(): String {
        // e.g. ["a", "b"] gives "a^b"; an empty list gives an empty string.
        return currentApplyingAnimationStickerList.toList().joinToString(separator = "^")
    }

    /**
     * Yields stickers only, the effect only, or both; e.g. effect "e1" with stickers ["s1", "s2"]
     * gives "e1^s1^s2".
     */
    fun getCurrentApplyingKey(): String = if(StringUtils2.isEmpty(getCurrentEffectGuid())){
        getCurrentStickerGuids()
    }else if(currentApplyingAnimationStickerList.isEmpty()){
        getCurrentEffectGuid()
    }else {
        "${getCurrentEffectGuid()}^${getCurrentStickerGuids()}"
    }

    fun clearCurrentApplying() {
        // Clears both applied lists; thumbnailMap and the channel are left untouched.
        currentApplyingAnimationStickerList.clear()
        currentApplyingAnimationEffectList.clear()
    }
}
