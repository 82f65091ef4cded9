/*
 * Turns the current image into a bitmap for an editing preview, optionally scaled down, and writes
 * an edited bitmap back into the image session. Loading runs loadScaledOriginal, then
 * loadOriginalImage, recordLoadedSize and scaleFunction. The bitmap is rendered by
 * BeautifierManager when settings carry an effect or background or a high-quality original is
 * wanted, and otherwise read from ViewEngine's buffer. Export runs exportImage, the subclass's
 * loadBitmapImageTask, buildExportTask, applyBeautifierResult, applyStylistResult and finishApply
 * as one RxJava chain. Loading writes maxLength, previewSize, scaledSize and isPreviewScaled, so
 * loadScaledOriginal must complete before createPreviewBitmap or scaleFunction give meaningful
 * results.
 */
package app.effect.slider

import android.graphics.Bitmap
import android.os.AsyncTask
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierSetting
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.status.SessionManager
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youperfect.pfphotoedit.view.PFGLPhotoEditLiteView
import com.google.common.base.Stopwatch
import com.google.common.util.concurrent.Uninterruptibles
import com.pf.common.concurrent.CallingThread
import com.pf.common.utility.Log
import app.background.BackgroundPanel
import face.FaceData
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit
import rx.ListenableFutures
import app.common.IntSize
import app.imagecache.ImageBufferUtils
import reshape.ReshapeIntensities
import app.response.CartSummary
import makeup.state.BeautifierStateHelper

open class LayerImageHelper(
    private val activity: EditViewActivity,
    val photoView: PFGLPhotoEditLiteView,
    private val previewMaxSize: Int
) {
    /**
     * Size the loaded image takes with its longer side capped at maxLength. updateScaledSize
     * changes it in place, so anyone holding this reference sees each update.
     */
    val scaledSize = IntSize(0, 0)
    /**
     * Photo-quality limit recorded by loadScaledOriginal. It stays 0 until that runs.
     */
    var maxLength = 0
        private set
    private var previewSize = IntSize()
    /**
     * True when loading skipped the high-res render and scaleFunction must shrink the result to
     * previewMaxSize.
     */
    var isPreviewScaled = false
        private set

    /**
     * The high-res render is requested only when the current image is high quality and the caller
     * passes decodeOriginal. Without that, or any effect or background, the buffer is read
     * synchronously at scale 1.0 on subscription.
     */
    fun loadOriginalImage(
        decodeOriginal: Boolean,
        maxLength: Int?,
        stopwatch: Stopwatch?
    ): Single<Bitmap> {
        val imageId = StatusManager.getDefault().getImageId()
        val highResOriginalImage =
            StatusManager.getDefault().isHighQuality(imageId) && decodeOriginal
        val settings: BeautifierSetting = BeautifierEditCenter.getInstance().getSetting()
        return if (highResOriginalImage || settings.effectSetting.hasEffect() || settings.backgroundSetting.hasBackgroundInfo()) {
            ListenableFutures.fromListenableFuture<BeautifierTaskInfo>(
                BeautifierManager.getInstance().applySettingAsync(
                    settings,
                    highResOriginalImage
                ), CallingThread.ANY
            )
                .observeOn(Schedulers.io())
                .flatMap(
                    Function<BeautifierTaskInfo, Single<Bitmap>> { it: BeautifierTaskInfo ->
                        mapCoverTaskResult(maxLength, imageId, stopwatch, it)
                    }
                )
        } else {
            // RxJava's fromCallable fails with an error instead of emitting when loadCoverBitmap
            // returns null, for example when no buffer exists.
            val coverBitmap: Single<Bitmap> = Single.fromCallable<Bitmap> {
                loadCoverBitmap(imageId, maxLength, stopwatch)
            }
            coverBitmap
        }
    }

    /**
     * Caps the longer side and keeps the aspect ratio with integer division. For example,
     * 4000x3000 with maxLength 2000 gives 2000x1500, and 3000x4000 gives 1500x2000. Square images
     * take the height branch.
     */
    fun updateScaledSize(width: Int, height: Int, maxLength: Int) {
        if (width > height) {
            scaledSize.width = Math.min(width, maxLength)
            scaledSize.height = scaledSize.width * height / width
        } else {
            scaledSize.height = Math.min(height, maxLength)
            scaledSize.width = scaledSize.height * width / height
        }
        Log.debug(
            TAG, "" + width + "x" + height +
                    "(" + width.toFloat() / height + ") -> " +
                    scaledSize.width + "x" + scaledSize.height +
                    "(" + scaledSize.width.toFloat() / scaledSize.height + ")"
        )
    }

    fun exportImage(preExportAction: Runnable?): Completable {
        // The stopwatch starts when exportImage is called, not on subscription, so logged times
        // include any delay before subscribing.
        val stopwatch: Stopwatch = Stopwatch.createStarted()
        return loadBitmapImageTask(preExportAction)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMapCompletable(
                Function<Bitmap, CompletableSource> { photoCutout: Bitmap ->
                    buildExportTask(photoCutout)
                }
            )
            .doOnComplete { logApplyComplete(stopwatch) }
            .doOnError { e: Throwable -> logApplyError(stopwatch, e) }
    }

    /**
     * Only large photos get a cache file. mkdir creates just the last directory level, and other
     * images get an empty path, which buildExportTask stores as the state's cache path.
     */
    fun saveBufferToCache(imageID: Long, buffer: ImageBufferWrapper): String {
        if (PhotoQuality.isLargePhoto(imageID)) {
            val cachedPathGen: String = StatusManager.getLargePhotoPath()
            val imageDirectory: File = File(cachedPathGen)
            if (!imageDirectory.exists()) {
                imageDirectory.mkdir()
            }
            return ImageBufferUtils.saveToCache(buffer, cachedPathGen)
        } else {
            return ""
        }
    }

    fun loadScaledOriginal(stopwatch: Stopwatch?): Single<Bitmap> {
        maxLength = PhotoQuality.getMaxLength()
        // For example, with previewMaxSize 1080, a limit of 4096 and a high-quality image, this is
        // true. The high-res render is then skipped by passing false, and scaleFunction later
        // shrinks the bitmap.
        val decodeOriginal: Boolean = previewMaxSize < maxLength && isDownscaleNeeded
        isPreviewScaled = decodeOriginal
        return loadOriginalImage(!decodeOriginal, maxLength, stopwatch)
            .map(Function { image: Bitmap -> this.recordLoadedSize(image) })
            .map(scaleFunction)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Uses previewSize as set by the last load, so it depends on loadScaledOriginal having run.
     */
    fun createPreviewBitmap(): Bitmap? {
        return photoView.getCoverBitmap(previewSize.width, previewSize.height)
    }

    val isDownscaleNeeded: Boolean
        get() = StatusManager.getDefault()
            .isHighQuality(StatusManager.getDefault().getImageId())

    // Implemented by subclasses that provide the bitmap to export.
    open fun loadBitmapImageTask(preExportAction: Runnable?): Single<Bitmap> {
        throw NullPointerException()
    }

    /**
     * The getter builds a new Function on each access, and isPreviewScaled is read when the
     * function is applied, not when it is obtained.
     */
    val scaleFunction: Function<Bitmap, Bitmap>
        get() = Function { image: Bitmap ->
            if (!isPreviewScaled) {
                return@Function image
            }
            val scalingTarget: Int = previewMaxSize
            // For example, 4000x3000 with a target of 1080 gives 1080x810. An image already within
            // bounds keeps its size and is returned as is.
            val targetSize: IntSize = computeScaledSize(image.width, image.height, scalingTarget)
            return@Function if (targetSize.width == image.width && targetSize.height == image.height) {
                image
            } else {
                previewSize.setSize(targetSize.width, targetSize.height)
                val bitmap: Bitmap = Bitmap.createScaledBitmap(
                    image, targetSize.width,
                    targetSize.height,
                    true
                )
                // The source is recycled only when a new bitmap was produced, so the returned
                // bitmap is never the recycled one.
                if (bitmap != image) {
                    image.recycle()
                }
                Log.verbose(
                    TAG,
                    "[loadCoverImage] scale w:" + bitmap.getWidth() + "; h:" + bitmap.getHeight() + " "
                )
                return@Function bitmap
            }
        }

    private fun recordLoadedSize(image: Bitmap): Bitmap {
        previewSize.setSize(image.width, image.height)
        // Scales against maxLength, not previewMaxSize, so scaledSize describes the full-quality
        // bound.
        updateScaledSize(image.width, image.height, maxLength)
        Log.verbose(
            TAG,
            "[loadCoverImage] w: " + image.width + ", h: " + image.height
        )
        return image
    }

    /**
     * Builds the buffers, faces, new GLOBAL image state and tags for the export, then starts a
     * Stylist task with default task info and empty makeup settings. The `!!` on the session's
     * image state throws when none exists, and that error reaches exportImage's onError.
     */
    private fun buildExportTask(bmp: Bitmap): CompletableSource {
        val orignal: ImageBufferWrapper = ImageBufferWrapper(bmp)
        val sessionState: ImageStateInfo =
            StatusManager.getDefault().getCurrentSession().getImageState()!!
        val exportBuf: ImageBufferWrapper
        // Large photos are resized back to the session's stored width and height for the export
        // buffer. The unscaled buffer still goes to the large-photo cache.
        if (PhotoQuality.isLargePhoto(StatusManager.getDefault().getImageId())) {
            Log.debug(TAG, "Export Large Photo")
            val bitmap: Bitmap = Bitmap.createScaledBitmap(
                bmp, sessionState.width.toInt(), sessionState.height.toInt(),
                true
            )
            exportBuf = ImageBufferWrapper(bitmap)
            // The scaled bitmap is recycled right after it is wrapped.
            bitmap.recycle()
        } else {
            exportBuf = orignal
        }
        val cachedPath: String =
            saveBufferToCache(StatusManager.getDefault().getImageId(), orignal)
        val exportSessionPath: String =
            ImageBufferUtils.saveToCache(exportBuf, StatusManager.getGlobalSessionPath())
        val faces: List<FaceData> =
            VenusHelper.getInstance().detectFaces(exportBuf, sessionState.faceList) ?: emptyList()
        EditViewActivity.prepareEdit()
        val beautifierTaskInfo: BeautifierTaskInfo =
            BeautifierTaskInfo.builder().withDefaults().build()
        val mEffectSettings: MakeupLookSettings = MakeupLookSettings()
        val styleTask: Stylist.StyleTask = Stylist.StyleTask.StyleTaskBuilder(
            mEffectSettings, beautifierTaskInfo
        ).build()
        val newImageState: ImageStateInfo = ImageStateInfo.builder()
            .setImageId(StatusManager.getDefault().getImageId())
            .setBufferId(exportBuf.bufferId())
            .setBufferPath(exportBuf.bufferPath())
            .setOrientation(UIImageOrientation.ImageRotate0)
            .setFaces(faces).setFaceList(faces).setMask(null)
            .setEffect(sessionState.effectSet)
            .setPath(exportSessionPath)
            .setCartSummary(CartSummary())
            .setCachePath(cachedPath)
            .setType(ImageStateInfo.Type.GLOBAL)
            .build()
        // Copies the current session tags and adds the BODY_TUNER feature id only if absent, so it
        // appears once.
        val fakePremiumFree: ArrayList<String> = ArrayList()
        val list = StatusManager.getDefault().getCurrentSession().getCurrentSessionState()!!.getTags()
        fakePremiumFree.addAll(list)

        val priviLixFeature: String =
            PremiumFeatureFreeTrialUtils.FreeTrialFeature.BODY_TUNER.getFeatureId()
        if (!fakePremiumFree.contains(priviLixFeature)) {
            fakePremiumFree.add(priviLixFeature)
        }

        // Intensities are reset before the Stylist task starts.
        ReshapeIntensities.resetDefault()
        return ListenableFutures.fromListenableFuture<BeautifierTaskInfo>(
            Stylist.getInstance().startTask(styleTask),
            CallingThread.ANY
        )
            .observeOn(Schedulers.io())
            .flatMapCompletable(
                Function<BeautifierTaskInfo, CompletableSource> { it: BeautifierTaskInfo ->
                    applyBeautifierResult(
                        exportBuf,
                        newImageState,
                        fakePremiumFree,
                        mEffectSettings,
                        it
                    )
                }
            )
    }

    /**
     * Installs the export buffer in ViewEngine under the current image id and shows the Stylist
     * bitmap as the cover. The boolean from renderBuffer then goes on to applyStylistResult as
     * hasFaces.
     */
    private fun applyBeautifierResult(
        imageBuffer: ImageBufferWrapper,
        newImageState: ImageStateInfo,
        fakePremiumFree: ArrayList<String>,
        settings: MakeupLookSettings,
        taskInfo: BeautifierTaskInfo
    ): CompletableSource {
        ViewEngine.getInstance()
            .setBuffer(StatusManager.getDefault().getImageId(), imageBuffer)
        photoView.setCoverImage(taskInfo.getBitmap())
        return VenusHelper.getInstance().renderBuffer(imageBuffer, false)
            .flatMapCompletable(
                Function<Boolean, CompletableSource> { hasFaces: Boolean ->
                    applyStylistResult(
                        newImageState,
                        imageBuffer,
                        fakePremiumFree,
                        settings,
                        hasFaces
                    )
                }
            )
    }

    companion object {
        private const val TAG = "LayerImageHelper"

        /**
         * Same arithmetic as updateScaledSize, but it returns a new IntSize and touches no state.
         * For example, 1000x800 with maxLength 2000 stays 1000x800.
         */
        fun computeScaledSize(width: Int, height: Int, maxLength: Int): IntSize {
            val scaledWidth: Int
            val scaledHeight: Int
            if (width > height) {
                scaledWidth = Math.min(width, maxLength)
                scaledHeight = height * scaledWidth / width
            } else {
                scaledHeight = Math.min(height, maxLength)
                scaledWidth = width * scaledHeight / height
            }
            return IntSize(scaledWidth, scaledHeight)
        }

        /**
         * Blocks the calling thread until the render finishes and ignores interrupts. Any
         * exception, including a null buffer hitting `!!`, is logged and gives null.
         */
        fun loadCurrentPreviewBitmap(isNeedApply: Boolean): Bitmap? {
            return try {
                val mUIEditStates: BeautifierSetting =
                    BeautifierEditCenter.getInstance().getSetting()
                if (isNeedApply &&
                    (mUIEditStates.effectSetting.hasEffect() ||
                            mUIEditStates.backgroundSetting.hasBackgroundInfo())
                )
                    Uninterruptibles.getUninterruptibly(
                        BeautifierManager.getInstance().applySettingAsync(
                            mUIEditStates,
                            false
                        )
                    ).getResultBuffer()!!.toBitmap()
                else
                    ViewEngine.getInstance().getBuffer(
                        StatusManager.getDefault().getImageId(),
                        1.0, null
                    )!!.toBitmap()
            } catch (e: Exception) {
                Log.errorThrowable(TAG, "loadCurrentImageIdPreviewImage", e)
                null
            }
        }

        /**
         * The save runs on AsyncTask's serial executor, so saves happen one after another. The
         * nanoTime prefix gives each cutout file its own name, and the result is delivered with
         * CallingThread.MAIN.
         */
        private fun applyStylistResult(
            newImageState: ImageStateInfo,
            imageBuffer: ImageBufferWrapper,
            fakePremiumFree: ArrayList<String>,
            settings: MakeupLookSettings,
            hasFaces: Boolean
        ): CompletableSource {
            return ListenableFutures.fromListenableFuture<ImageStateInfo>(
                StatusManager.getDefault()
                    .saveImageStateAsync(
                        newImageState,
                        imageBuffer,
                        AsyncTask.SERIAL_EXECUTOR,
                        null,
                        fakePremiumFree,
                        false,
                        System.nanoTime().toString() + "_" + BackgroundPanel.CUTOUT_FILE_NAME,
                        SessionManager.RemoveType.NONE
                    ),
                CallingThread.MAIN
            ).flatMapCompletable(
                Function<ImageStateInfo, CompletableSource> { imageState: ImageStateInfo ->
                    finishApply(settings, imageState)
                }
            )
        }

        private fun finishApply(
            settings: MakeupLookSettings,
            imageState: ImageStateInfo
        ): Completable {
            // The refresh is started and not awaited, so the Completable finishes before it does.
            BeautifierManager.getInstance().refreshVenusAsync()
            StatusManager.getDefault().setDataEditCenter(settings)
            return Completable.complete()
        }

        private fun logApplyComplete(stopwatch: Stopwatch) {
            Log.debug(
                TAG, "[applyImage][" + stopwatch.elapsed(TimeUnit.MILLISECONDS) +
                        "ms] onComplete"
            )
        }

        private fun logApplyError(stopwatch: Stopwatch, e: Throwable) {
            Log.debug(
                TAG, "[applyImage][" + stopwatch.elapsed(TimeUnit.MILLISECONDS) +
                        "ms] onError"
            )
        }

        /**
         * Throws when the task produced no result buffer. Inside flatMap, this surfaces as an
         * error of the returned Single.
         */
        private fun mapCoverTaskResult(
            maxLength: Int?,
            imageId: Long,
            stopwatch: Stopwatch?,
            taskInfo: BeautifierTaskInfo
        ): Single<Bitmap> {
            val imageBuffer: ImageBufferWrapper = taskInfo.getResultBuffer()!!
            Log.verbose(
                TAG, "[loadCoverImage][ImageUtils.loadToLimit] " +
                        "maxLength: " + maxLength + "; imageID: " + imageId +
                        "; Time: " + stopwatch?.elapsed(TimeUnit.MILLISECONDS)
            )
            return Single.just<Bitmap>(imageBuffer.toBitmap())
        }

        /**
         * Returns null when ViewEngine holds no buffer for the image.
         */
        private fun loadCoverBitmap(imageId: Long, maxLength: Int?, stopwatch: Stopwatch?): Bitmap? {
            val imageBuffer: ImageBufferWrapper? =
                ViewEngine.getInstance().getBuffer(imageId, 1.0, null)
            Log.verbose(
                TAG, "[loadCoverImage][ImageUtils.loadToLimit] " +
                        "maxLength: " + maxLength + "; imageID: " + imageId +
                        "; Time: " + stopwatch?.elapsed(TimeUnit.MILLISECONDS)
            )
            return imageBuffer?.toBitmap()
        }
    }
}
