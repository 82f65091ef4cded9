package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import app.appinfo.PfCommons
import app.download.ZipDownloader
import app.faceshape.EyePredictHolder
import app.ids.DisposableListener
import app.imagecache.FaceShapeAiSoLoadHelper
import app.network.request.VellezoRequest
import app.response.SettingsResponse
import app.share.EyeShapeListener
import app.share.StringPairListener
import app.util.HangupListeners
import app.util.PreferencesWrapper
import app.util.StringUtils2
import com.pf.common.utility.DatabaseSharedPreferences
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.torletro.youcammakeup.jniproxy.faceshape.EyePredictResult
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import json.GsonHelper
import network.NetworkTaskProvider
import app.content.AppGuard
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata
import w.dialogs.AlertDialog
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The AI detection (Vellezo) feature: its entries per makeup feature and the data files they name
 * (entry icons) come from the app setting "ai_face_attr_vellezo", kept for a day; links into the
 * AI detection wait until both are ready. Also finds the eye shape on a captured face and the
 * promotion pages the result and try-on pages open.
 */
object VellezoAIHelper {

    private const val TAG = "VellezoAIHelper"
    private const val RESULT_CACHE_KEY = "cacheResult"
    private const val LAST_REQUEST_TIME = "lastRequestTime"
    private const val DATA_CHECKSUM = "dataChecksum"
    private const val DATA_FOLDER = "Vellezo_AI_Data"

    /** The entry of a feature the setting names nothing for (compared by reference). */
    @JvmField
    val EMPTY_ENTRY = SettingsResponse.CmsEntry()

    @JvmField
    val DEFAULT_FEATURE_SETTING = EMPTY_ENTRY

    private val preferences by lazy { PreferencesWrapper(DatabaseSharedPreferences.getInstance("VellezoAIHelper")) }

    @Volatile
    private var result: SettingsResponse.ResultData? = null

    @Volatile
    private var dataPath: String = ""

    private var pending: Single<SettingsResponse.ResultData>? = null

    /** Fetches the setting and its files in the background so later links need not wait. */
    @JvmStatic
    fun preload() {
        prepareResult().subscribe({ Log.debug(TAG, "preload done") }, { e -> Log.errorThrowable(TAG, "preload error", e) })
    }

    /** True once the setting is loaded and names at least one entry. */
    @JvmStatic
    fun isEnabled(): Boolean {
        val loaded = result ?: return false
        return loaded.settings.values.any { it.isNotEmpty() }
    }

    /** The folder the setting's files were unzipped to, "" before they are. */
    @JvmStatic
    fun getDataPath(): String = dataPath

    /**
     * The entry for a feature: among the entries listed under the feature's type, the one whose
     * cmsId is the SKU's guid, else the first; EMPTY_ENTRY when none is listed or nothing is
     * loaded.
     */
    @JvmStatic
    fun getEntry(beautyMode: BeautyMode, skuMetadata: SkuMetadata?): SettingsResponse.CmsEntry {
        val entries = result?.settings?.get(beautyMode.deepLinkType)
        if (entries == null || entries.isEmpty()) {
            return EMPTY_ENTRY
        }
        val skuGuid = skuMetadata?.skuGuid
        return entries.firstOrNull { skuGuid != null && it.cmsId == skuGuid } ?: entries[0]
    }

    @JvmStatic
    fun clearPreference() {
        preferences.clearAndCommit()
        synchronized(this) { pending = null }
        result = null
        dataPath = ""
    }

    /** An action url that opens the AI detection (ymk://action/faceShapeAiDetect...). */
    @JvmStatic
    fun isAiDeepLink(url: String?): Boolean {
        if (StringUtils2.isEmpty(url)) return false
        val segments = Uri.parse(url).pathSegments
        return segments.isNotEmpty() && "faceShapeAiDetect".equals(segments[0], ignoreCase = true)
    }

    @JvmStatic
    fun isVellezoLink(url: String?): Boolean = isAiDeepLink(url)

    /**
     * Runs task on the main thread once the setting and its files are ready (at once when they
     * are); runs onFailure instead when they can't be fetched.
     */
    @JvmStatic
    fun runWhenReady(task: Runnable, onFailure: Runnable) {
        if (isReady()) {
            task.run()
            return
        }
        prepareResult().observeOn(AndroidSchedulers.mainThread())
            .subscribe({ task.run() }, { e ->
                Log.errorThrowable(TAG, "runWhenReady error", e)
                onFailure.run()
            })
    }

    @JvmStatic
    fun runIfReady(task: Runnable, onFailure: Runnable) = runWhenReady(task, onFailure)

    @JvmStatic
    fun runOrFallback(task: Runnable, onFailure: Runnable) = runWhenReady(task, onFailure)

    /**
     * Like runWhenReady, but a failure asks the user on activity whether to try again; Retry runs
     * retry (which usually calls this again).
     */
    @JvmStatic
    fun runWithRetry(activity: Activity, task: Runnable, retry: Runnable) {
        runWhenReady(task, Runnable {
            if (HangupListeners.isActivityAlive(activity)) {
                AlertDialog.StyledBuilder(activity)
                    .setNoTitle()
                    .setMessageRes(R.string.network_not_available)
                    .setPositiveButtonRes(R.string.more_retry) { _, _ -> retry.run() }
                    .setNegativeButtonRes(R.string.dialog_Ok) { _, _ -> }
                    .show()
            }
        })
    }

    @JvmStatic
    fun prepare(activity: Activity, task: Runnable, retry: Runnable) = runWithRetry(activity, task, retry)

    @JvmStatic
    fun retryOrFallback(activity: Activity, task: Runnable, retry: Runnable) = runWithRetry(activity, task, retry)

    /**
     * Looks up the result and try-on promotion pages by id; the listener gets their urls ("" for
     * an unknown page), then onComplete, or onError.
     */
    @JvmStatic
    fun queryPromotionPageUrls(activity: Activity, host: DisposableListener, resultPageId: String,
                               tryOnPageId: String, listener: StringPairListener) {
        val disposable = RequestBuilderHelper.fetchIdsVariant(listOf(resultPageId, tryOnPageId))
            .submit(NetworkTaskProvider.getTaskManager(), Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (HangupListeners.isActivityAlive(activity)) {
                    listener.onResult(pageUrl(response.getPage(resultPageId)), pageUrl(response.getPage(tryOnPageId)))
                }
                listener.onComplete()
            }, { e -> listener.onError(e) })
        host.addDisposable(disposable)
    }

    private fun pageUrl(page: app.response.PageMapResponse.Page): String =
        if (page === app.response.PageMapResponse.Page.EMPTY) "" else page.pageUrl.toString()

    /**
     * Finds the eye shape of the face in image with the face shape engine (downloaded on first
     * use); the developer setting's shape, when one is chosen, is reported instead. The listener
     * gets onResult or onError, then onComplete.
     */
    @JvmStatic
    fun detectEyeShape(host: DisposableListener, image: Bitmap, listener: EyeShapeListener) {
        val forced = TestConfigHelper.getInstance().vellezoAIEyeShape.eyeShape
        val detection: Single<Pair<EyePredictHolder?, EyeShape>> = if (forced != null) {
            Single.just(Pair(null, forced))
        } else {
            FaceShapeAiSoLoadHelper.ensureFaceShapeAiReady()
                .observeOn(Schedulers.computation())
                .map { ready ->
                    if (!ready) throw IllegalStateException("face shape engine not ready")
                    if (!FaceShapeAiSoLoadHelper.isSoLoaded) {
                        FaceShapeAiSoLoadHelper.loadSoFile()
                        FaceShapeAiSoLoadHelper.setSoLoaded(true)
                    }
                    val holder = EyePredictHolder()
                    if (!EyePredictResult.predict(image, FaceShapeAiSoLoadHelper.eyelidModelFilePath, holder.eye)) {
                        throw IllegalStateException("no eye found")
                    }
                    val shapes = EyeShape.values()
                    val index = holder.eye.shapeIndex
                    if (index < 0 || index >= shapes.size) throw IllegalStateException("unknown eye shape $index")
                    Pair<EyePredictHolder?, EyeShape>(holder, shapes[index])
                }
        }
        host.addDisposable(detection.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { listener.onComplete() }
            .subscribe({ listener.onResult(it.first, it.second) }, { e -> listener.onError(e) }))
    }

    private fun isReady(): Boolean = result != null && (requiredFile() == null || dataPath.isNotEmpty())

    private fun requiredFile(): SettingsResponse.FileEntry? = result?.files?.firstOrNull()

    @Synchronized
    private fun prepareResult(): Single<SettingsResponse.ResultData> {
        pending?.let { return it }
        val single = loadResult()
            .map { loaded ->
                downloadFiles(loaded)
                result = loaded
                loaded
            }
            .subscribeOn(Schedulers.io())
            .doOnError { synchronized(this) { pending = null } }
            .cache()
        pending = single
        return single
    }

    private fun loadResult(): Single<SettingsResponse.ResultData> {
        val cached = preferences.getString(RESULT_CACHE_KEY, "")
        val lastRequestTime = preferences.getLong(LAST_REQUEST_TIME, -1L)
        // The stored setting is used for a day after it was fetched.
        if (!StringUtils2.isEmpty(cached) && lastRequestTime != -1L
            && !AppGuard.isExpired(lastRequestTime, TimeUnit.DAYS.toMillis(1))) {
            return Single.just(GsonHelper.jsonCodec.fromJson(cached, SettingsResponse.ResultData::class.java))
        }
        return VellezoRequest.createVellezoAppSettingTask(NetworkTaskHelper.getDefaultContext())
            .submit(NetworkTaskProvider.getTaskManager(), Schedulers.io())
            .map { response ->
                val loaded = response.result ?: throw IllegalStateException("no vellezo setting")
                preferences.setLong(LAST_REQUEST_TIME, System.currentTimeMillis())
                preferences.setString(RESULT_CACHE_KEY, GsonHelper.jsonCodec.toJson(loaded))
                loaded
            }
    }

    /** Downloads and unzips the setting's data file unless the same one (by checksum) is there. */
    private fun downloadFiles(loaded: SettingsResponse.ResultData) {
        val file = loaded.files.firstOrNull() ?: return
        val folder = File(PfCommons.getAppContext().filesDir, DATA_FOLDER)
        if (file.checkSum.isNotEmpty() && file.checkSum == preferences.getString(DATA_CHECKSUM, "") && folder.exists()) {
            dataPath = folder.path
            return
        }
        dataPath = ZipDownloader.downloadVideoZip2(file.url, DATA_FOLDER).path
        preferences.setString(DATA_CHECKSUM, file.checkSum)
    }
}
