package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.graphics.Bitmap
import android.opengl.GLES20
import android.text.TextUtils
import app.appinfo.PfCommons
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.EffectsPanel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.PagingPanel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import com.torletro.clgpuimage.AdvanceEffect
import com.torletro.clgpuimage.IAdvanceEffect.AdvanceEffectType
import com.torletro.youcammakeup.kernelctrl.ModelHelper
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.Uninterruptibles
import com.google.gson.reflect.TypeToken
import com.pf.common.downloader.UnzipHelper
import com.pf.common.gson.Gsonlizable
import com.pf.common.network.DownloadKey
import com.pf.common.network.DownloadTask
import com.pf.common.network.HttpRequestTask
import com.pf.common.network.NetworkTaskManager
import com.pf.common.opengl.GLMoreUtils
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Bitmaps
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.makeupcam.camera.LiveSettings
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.common.network.ResponseConverter
import app.effect.EffectPackInfo
import app.effect.EffectPackItemInfo
import fileutil.FileHelper
import app.media2.GpuFilterWrapper
import gsonutil.GsonHolder
import java.io.File
import java.net.URI
import app.makeup.background.LiveMakeupController
import looks.AdvanceEffects
import looks.BackgroundLoader
import looks.LookUtils
import network.NetworkTaskProvider
import rx.CompletableObservers
import app.threading.PfThreadPoolExecutor
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.ObservableEmitter
class ApplyEffectTestActivity : BaseFragmentActivity() {

    var executor: PfThreadPoolExecutor? = null
    val firstLazy: Lazy<*>
    val secondLazy: Lazy<*>
    val thirdLazy: Lazy<*>
    val fourthLazy: Lazy<*>
    val fifthLazy: Lazy<*>
    val sixthLazy: Lazy<*>
    val seventhLazy: Lazy<*>
    val eighthLazy: Lazy<*>

    companion object

    class CombinedConfig constructor(
        val lookConfiguration: ApplyEffectCtrl.EffectFeature,
        val effectFilterConfiguration: ApplyEffectCtrl.EffectFeature?
    ) : ApplyEffectCtrl.EffectFeature {

        override fun getEffect(): YMKPrimitiveData.LookData? {
            return lookConfiguration.getEffect()
        }

        /**
         * Validity depends only on the look; the filter part is optional and never blocks
         * applying.
         */
        override fun isValid(): Boolean = lookConfiguration.isValid

        override fun apply() {
            // The look goes first so the filter is applied on top of it.
            lookConfiguration.apply()
            effectFilterConfiguration?.apply()
        }
    }

    class EffectApplier constructor(
        val tag: String,
        val onError: (Int, Int, String) -> Unit,
        val onProgress: (Int, Int) -> Unit,
        val onBitmapReady: (Bitmap) -> Unit,
        val effectCtrl: PfThreadPoolExecutor
    ) {
        companion object {
            private val gson = com.google.gson.GsonBuilder().b()

            val logTag: String
            val outputDirectory: String
            val resultName: String

            // Drains all pending GL errors; an out-of-memory error is rethrown, the others are logged.
            fun checkGlError(message: String) {
                var error: Int
                // glGetError returns one queued flag per call, so it is called until it reports
                // none. An out-of-memory error throws at once and leaves any later flags for the
                // next call.
                while (GLES20.glGetError().also { error = it } != GLES20.GL_NO_ERROR) {
                    if (error == GLES20.GL_OUT_OF_MEMORY) {
                        throw OutOfMemoryError("[GL error][OOM] $message")
                    } else {
                        Log.error("EffectApplier", "[GL error] $message error=0x${Integer.toHexString(error)} ${GLMoreUtils.getErrorString(error)}")
                    }
                }
            }
        }

        @Gsonlizable
        class TestCase {
            val testId: String? = null
            val effects: List<EffectItem>? = null
        }

        @Gsonlizable
        class EffectTestConfig {
            val testImageZipUrl: String? = null
            val testVideoZipUrl: String? = null
            val videoStep: Int? = null
            val uploadResultUrl: String? = null
            val testCases: List<TestCase>? = null
        }

        // Runs every test case on each test image and then on each test video, uploading every result.
        fun emitResults(emitter: ObservableEmitter<Pair<EffectTestResult, String>>) {
            val testConfig = fetchTestConfig()
            // At least one of the two ZIP URLs must be set; the other may be null and then
            // contributes no files.
            require(!testConfig.testImageZipUrl.isNullOrEmpty() || !testConfig.testVideoZipUrl.isNullOrEmpty()) {
                "Test image and video ZIP URL is empty"
            }
            val uploadResultUrl = testConfig.uploadResultUrl
            require(!uploadResultUrl.isNullOrEmpty()) { "Upload result URL is empty" }
            val videoStep = testConfig.videoStep
            // A null step is allowed and becomes 1 when the videos are processed.
            require(videoStep == null || videoStep >= 1) { "Video step is less than 1" }
            val testCases = testConfig.testCases
            require(!testCases.isNullOrEmpty()) { "Test case list is empty" }

            val (testImageDir, testImageFiles) = testConfig.testImageZipUrl?.let { zipUrl ->
                val testImageDir = downloadAndUnzip(zipUrl, "UnitTestImages")
                // File.list returns null when the folder cannot be listed, so the check below
                // covers that case as well as an empty archive.
                val testImageFiles = testImageDir.list { dir, name -> isImageFile(dir, name) }
                require(!testImageFiles.isNullOrEmpty()) { "No image file in the ZIP" }
                Pair(testImageDir, testImageFiles)
            } ?: Pair(File(""), emptyArray<String>())

            val (testVideoDir, testVideoFiles) = testConfig.testVideoZipUrl?.let { zipUrl ->
                val testVideoDir = downloadAndUnzip(zipUrl, "UnitTestVideos")
                val testVideoFiles = testVideoDir.list { dir, name -> isVideoFile(dir, name) }
                require(!testVideoFiles.isNullOrEmpty()) { "No video file in the ZIP" }
                Pair(testVideoDir, testVideoFiles)
            } ?: Pair(File(""), emptyArray<String>())

            onError(testImageFiles.size, testVideoFiles.size, testCases.map { it.testId }.joinToString(","))
            run {
                // Sets gather the needs of all test cases first, so a look or SKU shared by
                // several cases is prepared once, before any test runs.
                val necessaryLooks = mutableSetOf<String>()
                val necessaryEffects = mutableSetOf<EffectItem>()
                val necessarySkus = mutableSetOf<String>()
                for (testCase in testCases) {
                    val (looks, effects) = splitEffectsByType(testCase)
                    looks.forEach {
                        // A look without a download URL is fetched by GUID and must have one; the
                        // `!!` throws otherwise.
                        if (TextUtils.isEmpty(it.downloadUrl)) {
                            necessaryLooks.add(it.lookGuid!!)
                        } else {
                            necessaryEffects.add(it)
                        }
                    }
                    effects.forEach {
                        if (!TextUtils.isEmpty(it.skuGuid)) {
                            necessarySkus.add(it.skuGuid!!)
                        }
                    }
                }
                EffectPreparer.downloadMakeupMetadata(necessaryLooks).h()
                EffectPreparer.applyLookEffects(necessaryEffects).h()
                EffectPreparer.downloadMissingSkus(necessarySkus).h()
            }

            // Each test case runs once per image and once per video, e.g. 3 images, 2 videos and 4
            // cases give (3 + 2) * 4 = 20 tasks.
            val taskCount = (testImageFiles.size + testVideoFiles.size) * testCases.size
            var taskIndex = 0
            onProgress(taskIndex, taskCount)

            for (testCase in testCases) {
                for (testImageFileName in testImageFiles) {
                    val testImageFile = File(testImageDir, testImageFileName)
                    // Every image is done for every case before any video starts.
                    val (result, json) = applyImageEffect(testCase, testImageFile, uploadResultUrl)
                    uploadJson(uploadResultUrl, json, "${testCase.testId}_${testImageFile.nameWithoutExtension}")
                    // Progress counts a task only after its result has been uploaded.
                    taskIndex++
                    onProgress(taskIndex, taskCount)
                    emitter.c(Pair(result, json))
                    // This break leaves only the file loop; the same check after it also leaves
                    // the case loop.
                    if (emitter.b()) {
                        break
                    }
                }
                if (emitter.b()) {
                    break
                }
            }
            for (testCase in testCases) {
                for (testVideoFileName in testVideoFiles) {
                    val testVideoFile = File(testVideoDir, testVideoFileName)
                    val (result, json) = applyVideoEffect(testCase, testVideoFile, videoStep ?: 1, uploadResultUrl)
                    uploadJson(uploadResultUrl, json, "${testCase.testId}_${testVideoFile.nameWithoutExtension}")
                    taskIndex++
                    onProgress(taskIndex, taskCount)
                    emitter.c(Pair(result, json))
                    if (emitter.b()) {
                        break
                    }
                }
                if (emitter.b()) {
                    break
                }
            }
            emitter.onComplete()
        }

        @Gsonlizable
        class EffectTestResult {
            var testCase: TestCase? = null
            var outputImageName: String? = null
            /**
             * A result whose status is never set still reads as a failure.
             */
            var applyEffectStatus: String = "Failure"
            var throwable: String? = null
        }

        fun buildImageFromEffects(effects: List<EffectItem>): ImageBufferWrapper {
            val makeupState = MakeupLookSettings()
            for (effect in effects) {
                // Each effect needs a type. All effects write into one shared state, in list
                // order, before a single render.
                effect.type!!.prepare(effect, makeupState)
            }
            return applyMakeup(makeupState)
        }

        fun createEffectConfiguration(applyEffectCtrl: ApplyEffectCtrl, effects: List<EffectItem>): ApplyEffectCtrl.EffectFeature {
            return ApplyEffectCtrl.AnyValidFeatureCollection(effects.map { effect ->
                effect.type!!.getConfiguration(effect, applyEffectCtrl)
            })
        }

        private fun createUploadRequest(
            uploadResultUrl: String,
            content: ByteArray,
            mime: String,
            fileName: String,
            extension: String
        ): ApiRequest {
            val request = ApiRequest(uploadResultUrl)
            request.setContentType("multipart/form-data")
            request.addFilePart("file", content, mime, "$fileName.$extension")
            return request
        }

        private fun createAdvanceEffect(itemInfo: EffectPackItemInfo?): AdvanceEffect {
            // Throws on a null item, so callers must pass the item together with its pack.
            return AdvanceEffects.create(itemInfo!!, AdvanceEffectType.ADVANCE_LIVE, true)
        }

        private fun applyColorEffect(
            forwardingEffectFilter: GpuFilterWrapper,
            intensity: Int,
            liveMakeupCtrl: LiveMakeupController,
            effectPackInfo: EffectPackInfo,
            itemInfo: EffectPackItemInfo?,
            advanceEffect: AdvanceEffect?
        ): CompletableSource {
            // With no advance effect nothing changes and the method returns at once.
            if (advanceEffect != null) {
                // Intensity is on a 0–100 scale, e.g. 75 becomes 0.75f.
                advanceEffect.setIntensity(intensity / 100.0f)
                // The look effect is cleared before the new effect is set on the forwarding
                // filter.
                liveMakeupCtrl.filter.updateLookEffect(false, null, null)
                forwardingEffectFilter.setEffect({ runnable -> runOnCallerThread(runnable) }, advanceEffect)
                val liveSettings = LiveSettings.getInstance()
                val mode = BeautyMode.COLOR_EFFECT
                liveSettings.setEffectPayload(mode, EffectsPanel.EffectPayload(effectPackInfo, itemInfo!!, intensity))
                LiveSettings.getInstance().applySetting(mode)
            }
            return Completable.complete()
        }

        fun buildImageFromLook(look: EffectItem): ImageBufferWrapper {
            val future: ListenableFuture<MakeupLookSettings> = LookUtils.prepareOriginalLookSettingAsync(look.lookGuid!!)
            val makeupState = Uninterruptibles.getUninterruptibly(future)
            // A look that needs a background must carry a non-empty setting, or
            // applyBackgroundSetting throws.
            if (EffectItem.requiresBackground(look)) {
                applyBackgroundSetting(makeupState?.background?.setting)
            }
            return applyMakeup(makeupState)
        }

        fun createLookConfiguration(
            liveMakeupCtrl: LiveMakeupController,
            forwardingEffectFilter: GpuFilterWrapper,
            lookGuid: String
        ): ApplyEffectCtrl.EffectFeature {
            val ctrl = liveMakeupCtrl.applyEffectCtrl
            val look = PanelDataCenter.getLookAssertWorkerThread(lookGuid, ChannelUnit.channelId)
            // Blocks the calling thread until the look has been applied.
            val lookConfiguration = Uninterruptibles.getUninterruptibly(
                PagingPanel.applyLookAsync(ctrl, look, false, false, LookUtils.ApplyOptions.getDefault(), effectCtrl)
            )
            val payload = look.effects
                .firstOrNull { it.beautyMode == BeautyMode.COLOR_EFFECT }
                ?.let { EffectsPanel.createPayload(it) }
            // With no color effect in the look, the forwarding filter is cleared inline and the
            // plain filter configuration goes with the look.
            if (payload == null) {
                forwardingEffectFilter.setEffect({ runnable -> runInline(runnable) }, null)
                return CombinedConfig(lookConfiguration, EffectsPanel.createFilterConfiguration(liveMakeupCtrl.filter))
            }
            createEffectChain(liveMakeupCtrl, forwardingEffectFilter, payload.effectPackInfo, payload.effectPackItemInfo, payload.intensity)!!
                .b(CompletableObservers.create())
            // The color effect is already set through the chain, so no filter configuration is
            // added.
            return CombinedConfig(lookConfiguration, null)
        }

        fun resetEditState() {
            // The current id is read before it is replaced by -1 below, so the right image is
            // released.
            val imageId = StatusManager.getInstance().currentImageId
            ViewEngine.getInstance().releaseImage(imageId)
            StatusManager.getInstance().clearHistory()
            StatusManager.getInstance().setCurrentImage(-1L, null)
            StatusManager.getInstance().setCurrentImageInfo(null)
            Stylist.getInstance().clearEffects()
            Stylist.getInstance().clearCache()
            Stylist.getInstance().setModeEnabled(BeautyMode.FACE_ART, false)
            Stylist.getInstance().setModeEnabled(BeautyMode.MUSTACHE, false)
            Stylist.getInstance().reset()
            BeautifierEditCenter.getInstance().clear()
        }

        fun downloadAndUnzip(zipUrl: String, unzipFolderName: String): File {
            val uri = URI.create(zipUrl)
            val zipFile = File(PfCommons.getApplicationContext().filesDir, "$unzipFolderName.zip")
            // Removes any zip left by an earlier run, so the download never finds a partial file.
            zipFile.delete()
            val downloadTask = DownloadTask.Builder(uri, zipFile).setKey(DownloadKey.Factory.fromUrl(zipUrl)).build()
            // Blocks until the download finishes; a failed download is rethrown here.
            Uninterruptibles.getUninterruptibly(NetworkTaskProvider.get().submit(downloadTask))
            val unzipFolder = File(PfCommons.getApplicationContext().filesDir, unzipFolderName)
            // The folder name is fixed per kind, so each call reuses the folder from the last run.
            FileHelper.prepareFolder(unzipFolder)
            UnzipHelper.unzip(zipFile, unzipFolder)
            zipFile.delete()
            return unzipFolder
        }

        fun fetchTestConfig(): EffectTestConfig {
            val testConfig = Uninterruptibles.getUninterruptibly(
                HttpRequestTask.Builder(
                    { createConfigRequest() },
                    ResponseConverter.GsonResponseConverter(GsonHolder, object : TypeToken<EffectTestConfig>() {})
                )
                    .setPriority(NetworkTaskManager.TaskPriority.HIGH)
                    .addHeader("Cache-Control", "no-cache")
                    .build(NetworkTaskProvider.get(), io.reactivex.schedulers.Schedulers.io())
                    .k0()
            ).second
            // Throws if the response holds no config.
            return testConfig!!
        }

        fun applyBackgroundSetting(backgroundSetting: String?) {
            // A null setting counts as empty and is rejected too.
            if (TextUtils.isEmpty(backgroundSetting)) {
                throw IllegalStateException("Invalid background setting")
            }
            // The model is initialized before the background is loaded and rendered.
            ModelHelper.getInstance().initialize()
            BackgroundLoader.load(backgroundSetting)
            val wrapper = ViewEngine.getInstance().getImageBuffer(-7L)
            // The buffer is copied into an ARGB_8888 bitmap of the same size, which the background
            // is then rendered onto.
            val bitmap = Bitmaps.createBitmap(wrapper.width.toInt(), wrapper.height.toInt(), Bitmap.Config.ARGB_8888)
            wrapper.copyToBitmap(bitmap)
            ModelHelper.renderBackground(backgroundSetting, bitmap, false, true, HashSet())
        }
    }

}
