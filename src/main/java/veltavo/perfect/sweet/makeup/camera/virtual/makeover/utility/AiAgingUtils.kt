/*
 * Produces aged versions of a face photo. A photo is first blurred outside the person mask,
 * cropped square around the face and saved as a JPEG. That file is uploaded with an API key, and
 * the server's per-age photos are downloaded into the aging folder; some of them are then
 * re-rendered in place. The companion keeps the last server response in one shared field, which
 * the upload chain fills through storeResponse and which findClosestAgeIndex and download read.
 * Local renders go through engine singletons in a fixed order (resetEditState, setupFaceDetection,
 * then applyStyle), and they block, so they belong on a worker thread.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.util.Base64
import androidx.annotation.WorkerThread
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.ImageBufferBridge
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.ModelHelper
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.google.common.util.concurrent.Uninterruptibles
import com.pf.common.network.DownloadUnits
import com.pf.common.network.NetworkTaskManager
import com.pf.common.utility.Bitmaps
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.PeltaRel
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData
import app.appinfo.PfCommons
import app.content.CacheConfig
import app.response.AgingResponse
import app.util.BitmapUtils
import app.util.CollectionUtils
import app.util.PerformanceTrace
import face.FaceData
import app.util.XorCodec
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import makeup.state.BeautifierStateHelper
import network.NetworkTaskProvider
import java.io.File
import java.net.URI
import java.nio.charset.StandardCharsets

/**
 * Holds only static helpers in its companion object plus the exception type, so instances carry no
 * state of their own.
 */
class AiAgingUtils {

    companion object {

        private const val TAG = "AiAgingUtils"
        private const val SKIN_SMOOTH_STRENGTH = 50
        /**
         * The last successful upload response. It is null until storeResponse runs and is replaced
         * by each successful upload; a response with a negative error code never reaches it, so
         * the previous one stays.
         */
        private var response: AgingResponse? = null

        fun currentResponse() = response

        /**
         * Returns the index in the stored ages whose value is nearest currentAge, or -1 when no
         * response is stored or its ages list is empty. Only a strictly smaller difference
         * replaces the current best, so ties keep the earlier index: ages 30 and 50 with
         * currentAge 40 both differ by 10, and index 0 is returned.
         */
        fun findClosestAgeIndex(currentAge: Int): Int {

            var closestIndex = -1
            // The starting difference of 1000 is beaten by any entry closer than 1000 years, so
            // the first entry normally becomes the initial best.
            var ageDiff = 1000

            currentResponse()?.let { _response ->
                for (i in _response.ages.indices) {
                    val diff = Math.abs(currentAge - _response.ages[i].toInt())
                    if (diff < ageDiff) {
                        closestIndex = i
                        ageDiff = diff
                    }
                }
            }
            return closestIndex
        }

        /**
         * Uploads the photo at path, waits until every age photo is downloaded, then rewrites some
         * of the downloaded files. With gender code 2, every photo above 40 gets the hair pass,
         * and a photo at 40 or below is aged only if it matches ages[agdIdx]. With any other
         * gender code, only the first photo whose age equals ages[agdIdx] is aged. The work runs
         * on the IO scheduler.
         */
        fun download(path: String): Completable {

            // Set by doOnDispose and checked between photos, so a disposed chain stops before the
            // next file. A render already in progress still runs to the end.
            var isDisposed = false

            return uploadPhotoAndDownload(path).flatMapCompletable { photos ->
                Log.debug(TAG, "download finish")
                currentResponse()?.let { agingResponse ->
                    if (agingResponse.gender == 2) {
                        for (s: AgingPhoto in photos) {
                            if (isDisposed) break
                            Log.debug(TAG, "applyAgingPeltaRel")
                            // ages[agdIdx] is passed as maxAge, so aging strength is added only to
                            // the photo at that age. Example: ages 30, 50 and 70 with agdIdx 2
                            // give hair color to 50 and 70, aging strength to 70 as well, and
                            // leave 30 as downloaded because it is not 70.
                            if (s.age > 40) {
                                applyAgingPeltaRel(
                                    File(s.targetPath),
                                    s.age,
                                    s.maxAge,
                                    agingResponse.ages[agingResponse.agdIdx].toInt()
                                )
                            } else {
                                if (s.age == agingResponse.ages[agingResponse.agdIdx].toInt()) {
                                    applyAgingPhoto(File(s.targetPath))
                                }
                            }
                            Log.debug(TAG, "applyAgingPeltaRel end")
                        }
                    } else {
                        for (s: AgingPhoto in photos) {
                            if (isDisposed) {
                                Log.debug(TAG, "download and apply finsih")
                                // Returning here leaves the remaining photos exactly as they were
                                // downloaded.
                                return@flatMapCompletable Completable.complete()
                            }
                            if (s.age == agingResponse.ages[agingResponse.agdIdx].toInt()) {
                                applyAgingPhoto(File(s.targetPath))
                                // Stops after the first matching photo, so any later photo with
                                // the same age is left untouched.
                                break
                            }
                        }
                    }
                }
                Log.debug(TAG, "download and apply finsih")
                Completable.complete()
            }.doOnDispose {
                isDisposed = true
                Log.debug(TAG, "doOnDispose")
            }.subscribeOn(Schedulers.io())
        }

        /**
         * Decodes the file, renders it with aging strength through generateAgedBuffer and
         * overwrites the same path. If setupFaceDetection throws because it finds no face or no
         * hair, the file keeps its downloaded content.
         */
        @WorkerThread
        fun applyAgingPhoto(targetFile: File) {
            val buffer = generateAgedBuffer(BitmapFactory.decodeFile(targetFile.canonicalPath))
            buffer.dumpToFile(targetFile.canonicalPath)
        }

        /**
         * Rewrites the file in place with a hair-color setting scaled by targetAge against
         * targetMaxAge. Aging strength is added only when targetAge equals maxAge. resetEditState
         * runs first because setupFaceDetection loads the new bitmap into shared engine state.
         */
        @WorkerThread
        fun applyAgingPeltaRel(
            targetFile: File,
            targetAge: Int,
            targetMaxAge: Int,
            maxAge: Int
        ) {
            resetEditState()
            val photo = BitmapFactory.decodeFile(targetFile.canonicalPath)
            setupFaceDetection(photo)
            val makeupState = MakeupLookSettings()
            setPeltaRelSetting(makeupState, targetAge, targetMaxAge)
            if (targetAge == maxAge) {
                applyAgingStrength(makeupState)
            }
            val buffer = applyStyle(makeupState)
            buffer.dumpToFile(targetFile.canonicalPath)
        }

        /**
         * Builds a one-color white hair setting for targetAge. For targetAge 40 or below, the
         * setting is cleared to null instead.
         */
        private fun setPeltaRelSetting(
            makeupState: MakeupLookSettings,
            targetAge: Int,
            targetMaxAge: Int
        ) {
            val randomColor = ArrayList<YMKPrimitiveData.ColorData>()
            val colorData = YMKPrimitiveData.ColorData(Color.parseColor("#FFFFFF"))
            colorData.intensity = 80
            colorData.shineIntensity = 50
            colorData.setPeltaRelModeName("salon")

            val hairColors = PeltaRel.createColors(
                listOf(""),
                listOf(colorData)
            )
            // hair dye strength grows from 0 past age 40 up to 80 at the oldest target age
            var count = 0
            if (targetAge > 40) {
                // Integer division truncates the strength. Example: targetAge 50 with targetMaxAge
                // 70 gives 10 * 80 / 30 = 26, and targetAge 60 with targetMaxAge 80 gives 40.
                count = (targetAge - 40) * 80 / (targetMaxAge - 40)
            }
            val peltaRelBuilder = PeltaRel.PeltaRelBuilder()
                .setPattern(YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR)
                .setColors(hairColors)
                .setCount(count)
            // The same ColorData also goes into the base setting's color list, next to the built
            // pattern.
            randomColor.add(colorData)
            val peltaRelSetting = MakeupLookSettings.PeltaRelSetting(
                MakeupLookSettings.BaseSetting(
                    SkuManager2.PERFECT_SKU_METADATA,
                    "peltarel_pattern_one_color_full", "", null, randomColor, 0
                ),
                peltaRelBuilder.build()
            )
            makeupState.setPeltaRel(if (targetAge <= 40) null else peltaRelSetting)
        }

        /**
         * Loads photo into the view engine under the fixed id -7 and detects faces. It then
         * configures BeautifierEditCenter and Stylist from the first face's rectangle and roll,
         * and prepares the hair sample. With no face it throws AgingUploadException carrying the
         * first aging error message; if hair preparation fails it throws IllegalStateException.
         */
        private fun setupFaceDetection(photo: Bitmap) {

            val wrapper = ImageBufferWrapper()
            wrapper.bitmap = photo
            ViewEngine.getInstance().setExifData(-7L, Exporter.ExifData.DEFAULT_INSTANCE)
            StatusManager.getDefault().setImageId(-7L, null)
            ViewEngine.getInstance().setBuffer(-7L, wrapper)
            BeautifierStateHelper.statusManager.releaseSession(BeautifierStateHelper.statusManager.imageId)
            // blockingGet waits for the model update to finish before detection and hair
            // preparation run, so this method blocks its thread.
            VenusHelper.getInstance().updatePeltaRelModel().blockingGet()
            val detectedFaces = VenusHelper.getInstance()
                .detectFaces(wrapper, UIImageOrientation.ImageRotate0)
            if (detectedFaces.isEmpty()) {
                throw AgingUploadException(PfCommons.getApplicationContext().getString(R.string.aging_error_message1))
            }

            // Only the first face is used here, and any extra faces are ignored, unlike
            // detectSingleFace, which rejects them.
            val faceData = detectedFaces.first()
            BeautifierEditCenter.getInstance().enabled = false

            val faceRect = faceData.faceRect
            val leftEye = faceData.alignmentData.leftEye.center
            val rightEye = faceData.alignmentData.rightEye.center
            // The face's roll: the angle of the line between the eyes, in degrees.
            val roll = Math.toDegrees(Math.atan2((rightEye.y - leftEye.y).toDouble(), (rightEye.x - leftEye.x).toDouble())).toFloat()
            // Takes left, top, width and height, so the width and height are derived from the
            // rectangle's edges.
            BeautifierEditCenter.getInstance().setFaceRect(
                faceRect.left,
                faceRect.top,
                faceRect.right - faceRect.left,
                faceRect.bottom - faceRect.top,
                1F
            )

            // Example roll: eyes at (100, 200) and (200, 300) give atan2(100, 100), which is 45
            // degrees.
            Stylist.getInstance().setColorSetting(roll)
            Stylist.getInstance().setMaskEnabled(1F, false)
            Stylist.getInstance().setParams(roll, false)

            val detectHair = VenusHelper.getInstance().prepareSamplePeltaRel(
                wrapper,
                faceData
            )

            if (!detectHair) {
                throw IllegalStateException("Detect hair failed")
            }
        }

        /**
         * The target path is fixed when this method is called, not when the Single is subscribed,
         * and is named from System.nanoTime. After subscription, the Clair model is initialized on
         * the IO scheduler and the hair model is updated. The photo is then blended and cropped,
         * and the path is emitted once the JPEG is written. A failed initialization throws
         * IllegalArgumentException; zero faces or several faces throw AgingUploadException.
         */
        fun saveAgingBitmap(sourceBitmap: Bitmap): Single<String> {

            val aiAgingFolder = DownloadFolderHelper.getAiAgingFolder()
            val targetPath = "$aiAgingFolder/${System.nanoTime()}_Aging.jpg"

            return ModelHelper.initClairAsync().subscribeOn(Schedulers.io()).map {
                if (!it) throw IllegalArgumentException("init clair model failed")
                VenusHelper.getInstance().updatePeltaRelModel().blockingGet()
                val maskedBitmap = blendMask(sourceBitmap)

                val file = File(DownloadFolderHelper.getAiAgingFolder())
                // mkdir creates only the last folder level, so the parent folder has to exist
                // already.
                if (!file.exists()) {
                    file.mkdir()
                }

                BitmapUtils.dumpBitmap(maskedBitmap, Bitmap.CompressFormat.JPEG, targetPath)
                return@map targetPath
            }
        }

        /**
         * Mixes the photo with a blurred copy (blur strength 20) through the person mask from
         * ModelHelper, using native buffers. It then crops the result square around the single
         * detected face.
         */
        private fun blendMask(photo: Bitmap): Bitmap {

            // Face detection runs before any blur or mask work, so a photo without exactly one
            // face fails early.
            val face = detectSingleFace(photo)
                ?: throw AgingUploadException(PfCommons.getApplicationContext().getString(R.string.aging_error_message1))

            val blurredBitmap = photo.copy(Bitmap.Config.ARGB_8888, true)
            BitmapUtils.blurBitmap(blurredBitmap, 20f)

            val maskBitmap = ModelHelper.getPersonMask(photo)
            val result = Bitmaps.createBitmap(
                photo.width,
                photo.height,
                Bitmap.Config.ARGB_8888
            )

            // Each bitmap gets a native buffer handle for maskBlending; the handles are released
            // once blending has succeeded.
            val sourceBufferPointer = ImageBufferBridge.attachRgba(photo)
            val resultBufferPointer = ImageBufferBridge.attachRgba(result)
            val blurredBufferPointer = ImageBufferBridge.attachRgba(blurredBitmap)
            val maskBufferPointer = ImageBufferBridge.attachRgba(maskBitmap)

            val blended = CImageBuffer.maskBlending(
                sourceBufferPointer,
                blurredBufferPointer,
                maskBufferPointer, true, resultBufferPointer
            )

            if (!blended) {
                throw IllegalArgumentException("MaskBlending error")
            }

            ImageBufferBridge.release(sourceBufferPointer)
            ImageBufferBridge.release(resultBufferPointer)
            ImageBufferBridge.release(blurredBufferPointer)
            ImageBufferBridge.release(maskBufferPointer)
            return cropFace(result, face)
        }

        /**
         * Returns null when no face is found and throws AgingUploadException with the third aging
         * message when more than one face is found.
         */
        private fun detectSingleFace(photo: Bitmap): FaceData? {
            val imageBufferWrapper = ImageBufferWrapper(photo)
            val detectedFaces = VenusHelper.getInstance()
                .detectFaces(imageBufferWrapper, UIImageOrientation.ImageRotate0)
            if (CollectionUtils.isEmpty(detectedFaces)) return null
            if (detectedFaces.size > 1) {
                throw AgingUploadException(PfCommons.getApplicationContext().getString(R.string.aging_error_message3))
            }
            return detectedFaces[0]
        }

        /**
         * Crops a square whose side is sqrt(face area / 0.4), so the face fills about 40% of it.
         * The side is capped by the image width and height and rounded down to an even number. The
         * square is centered horizontally between the eyes and vertically on the face rectangle's
         * center. Example: a 200 by 160 face gives sqrt(80000), which is 282, so halfSize is 141.
         */
        private fun cropFace(photo: Bitmap, face: FaceData): Bitmap {

            val width = photo.width
            val height = photo.height
            val boundsSupplier = Rect(face.faceRect.left, face.faceRect.top, face.faceRect.right, face.faceRect.bottom)
            val rectWidth = boundsSupplier.width()
            val rectHeight = boundsSupplier.height()

            val leftEyeX = face.alignmentData.leftEye.center.x
            val rightEyeX = face.alignmentData.rightEye.center.x

            val centerX: Int = ((leftEyeX + rightEyeX) / 2).toInt()
            val centerY = boundsSupplier.centerY()

            val beautifierRatio = 0.4
            val melt = Math.sqrt(rectWidth * rectHeight / beautifierRatio).toInt()
            var size = melt
            if (width < size) {
                size = width
            }

            if (height < size) {
                size = height
            }

            // An even size makes halfSize * 2 equal size, so a centered crop is exactly size wide
            // and tall.
            if (size % 2 != 0) {
                size -= size % 2
            }

            val halfSize = size / 2

            var right = centerX + halfSize
            var left = centerX - halfSize

            if (left >= 0 && right <= width) {
                // normal crop
            } else if (left < 0 && size <= width) {
                left = 0
                right = size
            } else {
                right = width
                left = width - size
                if (left < 0 || centerX + halfSize <= right) {
                    left = 0
                }
            }

            var bottom = centerY + halfSize
            var top = centerY - halfSize

            if (top >= 0 && bottom <= height) {
                // normal crop
            } else if (top < 0 && size <= height) {
                top = 0
                bottom = size
            } else {
                bottom = height
                top = height - size
                if (top < 0 || centerY + halfSize <= bottom) {
                    top = 0
                }
            }

            val finalCropAt = Rect(left, top, right, bottom)

            if (finalCropAt.width() != finalCropAt.height()) {
                val exception = Throwable("crop image isn't square $left , $right , $top , $bottom")
                Log.wtfThrowable(TAG, exception)
            }

            return Bitmap.createBitmap(
                photo,
                finalCropAt.left,
                finalCropAt.top,
                finalCropAt.width(),
                finalCropAt.height()
            )
        }

        /**
         * Uses a fixed aging strength of 70 on the given settings.
         */
        private fun applyAgingStrength(makeupState: MakeupLookSettings) {
            makeupState.setAgingStrength(70F)
        }

        /**
         * Resets the edit state, loads sourceBitmap and renders it with aging strength only. No
         * hair setting is applied.
         */
        fun generateAgedBuffer(sourceBitmap: Bitmap): ImageBufferWrapper {
            resetEditState()
            setupFaceDetection(sourceBitmap)
            val makeupState = MakeupLookSettings()
            applyAgingStrength(makeupState)
            return applyStyle(makeupState)
        }

        /**
         * Smooths the skin of the face in [sourceBitmap]; the smoothed photo is shown beside the
         * aged ones.
         */
        fun applySkinSmooth(sourceBitmap: Bitmap): ImageBufferWrapper {
            resetEditState()
            setupFaceDetection(sourceBitmap)
            val makeupState = MakeupLookSettings()
            // SKIN_SMOOTH_STRENGTH is 50, and it is the only effect set for this render.
            makeupState.setSkinSmooth(SKIN_SMOOTH_STRENGTH)
            return applyStyle(makeupState)
        }

        /**
         * Gets an API key, uploads the photo and records the server timings. It then stores the
         * response and pairs ages[i] with photos[i], placing each local target at "<aging
         * folder>/<age>.jpg". Every download runs concurrently on the IO scheduler, and toList
         * emits once all have finished, in the order they completed.
         */
        private fun uploadPhotoAndDownload(path: String): Single<List<AgingPhoto>> {
            Log.debug(TAG, "upload photo")
            var downLoadTimeTrace: PerformanceTrace? = null
            val serverTimeTrace = PerformanceTrace("ai_aging_server_response")
            serverTimeTrace.start()

            return getAgingApiKey()
                .flatMap { it -> Factory.uploadPhoto(File(path), it) }
                .map {

                    // Each timing is multiplied by 1000 and truncated, so 1.25 becomes 1250.
                    serverTimeTrace.putLong("T_aging", (it.tAging * 1000).toLong())
                    serverTimeTrace.putLong("T_postprocess", (it.tPostprocess * 1000).toLong())
                    serverTimeTrace.putLong("T_preprocess", (it.tPreprocess * 1000).toLong())
                    serverTimeTrace.putLong("T_upload", (it.tUpload * 1000).toLong())
                    serverTimeTrace.stop()
                    Log.debug(TAG, "get response")
                    // A negative error code becomes an AgingUploadException with the text from
                    // errorMessageFor, and the response is not stored.
                    if (it.errorCode < 0) {
                        Log.error(TAG, "aging response request id: ${it.requestId}")
                        throw AgingUploadException(errorMessageFor(it.errorCode))
                    }
                    storeResponse(it)
                    val list = ArrayList<AgingPhoto>()
                    // last() throws NoSuchElementException when the ages list is empty. Its value
                    // becomes maxAge for every AgingPhoto in the list.
                    val maxAge = it.ages.last().toInt()
                    for (i in it.ages.indices) {
                        list.add(
                            AgingPhoto(
                                it.ages[i].toInt(),
                                "${it.awsBasePath}${it.photos[i]}",
                                "${DownloadFolderHelper.getAiAgingFolder()}/${it.ages[i].toInt()}.jpg",
                                maxAge
                            )
                        )
                    }
                    return@map list
                }
                .flattenAsObservable { it }
                .flatMap { s ->
                    if (downLoadTimeTrace == null) {
                        // The download trace starts when the first photo begins downloading and
                        // stops after the whole list is collected.
                        downLoadTimeTrace = PerformanceTrace("ai_aging_download_times")
                        downLoadTimeTrace!!.start()
                    }
                    Log.debug(TAG, "download ${s.age}")
                    DownloadUnits.DownloadUnitBuilder()
                        .setUri(URI(s.photoPath))
                        .setFile(File(s.targetPath))
                        .setPriority(NetworkTaskManager.TaskPriority.HIGH)
                        .build(NetworkTaskProvider.getTaskManager())
                        .observeDefault()
                        .map {
                            Log.debug(TAG, "download complete ${s.age}")
                            s
                        }
                        .toObservable()
                        .subscribeOn(Schedulers.io())
                }
                .toList()
                .map {
                    downLoadTimeTrace!!.stop()
                    it
                }
        }

        /**
         * Uses the cached encoded key when it is not empty, decoding it with XorCodec. Otherwise
         * it requests a token, exchanges that for a key, Base64-decodes the key as UTF-8 and emits
         * it.
         */
        private fun getAgingApiKey(): Single<String> {
            val cacheKey = CacheConfig.faceAgingApiKeyRaw.cacheKey
            Log.verbose(TAG, "cacheKey loaded")
            if (cacheKey.isNotEmpty()) {
                return Single.just(XorCodec.decodeBase64Xor(cacheKey, "PerfectCrop"))
            }

            return Factory.getFaceAgingApiTokenTask()
                .flatMap {
                    Log.verbose(TAG, "getFaceAgingApiToken response received")
                    Factory.requestApiKey(it.token)
                }.map {
                    Log.verbose(TAG, "getFaceAgingApiKey response received")
                    val base64Decoded = Base64.decode(it.key, Base64.DEFAULT)
                    val key = String(base64Decoded, StandardCharsets.UTF_8)
                    val apiKeyRaw = XorCodec.encodeXorBase64(key, "PerfectCrop")
                    Log.verbose(TAG, "apiKeyRaw received")
                    CacheConfig.faceAgingApiKeyRaw.removeEntry(apiKeyRaw)
                    return@map key
                }
        }

        /**
         * Renders the given settings against the state that setupFaceDetection prepared. It blocks
         * uninterruptibly on Stylist's future and throws IllegalStateException when the task fails
         * or returns no buffer.
         */
        fun applyStyle(makeupState: MakeupLookSettings): ImageBufferWrapper {
            val style = Stylist.StyleTask.StyleTaskBuilder(
                makeupState,
                BeautifierTaskInfo.builder().withMakeup().withResultBuffer().build()
            ).build()
            val uninterruptibly = Uninterruptibles.getUninterruptibly(Stylist.getInstance().apply(style))
            if (!uninterruptibly.isSuccessful) {
                throw IllegalStateException("Apply effect failed")
            }
            return uninterruptibly.resultBuffer ?: throw IllegalStateException("Apply effect gave no result")
        }

        /**
         * Removes the current image from the view engine, releases sessions and resets the image
         * id to -1 with no image ids. It also resets Stylist and turns off its FACE_ART and
         * MUSTACHE modes. This must run before each setupFaceDetection so the previous photo's
         * buffers and effects do not carry into the next render.
         */
        fun resetEditState() {
            ViewEngine.getInstance().removeImage(StatusManager.getDefault().imageId)
            StatusManager.getDefault().releaseAllSessions()
            StatusManager.getDefault().setImageId(-1, null)
            StatusManager.getDefault().setImageIds(null)
            Stylist.getInstance().reset()
            Stylist.getInstance().clearEffects()
            Stylist.getInstance().setBeautyModeEnabled(BeautyMode.FACE_ART, false)
            Stylist.getInstance().setBeautyModeEnabled(BeautyMode.MUSTACHE, false)
            Stylist.getInstance().clearSession()
            BeautifierEditCenter.getInstance().clear()
        }

        // call this method to store the upload response
        fun storeResponse(agingResponse: AgingResponse?) {
            response = agingResponse
        }

        /**
         * Maps -5, -4, -3 and -2 to aging messages 4, 3, 2 and 1, and 504 to message 5; for
         * example, -3 gives message 2. Any other code gives the literal text "unsupported error".
         */
        fun errorMessageFor(errorCode: Int): String {
            return when (errorCode) {
                -5 -> PfCommons.getApplicationContext().getString(R.string.aging_error_message4)
                -4 -> PfCommons.getApplicationContext().getString(R.string.aging_error_message3)
                -3 -> PfCommons.getApplicationContext().getString(R.string.aging_error_message2)
                -2 -> PfCommons.getApplicationContext().getString(R.string.aging_error_message1)
                504 -> PfCommons.getApplicationContext().getString(R.string.aging_error_message5)
                else -> "unsupported error"
            }
        }

        /**
         * age and photoPath come from the response at the same index, targetPath is the local
         * file, and maxAge is the response's last age.
         */
        data class AgingPhoto(val age: Int, val photoPath: String, val targetPath: String, val maxAge: Int)
    }

    /**
     * Carries a message shown to the user, taken from string resources or from errorMessageFor.
     */
    class AgingUploadException(message: String?) : Exception(message)

}
