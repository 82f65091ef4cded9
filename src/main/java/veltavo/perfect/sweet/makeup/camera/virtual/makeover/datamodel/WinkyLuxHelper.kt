/*
 * Loads a promotional product result, either from a JSON copy stored in preferences or from a
 * network task, and shares it through one cached Single. The network task runs when no request
 * time is stored, when the stored copy is empty, or when the last request counts as expired for a
 * one-day window. Handling the result fills winkyProducts, fetches the gift image zip when its
 * checksum differs from the stored one, and keeps the first lipstick entry for the button.
 * subscribeToResult drives that chain and then downloads the SKUs for the product ids.
 * loadWinkyAnimation and openWinkyDeeplink read the state this leaves, so the result must be
 * handled first.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.WorkerThread
import app.appinfo.PfCommons
import app.download.ZipDownloader
import app.ids.DisposableListener
import app.response.ProductInfoResponse
import app.response.ProductInfoResponse.Lipstick as LipstickItem
import app.response.ProductInfoResponse.ProductResult
import app.sku.Result2
import app.util.PreferencesWrapper
import app.util.StringUtils2
import app.content.AppGuard as TimeUtils
import json.GsonHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.airbnb.lottie.ImageAssetDelegate
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieImageAsset
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2
import com.torletro.youcammakeup.kernelctrl.sku.TaskOptions
import com.pf.common.network.NetworkTaskManager
import com.pf.common.utility.DatabaseSharedPreferences
import com.pf.common.utility.Log
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object WinkyLuxHelper {

    private const val TAG = "WinkyLuxHelper"
    private const val RESULT_CACHE_KEY = "cacheResult"
    private const val LAST_REQUEST_TIME = "lastRequestTime"
    private const val LAST_REQUEST_APP_VERSION = "lastRequestAppVersion"
    private const val GIFT_IMAGE_CHECKSUM = "gift_image_checksum"
    @JvmStatic
    var winkyEnabled = false
    /**
     * Stays true from the start of one animation load until resetGiftAnimation, so
     * loadWinkyAnimation starts at most one load per reset.
     */
    private val isProcessingGiftAnimation by lazy { AtomicBoolean(false) }
    @JvmStatic
    val winkyProducts by lazy { ArrayList<String>() }
    private val resultJsonPreference by lazy { PreferencesWrapper(DatabaseSharedPreferences.getInstance("WinkyLuxHelper_result_json")) }
    @JvmStatic
    lateinit var winkyLuxLottieButtonData: LipstickItem
    @JvmStatic
    lateinit var giftImageFolderPath: String

    @JvmStatic
    val cachedRequestResult: Single<ProductResult> = loadResult()
        .map { result -> initWinkyLuxData(result) }
        .cache()

    @JvmStatic
    @SuppressLint("CheckResult")
    fun subscribeToResult() {
        cachedRequestResult
            .onErrorResumeNext { throwable: Throwable ->
                Log.errorThrowable(TAG, "response init winky lux error!", throwable)
                // An error becomes an empty ProductResult, so the SKU step still runs, with the
                // products that empty result holds.
                Single.just(ProductResult())
            }
            .flatMap { result ->
                downloadResultSkus(result)
            }
            .subscribe({ skuItems ->
                Log.debug(TAG, "success!")
                skuItems.forEach {
                    Log.debug(TAG, "item = ${it.value.skuGuid}")
                }

            }, { error ->
                Log.errorThrowable(TAG, "error!", error)
            })
    }


    private fun initWinkyLuxData(result: ProductResult): ProductResult {
        Log.debug(TAG, "initWinkyLuxData result = $result")
        replaceProducts(result.products)
        // Downloads only when a file exists and its checksum differs from the stored one; a
        // matching checksum reuses the folder under filesDir.
        if (result.files.isNotEmpty() && !isGiftImageChanged(result)) {
            // Runs synchronously on the thread that delivers the result, so the Single emits only
            // after the zip download ends.
            downloadGiftImage2(result.files[0].URL, result)
        } else {
            giftImageFolderPath = File(PfCommons.getApplicationContext().filesDir, "Winky_Lux_Gift_Image").path
        }
        if (result.settings.lipstick.isNotEmpty()) {
            this.winkyLuxLottieButtonData = result.settings.lipstick[0]
        }
        return result
    }

    @JvmStatic
    fun resetGiftAnimation() {
        isProcessingGiftAnimation.set(false)
    }

    @JvmStatic
    fun loadWinkyAnimation(winkyLottieView: LottieAnimationView, baseActivitySupport: DisposableListener) {
        val imageFiles = File("$giftImageFolderPath/images")
        val jsonFile = File("$giftImageFolderPath/data.json")
        // A view that is already playing, or a load already in progress, leaves the current
        // animation untouched.
        if (!winkyLottieView.isAnimating) {
            if (!isProcessingGiftAnimation.get()) {
                isProcessingGiftAnimation.set(true)
                // Image delegate creation runs on the io scheduler; the view is only touched on
                // the main thread.
                val disposable = Single.fromCallable { createImageDelegate(imageFiles) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ delegate ->
                        setupWinkyAnimation(winkyLottieView, jsonFile, delegate)
                    }, ::logAnimationError)
                // Handing the disposable to the listener lets the caller dispose the load together
                // with its other subscriptions.
                baseActivitySupport.addDisposable(disposable)
            }
        }
    }

    @JvmStatic
    fun openWinkyDeeplink(activity: Activity) {
        // Any failure is logged instead of thrown, including reading winkyLuxLottieButtonData
        // before it was set.
        try {
            val urlString = winkyLuxLottieButtonData.actionUrl
            Log.debug(TAG, "Winky deeplink = $urlString")
            ActionUrlHelper.startActivityByActionUrl(urlString, activity, Intent(), false)
        } catch (e: Throwable) {
            Log.errorThrowable(TAG, "winky lux deeplink error!", e)
        }
    }

    private fun resolveCachedResult(isCacheExpired: Boolean): SingleSource<ProductResult> {
        return if (isCacheExpired) {
            fetchFreshResult()
        } else {
            val jsonString = resultJsonPreference.getString(RESULT_CACHE_KEY, "")
            // An empty stored string counts as no cache, so a fresh request is made even when the
            // time is not expired.
            if (StringUtils2.isEmpty(jsonString)) {
                fetchFreshResult()
            } else {
                Single.just(GsonHelper.jsonCodec.fromJson(jsonString, ProductResult::class.java))
            }
        }
    }

    private fun fetchFreshResult(): Single<ProductResult> {
        // Each response passes through cacheResponse before it reaches subscribers, so a non-empty
        // one is stored first.
        return Factory.createTask("2021_winky_lux_free_sample", 1.0f, NetworkTaskHelper.getDefaultOptions())
            .map { response: ProductInfoResponse ->
                cacheResponse(response)
            }
    }

    @WorkerThread
    fun downloadGiftImage2(url: String, result: ProductResult) {
        try {
            val giftImageFile = ZipDownloader.downloadVideoZip2(url, "Winky_Lux_Gift_Image")
            Log.debug(TAG, "gift image file path = ${giftImageFile.path}")
            giftImageFolderPath = giftImageFile.path
            if (result.files.isNotEmpty()) {
                // The checksum is stored only after the download returns, so a failed download
                // leaves the old checksum and the next result tries again.
                resultJsonPreference.setString(GIFT_IMAGE_CHECKSUM, result.files[0].checkSum)
            }
        } catch (ex: Throwable) {
            Log.errorThrowable(TAG, "downloadGiftImage(): error!", ex)
        }
    }

    private fun isCacheExpired2(): Boolean {
        val lastRequestTime: Long = resultJsonPreference.getLong(LAST_REQUEST_TIME, -1L)
        val now = System.currentTimeMillis()
        // -1 means nothing was ever stored. If the clock now reads earlier than the stored time,
        // the cache is kept. The window is TimeUnit.DAYS.toMillis(1), which is 86,400,000 ms.
        return lastRequestTime == -1L || (now > lastRequestTime && TimeUtils.isExpired(lastRequestTime, TimeUnit.DAYS.toMillis(1)))
    }

    @WorkerThread
    private fun observeCacheExpired(): Single<Boolean> {
        // Runs the preference read on the io scheduler; the later map and flatMap steps continue
        // on the thread that emits.
        return Single.fromCallable { isCacheExpired2() }
            .subscribeOn(Schedulers.io())
    }

    // True when the stored checksum matches the first gift image file, so no download is needed.
    @WorkerThread
    fun isGiftImageChanged(result: ProductResult): Boolean {
        // With no files there is nothing to compare, so false is returned.
        return if (result.files.isNotEmpty()) {
            val fileInfo = result.files[0]
            fileInfo.checkSum == resultJsonPreference.getString(GIFT_IMAGE_CHECKSUM, "")
        } else {
            false
        }
    }

    private fun cacheResponse(response: ProductInfoResponse): ProductResult {
        // Only a result with products is stored. An empty result leaves the old copy and the old
        // request time in place, so the next load is still treated as expired.
        if (response.result.products.isNotEmpty()) {
            resultJsonPreference.setLong(LAST_REQUEST_TIME, System.currentTimeMillis())
            resultJsonPreference.setString(LAST_REQUEST_APP_VERSION, Globals.getAppVersion())
            resultJsonPreference.setString(RESULT_CACHE_KEY, GsonHelper.jsonCodec.toJson(response.result))
        }
        return response.result
    }

    private fun loadResult(): Single<ProductResult> {
        return observeCacheExpired()
            .flatMap { isCacheExpired -> resolveCachedResult(isCacheExpired) }
    }

    /**
     * Synchronized on the object so the clear and addAll pair is not interleaved with another
     * replacement.
     */
    @Synchronized
    fun replaceProducts(newProductList: List<String>) {
        winkyProducts.clear()
        winkyProducts.addAll(newProductList)
    }

    fun downloadResultSkus(result: ProductResult): Single<List<Result2<SkuMetadata>>> {
        val skuGuidList = result.products
        val downloadSetting = TaskOptions.Builder()
            .setPriority(NetworkTaskManager.TaskPriority.NORMAL)
            .build()
        // toList emits once, after every SKU result has arrived; an error from any download fails
        // the whole Single.
        return downloadSkus2(skuGuidList, downloadSetting)
            .toList()
    }

    private fun setupWinkyAnimation(
        winkyLottieView: LottieAnimationView,
        jsonFile: File,
        delegate: ImageAssetDelegate
    ) {
        winkyLottieView.setImageAssetDelegate(delegate)
        // Without data.json only the delegate is set and no animation is loaded.
        if (jsonFile.exists()) {
            // TAG is passed as Lottie's cache key for the stream.
            winkyLottieView.setAnimation(
                FileInputStream(jsonFile),
                TAG
            )
        }
    }

    private fun logAnimationError(e: Throwable) {
        Log.errorThrowable(TAG, "winkyLottieView set animation error", e)
    }

    private fun createImageDelegate(
        imageFiles: File
    ): ImageAssetDelegate {
        return object : ImageAssetDelegate {
            override fun fetchBitmap(asset: LottieImageAsset): Bitmap? {
                val options = BitmapFactory.Options().apply {
                    inScaled = true
                }
                var bitmap: Bitmap?
                try {
                    // Each image path is the images folder plus the asset's file name; decodeFile
                    // returns null when the file is missing or cannot be decoded, and Lottie then
                    // gets no bitmap.
                    bitmap = BitmapFactory.decodeFile(
                        "${imageFiles.absolutePath}${File.separator}${asset.fileName}",
                        options
                    )
                } catch (e: Throwable) {
                    Log.errorThrowable(TAG, "fetch bitmap error!", e)
                    // An exception while decoding also yields null instead of stopping the
                    // animation.
                    bitmap = null
                }
                return bitmap
            }
        }
    }

    fun downloadSkus2(
        skuGuidList: List<String>,
        downloadSetting: TaskOptions
    ): Observable<Result2<SkuMetadata>> {
        // Each emitted Result2 holds the outcome for one of the requested guids.
        return SkuManager2.getInstance().downloadSkuByGuids(skuGuidList, downloadSetting)
    }

}
