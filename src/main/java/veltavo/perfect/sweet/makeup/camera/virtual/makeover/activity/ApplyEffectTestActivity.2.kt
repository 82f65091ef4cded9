package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.graphics.Bitmap
import android.graphics.PointF
import android.opengl.GLES20
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.ImageBufferBridge
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusLiveHolder
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusPhotoHolder
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DeviceInfo
import com.google.gson.GsonBuilder
import com.torletro.clgpuimage.Rotation
import com.torletro.youcammakeup.jniproxy.VN_TrackingMode
import com.google.common.base.Throwables
import com.pf.common.gson.Gsonlizable
import com.pf.common.opengl.GLMoreUtils
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.makeupcam.camera.LiveSettings
import com.pf.ymk.model.YMKPrimitiveData
import app.gl.PixelBuffer
import gl.Renderer
import java.io.File
import java.util.Locale
import javax.microedition.khronos.egl.EGL10
import livefilter.LiveFilterFactory
import app.makeup.background.LiveMakeupController
import media.ForwardingEffectFilter
import app.media2.VideoFrameDecodeTask
import threading.TaskExecutor

class ApplyEffectTestActivity : BaseFragmentActivity() {
    companion object

    // Applies the look configuration and, if present, the effect filter configuration
    class CombinedConfiguration(
        val lookConfiguration: ApplyEffectCtrl.EffectFeature,
        val effectFilterConfiguration: ApplyEffectCtrl.EffectFeature?
    ) : ApplyEffectCtrl.EffectFeature {
        /**
         * The look is applied first, then the optional filter.
         */
        override fun apply() {
            lookConfiguration.apply()
            effectFilterConfiguration?.apply()
        }

        /**
         * The effect and validity come from the look alone; the filter configuration plays no part
         * in them.
         */
        override fun getEffect(): YMKPrimitiveData.Effect? = lookConfiguration.getEffect()

        override fun isValid(): Boolean = lookConfiguration.isValid()
    }

    class EffectApplier private constructor(
        val name: String,
        val onError: (Int, Int, String) -> Unit,
        val onProgress: (Int, Int) -> Unit,
        val onBitmapReady: (Bitmap) -> Unit,
        val effectCtrl: TaskExecutor
    ) {
        companion object {
            @JvmStatic
            fun runImageTestTask(
                report: EffectTestResult,
                testCase: TestCase,
                applier: EffectApplier,
                imageFile: File,
                uploadResultUrl: String
            ) {
                report.setTestCase(testCase)

                // 1. prepare engine
                applier.prepareEngine()

                // 2. detect face
                applier.detectFaceAndHair(imageFile)

                // 3. apply look/effect
                val (looks, filters) = applier.splitEffectsByType(testCase)
                // Only the first look is applied; filters are used only when there is no look.
                val imageBufferWrapper = when {
                    !looks.isEmpty() -> applier.applyLookEffect(looks.first())
                    else -> applier.applyFilterEffect(filters)
                }
                // The bitmap is copied out before the wrapper is released, because the buffer is
                // not read after release.
                val bitmap = ImageBufferBridge.toBitmap(imageBufferWrapper.getBuffer())
                imageBufferWrapper.release()
                applier.onBitmapReady(bitmap)

                // 4. upload image
                val outputName = imageFile.nameWithoutExtension
                    .let { name -> "${testCase.testId}_${name}" }
                report.outputImageName = outputName
                applier.uploadBitmapAsJpeg(uploadResultUrl, bitmap, outputName)
            }

            @JvmStatic
            fun runVideoTestTask(
                report: EffectTestResult,
                testCase: TestCase,
                videoFile: File,
                applier: EffectApplier,
                testFrameStep: Int,
                uploadResultUrl: String
            ) {
                class VideoInfo(val width: Int, val height: Int, val rotation: Int)

                // Resets settings, takes a reference on the live holder and waits for models
                // before decoding starts; the finally block releases that reference.
                LiveSettings.getInstance().reset()
                val venus = VenusLiveHolder.getInstance()
                venus.addRef()
                venus.setTrackingMode(VN_TrackingMode.VN_VIDEO_TRACKING_MODE)
                val isLowEnd = DeviceInfo.isLowEnd()
                VenusPhotoHolder.getInstance().setLowEnd(isLowEnd)
                VenusPhotoHolder.getInstance().reset()
                venus.loadInternalModels(isLowEnd)
                venus.waitForModelLoaded()
                var pixelBuffer: PixelBuffer? = null
                var liveMakeupController: LiveMakeupController? = null
                try {
                    report.setTestCase(testCase)
                    val testResultName = testCase.testId + "_" + videoFile.nameWithoutExtension
                    var frameIndex = 0
                    var videoInfo: VideoInfo? = null
                    val liveMakeupFilter = LiveFilterFactory.create()
                    liveMakeupController = LiveMakeupController(venus, liveMakeupFilter)
                    val forwardingEffectFilter = ForwardingEffectFilter()
                    liveMakeupFilter.setFilters(
                        listOf<Renderer>(forwardingEffectFilter, liveMakeupController.backgroundFilterAlt)
                    )
                    liveMakeupFilter.setExtraFilters(listOf(liveMakeupController.backgroundFilter))
                    val timeoutUs = VideoFrameDecodeTask.TIMEOUT_US
                    VideoFrameDecodeTask(
                        videoFile.canonicalPath,
                        { width: Int, height: Int, rotation: Int ->
                            videoInfo = VideoInfo(width, height, rotation)
                            val buffer: PixelBuffer
                            // For 0 or 180 degrees the decoded size is kept; for 90 or 270 width
                            // and height swap so the buffer matches the upright picture. A
                            // 1920x1080 stream at 90 gives a 1080x1920 buffer.
                            if (rotation % 180 == 0) {
                                liveMakeupFilter.setFrameSize(width, height)
                                buffer = PixelBuffer(
                                    width,
                                    height,
                                    EGL10.EGL_NO_CONTEXT,
                                    PixelBuffer.ConfigChooser.DEFAULT,
                                    true
                                )
                            } else {
                                // The swapped size must match the pixel buffer created below.
                                liveMakeupFilter.setFrameSize(height, width)
                                buffer = PixelBuffer(
                                    height,
                                    width,
                                    EGL10.EGL_NO_CONTEXT,
                                    PixelBuffer.ConfigChooser.DEFAULT,
                                    true
                                )
                            }
                            buffer.setRenderer(liveMakeupController.renderer)
                            pixelBuffer = buffer
                            checkGlError("[runVideoTest] setRenderer")

                            // The controller takes the decoded width and height unswapped, unlike
                            // the filter and the pixel buffer above.
                            liveMakeupController.setFrameSize(width, height)
                            liveMakeupController.initEyeModel()
                            liveMakeupFilter.setRotation(rotation)
                            // The renderer gets 360 minus the stream rotation: 90 gives 270, 270
                            // gives 90, and 0 gives 360.
                            liveMakeupController.renderer.setRotation(Rotation.b(360 - rotation), false, false)
                            liveMakeupController.backgroundFilterAlt.setRotation(rotation)
                            liveMakeupController.backgroundFilter.setRotation(rotation)

                            val (lookEffects, nonLookEffects) = applier.splitEffectsByType(testCase)
                            val config = when {
                                // An invalid look is only logged and still applied, while an
                                // invalid effect configuration fails through check with
                                // IllegalStateException.
                                lookEffects.isNotEmpty() -> applier.configureLook(
                                    liveMakeupController,
                                    forwardingEffectFilter,
                                    lookEffects.first().lookGuid!!
                                ).also { config ->
                                    if (!config.isValid()) {
                                        Log.error("EffectApplier", "Invalid look configuration")
                                    }
                                }
                                else -> applier.createEffectConfiguration(
                                    liveMakeupController.applyEffectCtrl,
                                    nonLookEffects
                                ).also { config ->
                                    check(config.isValid()) {
                                        "Invalid effect configuration"
                                    }
                                }
                            }

                            config.apply()
                            checkGlError("[runVideoTest] configure")
                        },
                        onFrame@{ nv21: ByteArray ->
                            // the decoder passes this marker array instead of a frame
                            if (nv21 === VideoFrameDecodeTask.END_OF_STREAM) {
                                return@onFrame
                            }
                            // Set by the format callback, which must run before the first frame
                            // arrives.
                            val info = videoInfo!!
                            val featurePoints: List<PointF> = liveMakeupController.updateFrame(
                                LiveMakeupController.Frame(nv21, info.width, info.height, info.rotation)
                            )
                            checkGlError("[runVideoTest] updateFrame")

                            // The framebuffer is bound before each render so the frame lands in
                            // this pixel buffer.
                            pixelBuffer!!.bindFramebuffer()
                            checkGlError("[runVideoTest] makeCurrent")

                            pixelBuffer!!.renderFrame()
                            checkGlError("[runVideoTest] update")

                            // Only every testFrameStep-th frame is captured, starting at frame 0;
                            // a step of 5 captures frames 0, 5, 10. The step must be positive,
                            // since zero throws ArithmeticException.
                            if (frameIndex % testFrameStep == 0) {
                                val bitmap = pixelBuffer!!.getBitmapMaybeRender(false)
                                checkGlError("[runVideoTest] getBitmap")

                                applier.onBitmapReady(bitmap)
                                // Pads to three digits so names sort in frame order up to 999;
                                // frame 7 gives "007", while frame 1000 gives "1000".
                                val tail = String.format(Locale.US, "%03d", frameIndex)
                                val fileName = testResultName + "_" + tail
                                applier.uploadBitmapAsJpeg(
                                    uploadResultUrl,
                                    bitmap,
                                    fileName
                                )

                                // Feature points are uploaded under the same name as the frame
                                // image so the two can be matched.
                                gson.u(featurePoints)
                                    .let { json ->
                                        applier.uploadText(uploadResultUrl, json, fileName)
                                    }
                            }
                            ++frameIndex
                        }
                    ).run()
                    // Set only when decoding finishes without an exception.
                    report.outputImageName = testResultName
                } finally {
                    venus.release()

                    pixelBuffer?.release()

                    liveMakeupController!!.releaseDrawProcessor()
                }
            }

            @JvmStatic
            fun reportImageTestFailure(report: EffectTestResult, e: Throwable) {
                // The stack trace is stored as a string so it travels in the report.
                report.setThrowable(Throwables.getStackTraceAsString(e))
                Log.errorThrowable("EffectApplier", "[runImageTest] failed", e)
            }

            @JvmStatic
            fun reportVideoTestFailure(report: EffectTestResult, e: Throwable) {
                report.setThrowable(Throwables.getStackTraceAsString(e))
                Log.errorThrowable("EffectApplier", "[runVideoTest] failed", e)
            }

            /**
             * glGetError reports one queued flag per call, so it loops until GL_NO_ERROR.
             * Out-of-memory is thrown as OutOfMemoryError; any other error is only logged.
             */
            fun checkGlError(message: String) {
                var error = GLES20.glGetError()
                while (error != GLES20.GL_NO_ERROR) {
                    if (error == GLES20.GL_OUT_OF_MEMORY) {
                        throw OutOfMemoryError("[GL error][OOM] $message")
                    }

                    Log.error(
                        "EffectApplier",
                        "[GL error] $message error=0x${Integer.toHexString(error)} ${GLMoreUtils.errorString(error)}"
                    )
                    error = GLES20.glGetError()
                }
            }

            private val gson = GsonBuilder().b()
            val featureTestJson: String
            val lookTestJson: String
            val resultFileName: String
        }

        @Gsonlizable
        class EffectTestResult {
            var outputImageName: String? = null

            private var testCase: TestCase? = null

            private var throwable: String? = null

            /**
             * Stays "Failure" unless something sets it otherwise.
             */
            var applyEffectStatus = "Failure"

            fun setTestCase(testCase: TestCase?) {
                this.testCase = testCase
            }

            fun setThrowable(throwable: String?) {
                this.throwable = throwable
            }
        }

        @Gsonlizable
        class TestCase {
            var effects: List<EffectItem2>? = null
                private set

            var testId: String? = null
                private set
        }
    }
}
