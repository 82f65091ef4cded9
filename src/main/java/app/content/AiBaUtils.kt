package app.content

import android.app.Activity
import android.graphics.Bitmap
import app.appinfo.PfCommons
import app.response.RecommendationResponse
import app.util.BitmapUtils
import app.util.FileUtils2
import com.bumptech.glide.Glide
import com.pf.common.utility.Log
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * State of one AI beauty advisor run: the face photo taken or picked, the looks the advisor
 * recommended for it, the look ids the downloaded look packages stand under, and the look now
 * applied. The photo files of a run live in their own cache folder.
 */
object AiBaUtils {

    private const val TAG = "AiBaUtils"
    private const val CACHE_FOLDER = "ai_ba"

    private val EMPTY_RESPONSE = RecommendationResponse()

    @Volatile
    private var response: RecommendationResponse = EMPTY_RESPONSE

    @Volatile
    private var sourceBitmap: Bitmap? = null

    @Volatile
    private var lookId: String = ""

    /** Recommended look id -> the id of the look its downloaded package holds. */
    private val downloadedLookIds = HashMap<String, String>()

    /** The response before any recommendation came (compared by reference). */
    @JvmStatic
    fun getEmptyResponse(): RecommendationResponse = EMPTY_RESPONSE

    @JvmStatic
    fun getResponse(): RecommendationResponse = response

    @JvmStatic
    fun setResponse(result: RecommendationResponse) {
        response = result
    }

    /** The face photo the advisor analyses (taken by the camera or picked). */
    @JvmStatic
    fun getSourceBitmap(): Bitmap? = sourceBitmap

    @JvmStatic
    fun getCachedBitmapShared(): Bitmap? = sourceBitmap

    @JvmStatic
    fun setSourceBitmap(bitmap: Bitmap?) {
        sourceBitmap = bitmap
    }

    /** The recommended look now applied, "" before any. */
    @JvmStatic
    fun getLookId(): String = lookId

    @JvmStatic
    fun setLookId(id: String) {
        lookId = id
    }

    /** Remembers that the recommended look id's package holds the look downloadedId. */
    @JvmStatic
    @Synchronized
    fun putLookId(id: String, downloadedId: String) {
        downloadedLookIds[id] = downloadedId
    }

    /** The id the recommended look stands under once downloaded (the id itself before that). */
    @JvmStatic
    @Synchronized
    fun getLookIdForResponse(id: String): String = downloadedLookIds[id] ?: id

    /** The large picture of the applied look, "" when none is applied or it is not recommended. */
    @JvmStatic
    fun getCurrentLookUrl(): String {
        val current = response
        val look = current.recommendations.firstOrNull { it.id.toString() == lookId } ?: return ""
        return current.basePath + look.largeThumbnail
    }

    /** Loads the picture at url (a web address or a file) off the main thread. */
    @JvmStatic
    fun loadBitmapFuture(activity: Activity, url: String): Single<Bitmap> {
        val context = activity.applicationContext
        return Single.fromCallable { Glide.with(context).asBitmap().load(url).submit().get() }
            .subscribeOn(Schedulers.io())
    }

    /** Saves bitmap as a JPEG in the run's cache folder and gives its path. */
    @JvmStatic
    fun saveBitmapToFile(bitmap: Bitmap): String {
        val folder = getCacheDir()
        folder.mkdirs()
        val path = File(folder, "${System.nanoTime()}.jpg").path
        BitmapUtils.dumpBitmap(bitmap, Bitmap.CompressFormat.JPEG, path)
        return path
    }

    @JvmStatic
    fun deleteCacheDir() {
        FileUtils2.deleteRecursively(getCacheDir())
    }

    /**
     * Forgets the previous run (photo, recommendations, looks) and deletes its files, then runs
     * then on the main thread.
     */
    @JvmStatic
    fun cleanResources(then: io.reactivex.functions.Action) {
        response = EMPTY_RESPONSE
        sourceBitmap = null
        lookId = ""
        synchronized(this) { downloadedLookIds.clear() }
        Completable.fromAction { deleteCacheDir() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ then.run() }, { e ->
                Log.errorThrowable(TAG, "cleanResources", e)
                then.run()
            })
    }

    private fun getCacheDir(): File = File(PfCommons.getAppContext().cacheDir, CACHE_FOLDER)
}
