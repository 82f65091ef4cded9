/*
 * Runs a batch of makeup-rendering tests described by a JSON file fetched from a URL the user
 * types, and uploads what each test renders. The activity wires the buttons and shows counts,
 * progress and the latest image. On start, EffectApplier.emitResults runs on one shared background
 * thread: it fetches the EffectTestConfig, downloads and unzips the image and video ZIPs, and
 * prefetches looks, templates and SKUs through EffectPreparer. It then runs every test case on
 * every image, drawing through the photo editor (Type.prepare into MakeupLookSettings), and
 * afterwards on every video, drawing decoded frames through the live pipeline
 * (Type.getConfiguration into ApplyEffectCtrl). Each task's result JSON, images and, for videos,
 * feature points are posted to the config's upload URL, and each result is emitted to the
 * activity, which counts failures on the main thread.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.net.Uri
import android.opengl.GLES20
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.about.ProductInfo
import app.appinfo.PfCommons
import app.content.LookApplyHelper
import app.effect.EffectPackInfo
import app.gl.PixelBuffer
import app.effect.EffectPackItemInfo
import app.imagecache.ClairLibLoader
import app.makeup.background.IntensityHolder
import app.makeup.background.LiveMakeupController
import app.makeup.background.OffIntensity
import app.makeup.background.ZeroIntensity
import app.media2.GpuFilterWrapper
import app.media2.VideoFrameDecodeTask
import app.sku.Result2
import app.threading.PfThreadPoolExecutor
import app.threading.ThreadFactories
import app.util.CollectionUtils
import app.util.FileUtils2
import app.util.HangupListeners
import com.google.common.base.Joiner
import com.google.common.base.Throwables
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.Uninterruptibles
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.pf.common.concurrent.CallingThread
import com.pf.common.downloader.UnzipHelper
import com.pf.common.gson.Gsonlizable
import com.pf.common.network.DownloadKey
import com.pf.common.network.DownloadTask2
import com.pf.common.network.HttpRequestTask
import com.pf.common.network.NetworkTaskManager
import com.pf.common.network.RequestMethod
import com.pf.common.network.ResponseConverter
import com.pf.common.opengl.GLMoreUtils
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Bitmaps
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.makeupcam.camera.HighlightContour
import com.pf.makeupcam.camera.ItemSettings
import com.pf.makeupcam.camera.LiveSettings
import com.pf.makeupcam.camera.PeltaRel
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.YMKPrimitiveData
import com.torletro.clgpuimage.CLMakeupLiveFilter
import com.torletro.clgpuimage.Rotation
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.jniproxy.VN_TrackingMode
import com.torletro.youcammakeup.kernelctrl.ModelHelper
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URI
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.microedition.khronos.egl.EGL10
import makeupitem.MakeupItemApi
import network.NetworkTaskProvider
import app.ids.YmkDatabase
import proguard.annotation.KeepPublicClassMembers
import rx.CompletableObservers
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.EffectsPanel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.LookDownloads
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.PagingPanel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.LookEffectPanel
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper
import com.torletro.clgpuimage.AdvanceEffectSetting
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.ImageBufferBridge
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusLiveHolder
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusPhotoHolder
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuDao
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DeviceInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory

/**
 * The activity owns the views, a one-thread executor handed to EffectApplier for building look
 * effects, and the subscription of the run in progress. The test logic lives in the nested
 * EffectApplier and EffectPreparer, which reach the activity only through the callbacks and
 * executor passed to EffectApplier.
 */
class ApplyEffectTestActivity : BaseFragmentActivity() {
    /**
     * Created in onCreate and read with !! by the start button, so it is non-null once the
     * activity is built. EffectApplier passes it on to LookEffectPanel.buildLookEffect when a
     * video test applies a look.
     */
    private var currentPanel: PfThreadPoolExecutor? = null
    /**
     * Holds the subscription of the current run. It is replaced on every start and disposed in
     * onDestroy, after which emitResults stops at its next isDisposed check.
     */
    private var runDisposable: Disposable? = null
    /**
     * Each view is looked up lazily on first use, which in this class happens only after
     * setContentView in onCreate; a read before that would not find the view.
     */
    private val appVersionTextView by lazy { findViewById<TextView>(R.id.appVersionTextView) }
    private val helpButton by lazy { findViewById<View>(R.id.helpButton) }
    private val testJsonUrlEditText by lazy { findViewById<EditText>(R.id.testJsonUrlEditText) }
    private val resetButton by lazy { findViewById<View>(R.id.resetButton) }
    private val startButton by lazy { findViewById<View>(R.id.startButton) }
    private val imageCountTextView by lazy { findViewById<TextView>(R.id.imageCountTextView) }
    private val videoCountTextView by lazy { findViewById<TextView>(R.id.videoCountTextView) }
    private val testIdsTextView by lazy { findViewById<TextView>(R.id.testIdsTextView) }
    private val progressTextView by lazy { findViewById<TextView>(R.id.progressTextView) }
    private val imageView by lazy { findViewById<ImageView>(R.id.imageView) }
    private val statusTextView by lazy { findViewById<TextView>(R.id.statusTextView) }

    /**
     * Kept in the companion object, so all instances of this activity share one worker thread. A
     * run started from a new instance queues behind one still running from an old instance instead
     * of running beside it.
     */
    companion object {
        // Single-threaded scheduler shared by the test runs.
        private val scheduler: Scheduler = Schedulers.from(
            Executors.newSingleThreadExecutor(
                ThreadFactories.named("ApplyEffectTestThread")
            )
        )
    }

    /**
     * Builds the executor, shows the build number and wires the three buttons. Every listener is
     * throttled and then filtered, so a click is dropped once the activity is no longer alive.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_effect_test)
        // One core thread, at most one thread and an unbounded queue, so submitted tasks run one
        // at a time in submission order. The discard policy drops a rejected task without
        // throwing.
        currentPanel = PfThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            ThreadFactories.named("ApplyEffectTestActivity"),
            ThreadPoolExecutor.DiscardPolicy(),
            this.supportFragmentManager
        )
        appVersionTextView.text = ProductInfo.getBuildNumber()
        // Clears focus from the URL field before the dialog opens. The dialog lists every Type
        // name, one per line through Joiner and the enum names, followed by the three example
        // JSONs kept in EffectApplier's companion object.
        val onHelpClick = View.OnClickListener {
            testJsonUrlEditText.clearFocus()
            // Html.fromHtml collapses whitespace, so below every newline becomes <br> and the JSON
            // spaces become &nbsp; to keep the examples' line breaks and indentation.
            AlertDialog.Builder(this)
                .setMessage(
                    Html.fromHtml(
                        """
                                <b>Supported types:</b>
                                ${Joiner.on("\n").join(EffectApplier.Type.values())}

                                <b>Example (features):</b>
                                ${EffectApplier.featureTestJson.replace(" ", "&nbsp;")}

                                <b>Example (look):</b>
                                ${EffectApplier.lookTestJson.replace(" ", "&nbsp;")}
                                
                                <b>Example (shared look):</b>
                                ${EffectApplier.resultFileName.replace(" ", "&nbsp;")}

                                <b>Notes:</b>
                                1. Only use the first effect of each type.
                                2. Apply a look if it exist in the list.
                                """.trimIndent().replace("\n", "<br>")
                    )
                )
                .show()
        }
        // The throttled handler sits inside the alive filter: a click first passes the
        // activity-alive check, then the throttle, and only then reaches onHelpClick.
        helpButton.setOnClickListener(
            HangupListeners.filterViewClick(HangupListeners.activityAlive(this), getThrottler().throttleClick(onHelpClick))
        )
        // Returns every result view to its starting text and clears the image without touching the
        // URL field. The reset button and the start button both call it, so a new run never shows
        // the last run's numbers.
        val resetUiStates = {
            testJsonUrlEditText.clearFocus()
            imageView.setImageBitmap(null)
            imageCountTextView.text = "0"
            videoCountTextView.text = "0"
            testIdsTextView.text = "N/A"
            progressTextView.text = "0/0"
            statusTextView.text = ""
        }
        // Reset also empties the URL field, which is the only difference from what the start
        // button clears.
        val onResetClick = View.OnClickListener {
            resetUiStates()
            testJsonUrlEditText.setText("")
        }
        resetButton
            .setOnClickListener(
                HangupListeners.filterViewClick(HangupListeners.activityAlive(this), getThrottler().throttleClick(onResetClick))
            )
        // The start listener receives the same resetUiStates lambda and the activity, and reads
        // the views through that activity when clicked.
        startButton
            .setOnClickListener(
                HangupListeners.filterViewClick(HangupListeners.activityAlive(this), getThrottler().throttleClick(ResetClickListener(resetUiStates, this)))
            )
    }

    /**
     * Disposing stops the run only between tasks. emitResults checks isDisposed after each task,
     * so a task already running on the test thread finishes, and its UI callbacks still post
     * through runOnUiThread.
     */
    override fun onDestroy() {
        runDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * The start button: clears the last run's results, then runs every test case of the JSON the
     * URL field names on the test thread, showing the counts, the progress, each result image and
     * how the run ended.
     */
    private class ResetClickListener(
        private val resetUiStates: () -> Unit,
        private val activity: ApplyEffectTestActivity
    ) : View.OnClickListener {
        /**
         * Clears the views before reading the URL. An empty URL therefore leaves the cleared views
         * plus the message, starts nothing, and leaves the button enabled.
         */
        @SuppressLint("SetTextI18n")
        override fun onClick(v: View) {
            resetUiStates()
            // The text is trimmed, so a URL made only of spaces counts as empty.
            val testJsonUrl = activity.testJsonUrlEditText.text.toString().trim()
            if (testJsonUrl.isEmpty()) {
                activity.statusTextView.text = "Test JSON URL is empty"
                return
            }
            // EffectApplier invokes the three callbacks on the test thread, so each one posts its
            // view update to the main thread. For example, 3 images, 1 video and cases TF001 and
            // TL001 show "3", "1" and "TF001,TL001", and progress shows "5/8" after the fifth of
            // (3 + 1) × 2 = 8 tasks.
            val applier = EffectApplier(
                testJsonUrl,
                { imageCount, videoCount, testIds ->
                    activity.runOnUiThread {
                        activity.imageCountTextView.text = imageCount.toString()
                        activity.videoCountTextView.text = videoCount.toString()
                        activity.testIdsTextView.text = testIds
                    }
                },
                { taskIndex, taskCount ->
                    activity.runOnUiThread { activity.progressTextView.text = "$taskIndex/$taskCount" }
                },
                { bitmap -> activity.runOnUiThread { activity.imageView.setImageBitmap(bitmap) } },
                activity.currentPanel!!
            )
            // Disposes any earlier subscription before the field is overwritten. The earlier loop
            // then stops at its next isDisposed check instead of running on unobserved.
            activity.runDisposable?.dispose()
            // The button stays disabled until the error or completion callback enables it again.
            activity.startButton.isEnabled = false
            activity.statusTextView.text = "Running"
            // Changed only inside onNext, which observeOn runs on the main thread, so only that
            // thread touches the captured variable.
            var failureCount = 0
            // Observable.create calls emitResults on the scheduler's thread at subscription, and
            // emitResults blocks there until the whole run is over. An exception thrown out of it,
            // such as a failed require or a failed download, reaches the error callback instead of
            // onNext.
            activity.runDisposable = Observable.create<Pair<EffectApplier.EffectTestResult, String>> { emitter ->
                applier.emitResults(emitter)
            }
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (result, _) ->
                    if (result.applyEffectStatus != EffectApplier.STATUS_SUCCESS) {
                        failureCount++
                    }
                    activity.statusTextView.text = "Running, failed: $failureCount"
                }, { e ->
                    Log.errorThrowable("ApplyEffectTestActivity", "test run failed", e)
                    activity.statusTextView.text = "Error: ${e.message}"
                    activity.startButton.isEnabled = true
                }, {
                    // Shown once every task has been emitted; the count is the number of results
                    // whose status was not STATUS_SUCCESS.
                    activity.statusTextView.text = "Done, failed: $failureCount"
                    activity.startButton.isEnabled = true
                })
        }
    }

    /**
     * Joins a look's feature with an optional second feature that clears or sets the color-effect
     * filter. getEffect and isValid answer for the look alone, so a missing filter feature does
     * not make the pair invalid.
     */
    internal class CombinedConfig(
        private val lookConfiguration: ApplyEffectCtrl.EffectFeature,
        private val effectFilterConfiguration: ApplyEffectCtrl.EffectFeature?
    ) : ApplyEffectCtrl.EffectFeature {

        override fun getEffect(): YMKPrimitiveData.LookData? {
            return lookConfiguration.getEffect()
        }

        override fun isValid(): Boolean {
            return lookConfiguration.isValid()
        }

        /**
         * The look is applied first and the filter feature after it; a null filter feature is
         * skipped.
         */
        override fun apply2() {
            lookConfiguration.apply2()
            effectFilterConfiguration?.apply2()
        }

    }

    /**
     * Carries one run for one test JSON URL. emitResults drives the run, and the remaining public
     * methods are its steps, called from the companion's task functions. Every step blocks on
     * futures or network calls, and the activity calls emitResults on its test thread; the
     * callbacks report counts, progress and each rendered bitmap.
     */
    class EffectApplier(
        private val testJsonUrl: String,
        private val testInfoCallback: (Int, Int, String) -> Unit,
        private val progressCallback: (Int, Int) -> Unit,
        private val imageCallback: (Bitmap) -> Unit,
        private val executor: PfThreadPoolExecutor,
    ) {
        companion object {
            /**
             * Serializes results and feature points; fetchTestConfig reads the config with a
             * different Gson instance.
             */
            private val gson = GsonBuilder().create()
            const val STATUS_SUCCESS = "Success"
            /**
             * Extensions are compared after lowercasing, so "Photo.JPG" counts as an image.
             */
            private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "bmp")
            private val VIDEO_EXTENSIONS = setOf("mp4", "mov", "3gp", "mkv", "webm")
            /**
             * Shown in the help dialog. Values are strings because every EffectItem2 field is a
             * string parsed per type. In the EYESHADOW entry the index list "0,1,2,3" pairs
             * position by position with "50,25,35,25", so palette color 2 gets intensity 35.
             */
            val featureTestJson =
                """
{
    "testId": "TF001",
    "effects": [
        {
            "type": "FOUNDATION",
            "palette": "#db9c82",
            "intensity": "90"
        },
        {
            "type": "EYE_COLOR",
            "palette": "almeza_palette_160816_02",
            "pattern": "patten_almeza_03",
            "intensity": "100",
            "sizeIntensity": "70"
        },
        {
            "type": "BLUSH",
            "skuGuid": "BCC-32030_20200920_BL_04",
            "palette": "BCC-32030_20200920_BL_04_02",
            "pattern": "patten_blush_01",
            "intensity": "80"
        },
        {
            "type": "EYESHADOW",
            "skuGuid": "BCC-32030_20200920_SD_01",
            "palette": "BCC-32030_20200920_SD_01_01",
            "pattern": "patten_eyeshadow_mbl_04_01",
            "paletteColorIndexes": "0,1,2,3",
            "intensity": "50,25,35,25"
        },
        {
            "type": "EYELINER",
            "palette": "torvarix_palette_160816_01",
            "pattern": "patten_torvarix_20140210_02_01",
            "intensity": "90"
        },
        {
            "type": "EYELASHES",
            "palette": "eyelash_palette_01_09",
            "pattern": "patten_eyelash_20150210_02_02",
            "intensity": "100"
        },
        {
            "type": "LIPSTICK",
            "palette": "lipstick_palette_02_15",
            "pattern": "pattern_lipstick_holographic",
            "intensity": "100"
        },
        {
            "type": "EYEBROW",
            "palette": "eyebrow_palette_01_16",
            "pattern": "3D_Eyebrow_10",
            "intensity": "100",
            "shapeIntensity": "70", // 2D trim; 3D definition
            "archIntensity": "0", // 3D curvature
            "thicknessIntensity": "0", // 3D
            "positionHorizontalIntensity": "0", // 3D positionX
            "positionVerticalIntensity": "0" // 3D positionY
        },
        {
            "type": "FACE_CONTOUR",
            "palette": "palettes_face_contour_palette_asia_01",
            "pattern": "face_contour_pattern_09",
            "paletteColorIndexes": "0,1",
            "intensity": "50,50"
        },
        {
            "type": "HAIR_DYE",
            "palette": "peltarel_palette_two_color_16",
            "pattern": "peltarel_pattern_01",
            "paletteColorIndexes": "0,1",
            "intensity": "80,80",
            "shineIntensity": "50,50",
            "coverageIntensity": "0.3",
            "blendIntensity": "0.2"
        },
        {
            "type": "SKIN_SMOOTHER",
            "intensity": "90"
        },
        {
            "type": "TEETH_WHITENER",
            "intensity": "90"
        }
    ]
}
            """.trimIndent()
            /**
             * A look named only by its guid. With no downloadUrl, emitResults collects the guid
             * for EffectPreparer.downloadMakeupMetadata before the tests run.
             */
            val lookTestJson =
                """
{
    "testId": "TL001",
    "effects": [
        {
            "type": "LOOK",
            "lookGuid": "sum_thumb_4"
        }
    ]
}
            """.trimIndent()
            /**
             * The shared-look example of the help dialog: a LOOK with downloadUrl and
             * contentVersion, which emitResults passes whole to EffectPreparer.applyLookEffects to
             * download its template. Its contentVersion "45.0" becomes 45.0F there.
             */
            val resultFileName =
                """
{
    "testId": "TL001",
    "effects": [
        {
          "type": "LOOK",
          "lookGuid": "e28e91c1-9c0d-4796-9425-f0d3eec77c14_1641972251262",
          "downloadUrl": "https://cdn.sample.example/Look/171/3157418171/689/3f7d0908-16e8-45ee-8679-179058e86ef4.mklk",
          "contentVersion" : "45.0"
        }
    ]
}
            """.trimIndent()

            // Drains pending GL errors, logging each one; GL_OUT_OF_MEMORY is rethrown as OutOfMemoryError.
            fun checkGlError(message: String) {
                // Each glGetError call returns and clears one recorded error, so the loop repeats
                // until GL_NO_ERROR. Each call site passes a label naming the step that just ran.
                var error = GLES20.glGetError()
                while (error != GLES20.GL_NO_ERROR) {
                    if (error == GLES20.GL_OUT_OF_MEMORY) {
                        // OutOfMemoryError is not an Exception, so the catch in applyVideoEffect
                        // does not record it as a failed test and it leaves the run instead. Any
                        // errors still queued after it are not read.
                        throw OutOfMemoryError("[GL error][OOM] $message")
                    }
                    Log.error(
                        "EffectApplier",
                        "[GL error] $message error=0x${error.toString(16)} ${GLMoreUtils.getErrorString(error)}"
                    )
                    error = GLES20.glGetError()
                }
            }

            /**
             * Order matters: prepareEngine resets the editor, detectFaceAndHair makes the image
             * the current photo, and only then is the makeup drawn on it. When a test case has any
             * LOOK item, only the first one is drawn and the other effects are ignored; otherwise
             * all non-look effects are drawn together.
             */
            @JvmStatic
            fun runImageTestTask(
                report: EffectTestResult,
                testCase: TestCase,
                applier: EffectApplier,
                imageFile: File,
                uploadResultUrl: String
            ) {
                // Set first, so a failure in any later step still reports which test case failed.
                report.testCase = testCase

                // 1. prepare engine
                applier.prepareEngine()

                // 2. detect face
                applier.detectFaceAndHair(imageFile)

                // 3. apply look/effect
                val (looks, filters) = applier.splitEffectsByType(testCase)
                // An empty or missing effect list takes the else branch and draws the photo with
                // empty settings.
                val imageBufferWrapper = when {
                    !looks.isEmpty() -> applier.buildImageFromLook(looks.first())
                    else -> applier.buildImageFromEffects(filters)
                }
                // The buffer is released right after the bitmap is made from it; the bitmap is
                // then shown and uploaded.
                val bitmap = ImageBufferBridge.toBitmap(imageBufferWrapper.getBuffer())
                imageBufferWrapper.release()
                applier.imageCallback(bitmap)

                // 4. upload image
                val outputName = imageFile.nameWithoutExtension
                    .let { name -> "${testCase.testId}_${name}" }
                // The test id goes before the image file's base name, so case TF001 on "face1.jpg"
                // gives "TF001_face1", uploaded as "TF001_face1.jpg". A null testId gives
                // "null_face1".
                report.outputImageName = outputName
                applier.uploadBitmapAsJpeg(uploadResultUrl, bitmap, outputName)
            }

            /**
             * Sets up the live engine, then decodes the video on this thread. The first callback
             * gets the size and rotation, builds the off-screen buffer and applies the
             * configuration; the second runs per frame and uploads every testFrameStep-th frame
             * with its face feature points. The finally block releases the engine reference, the
             * buffer and the draw processor.
             */
            @JvmStatic
            fun runVideoTestTask(
                report: EffectTestResult,
                testCase: TestCase,
                videoFile: File,
                applier: EffectApplier,
                testFrameStep: Int,
                uploadResultUrl: String
            ) {
                // Carries the decoder's format into the frame callback, which needs the unrotated
                // size and the rotation for each FrameData.
                class VideoInfo(val width: Int, val height: Int, val rotation: Int)

                // The configurations below write payloads into this shared LiveSettings instance,
                // so it is reset before each video.
                LiveSettings.getInstance().reset()
                val venus = VenusLiveHolder.getInstance()
                // This reference is given back by venus.release() in the finally block.
                venus.addRef()
                venus.setTrackingMode(VN_TrackingMode.VN_VIDEO_TRACKING_MODE)
                // The same low-end flag picks the photo holder's AI tracking and the set of
                // internal models loaded.
                val isLowEnd = DeviceInfo.isLowEnd()
                VenusPhotoHolder.getInstance().setAiTracking(isLowEnd)
                VenusHelper.getInstance().resetFaces()
                venus.loadInternalModels(isLowEnd)
                // Blocks until the models are loaded, so the first frame is tracked with them in
                // place.
                venus.waitForModelLoaded()
                // Declared outside try so finally can release them. pixelBuffer is set only by the
                // format callback, so it stays null if that callback never ran.
                var pixelBuffer: PixelBuffer? = null
                var liveMakeupController: LiveMakeupController? = null
                try {
                    report.testCase = testCase
                    val testResultName = testCase.testId + "_" + videoFile.nameWithoutExtension
                    var frameIndex = 0
                    var videoInfo: VideoInfo? = null
                    // The live filter runs the forwarding filter and the alternate background
                    // filter, plus the background filter as an extra. The forwarding filter is the
                    // slot createLookConfiguration fills with a look's color effect.
                    val liveMakeupFilter = CLMakeupLiveFilter()
                    liveMakeupController = LiveMakeupController(venus, liveMakeupFilter)
                    val forwardingEffectFilter = GpuFilterWrapper()
                    liveMakeupFilter.setFilters(
                        listOf(forwardingEffectFilter, liveMakeupController.backgroundFilterAlt)
                    )
                    liveMakeupFilter.setExtraFilters(listOf(liveMakeupController.backgroundFilter))
                    val timeoutUs = VideoFrameDecodeTask.TIMEOUT_US
                    // run() decodes synchronously on this thread. The format callback must come
                    // before any frame, since the frame callback reads videoInfo and pixelBuffer
                    // with !!.
                    VideoFrameDecodeTask(
                        videoFile.canonicalPath,
                        { width: Int, height: Int, rotation: Int ->
                            videoInfo = VideoInfo(width, height, rotation)
                            val buffer: PixelBuffer
                            // For rotation 0 or 180 the output keeps the decoded size; for 90 or
                            // 270 width and height swap, so a 1920x1080 video with rotation 90
                            // renders into a 1080x1920 buffer.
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

                            // The controller gets the unrotated size, matching the unrotated NV21
                            // frames passed later, and the rotation is handed to the filters
                            // separately.
                            liveMakeupController.setFrameSize(width, height)
                            liveMakeupController.initEyeModel()
                            liveMakeupFilter.setRotation(rotation)
                            // The renderer turns the other way: rotation 90 is set as
                            // Rotation.fromInt(270).
                            liveMakeupController.renderer.setRotation(Rotation.fromInt(360 - rotation), false, false)
                            liveMakeupController.backgroundFilterAlt.setRotation(rotation)
                            liveMakeupController.backgroundFilter.setRotation(rotation)

                            // A look wins over effects, as in the image path. An invalid look
                            // configuration is only logged, while an invalid effect configuration
                            // throws from check and fails the test.
                            val (lookEffects, nonLookEffects) = applier.splitEffectsByType(testCase)
                            val config = when {
                                lookEffects.isNotEmpty() -> applier.createLookConfiguration(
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

                            // The configuration is applied once per video, before the first frame
                            // is drawn.
                            config.apply2()
                            checkGlError("[runVideoTest] configure")
                        },
                        onFrame@{ nv21: ByteArray ->
                            // the decoder passes this marker array instead of a frame
                            if (nv21 === VideoFrameDecodeTask.EMPTY_FRAME) {
                                // Marker frames return before frameIndex is increased, so they do
                                // not count toward the step.
                                return@onFrame
                            }
                            val info = videoInfo!!
                            // Feature points are computed for every frame, though only the sampled
                            // frames' points are uploaded.
                            val featurePoints: List<PointF> = liveMakeupController.extractFeaturePoints(
                                LiveMakeupController.FrameData(nv21, info.width, info.height, info.rotation)
                            )
                            checkGlError("[runVideoTest] updateFrame")

                            // Each frame binds the buffer's framebuffer, draws, and checks GL
                            // errors after every step, so a GL out-of-memory stops the video at
                            // the step that caused it.
                            pixelBuffer!!.bindFramebuffer()
                            checkGlError("[runVideoTest] makeCurrent")

                            pixelBuffer!!.renderFrame()
                            checkGlError("[runVideoTest] update")

                            // With testFrameStep 5, frames 0, 5, 10 and so on are sampled; with 1,
                            // every frame is. emitResults rejects a step below 1.
                            if (frameIndex % testFrameStep == 0) {
                                val bitmap = pixelBuffer!!.getBitmapMaybeRender(false)
                                checkGlError("[runVideoTest] getBitmap")

                                applier.imageCallback(bitmap)
                                // The frame number is padded to three digits: frame 7 of case
                                // TF001 on "clip.mp4" gives "TF001_clip_007", while frames from
                                // 1000 on keep all their digits.
                                val tail = String.format(Locale.US, "%03d", frameIndex)
                                val fileName = testResultName + "_" + tail
                                applier.uploadBitmapAsJpeg(
                                    uploadResultUrl,
                                    bitmap,
                                    fileName
                                )

                                // The points are uploaded as JSON text under the same base name as
                                // the frame's image, with a .txt extension.
                                gson.toJson(featurePoints)
                                    .let { json ->
                                        applier.uploadText(uploadResultUrl, json, fileName)
                                    }
                            }
                            ++frameIndex
                        }
                    ).run()
                    // Only the base name is recorded, since a video yields many uploaded frames.
                    report.outputImageName = testResultName
                } finally {
                    // Released in reverse order of setup: the engine reference, then the
                    // off-screen buffer if it was made, then the controller's draw processor.
                    venus.release()

                    pixelBuffer?.release()

                    liveMakeupController!!.releaseDrawProcessor()
                }
            }

            /**
             * Stores the stack trace as text in the result. The status stays "Failure" because the
             * success line was never reached.
             */
            @JvmStatic
            fun reportImageTestFailure(report: EffectTestResult, e: Throwable) {
                report.throwable = Throwables.getStackTraceAsString(e)
                Log.errorThrowable("EffectApplier", "[runImageTest] failed", e)
            }

            /**
             * Same as reportImageTestFailure, with the video tag in the log.
             */
            @JvmStatic
            fun reportVideoTestFailure(report: EffectTestResult, e: Throwable) {
                report.throwable = Throwables.getStackTraceAsString(e)
                Log.errorThrowable("EffectApplier", "[runVideoTest] failed", e)
            }
        }

        /**
         * One effect of a test case as the test JSON gives it (see featureTestJson and lookTestJson):
         * numbers stay text, and a list (palette color indexes, intensities) is comma separated.
         */
        @Gsonlizable
        class EffectItem2 {
            /**
             * Gson sets an unknown type name to null, and code reaching an effect's type with !!
             * then fails that test with a NullPointerException.
             */
            val type: Type? = null

            /**
             * Used only for LOOK items: lookGuid picks the look, and downloadUrl with
             * contentVersion, bgGuid and effectPackGuid describe a shared look to download.
             */
            val lookGuid: String? = null
            val downloadUrl: String? = null
            val contentVersion: String? = null
            val bgGuid: String? = null
            val effectPackGuid: String? = null

            /**
             * Only collected in emitResults to download missing SKUs; the settings built by Type
             * use the default SKU metadata.
             */
            val skuGuid: String? = null
            val palette: String? = null
            val pattern: String? = null
            /**
             * Comma-separated palette color indexes, for example "0,1"; each entry is trimmed and
             * parsed as an Int.
             */
            val paletteColorIndexes: String? = null
            /**
             * One number or a comma list, depending on the type. A multi-layer type pairs the n-th
             * intensity with the n-th color index.
             */
            val intensity: String? = null

            // the eye color's size intensity
            @SerializedName(value = "sizeIntensity", alternate = ["eyeShadow"])
            val eyeShadow: String? = null

            /**
             * Eyebrow values: prepare reads shapeIntensity with !!, while on a 3D pattern the four
             * others fall back to the pattern's first mask when null or empty.
             */
            val shapeIntensity: String? = null
            val archIntensity: String? = null
            val thicknessIntensity: String? = null
            val positionHorizontalIntensity: String? = null
            val positionVerticalIntensity: String? = null

            /**
             * Accepted as "shineIntensity" or "shineIntensities"; the single-color hair dye path
             * parses it as one Int.
             */
            @SerializedName(value = "shineIntensity", alternate = ["shineIntensities"])
            val shineIntensities: String? = null
            /**
             * Coverage and blend are parsed as Float by the two-color and ombre hair dye paths.
             */
            val coverageIntensity: String? = null
            val blendIntensity: String? = null

            /**
             * Side values for reshape types with left/right or upper/lower parts; a missing value
             * counts as 0.
             */
            val leftIntensity: String? = null
            val rightIntensity: String? = null
            val upperIntensity: String? = null
            val lowerIntensity: String? = null

            companion object {
                // A shared look brings its background when it names one.
                fun isBackgroundSupported(item: EffectItem2): Boolean = !item.bgGuid.isNullOrEmpty()

                /**
                 * Works like isBackgroundSupported, for the effects pack.
                 */
                fun isEffectsPackSupported(item: EffectItem2): Boolean = !item.effectPackGuid.isNullOrEmpty()
            }
        }

        /**
         * Each constant is a JSON type name. prepare writes the effect into MakeupLookSettings for
         * the photo path, and getConfiguration builds an ApplyEffectCtrl feature for the live
         * path. The default getConfiguration builds a palette-and-pattern effect; several types
         * override it, and the reshape types replace it with an intensity payload.
         */
        @KeepPublicClassMembers
        enum class Type {
            LOOK {
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    // splitEffectsByType removes looks before prepare runs, so a LOOK reaches this
                    // only when passed in directly.
                    throw UnsupportedOperationException("Unsupported type '$name'")
                }
            },
            EYESHADOW {
                @Throws(ExecutionException::class)
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    // "0, 2" becomes [0, 2]; an entry that is not a number throws
                    // NumberFormatException and fails the test.
                    val colorIndexes = effect.paletteColorIndexes!!.split(",").map { it.trim().toInt() }
                    require(colorIndexes.any()) {
                        "No valid palette color indexes"
                    }
                    // The n-th intensity goes on the color at the n-th index, so indexes "0,2"
                    // with intensities "50,25" set color 0 to 50 and color 2 to 25. Fewer
                    // intensities than indexes throws.
                    val makeupColors = getMakeupColors(effect.palette!!)
                    val intensities = effect.intensity!!.split(",").map { it.trim().toInt() }
                    colorIndexes.forEachIndexed { i, colorIndex ->
                        makeupColors[colorIndex].setIntensity(intensities[i])
                    }

                    // One ColorUnit per index, with its position in the list as the layer number;
                    // all units share the adjusted color list.
                    makeupState.setEyeShadow(
                        MakeupLookSettings.EyeShadowSetting(
                            SkuManager.defaultSkuMetadata,
                            colorIndexes.mapIndexed { i, colorIndex ->
                                MakeupLookSettings.EyeShadowSetting.ColorUnit(
                                    effect.pattern,
                                    effect.palette,
                                    colorIndex,
                                    i,
                                    makeupColors
                                )
                            }
                        )
                    )
                }

                // Only the effect-config builder gets layers here: one ItemSetting per palette
                // color index, with layer numbers counting from 0. The JSON intensities are not
                // read in this method.
                @Throws(ExecutionException::class)
                override fun setupParameters(
                    effect: EffectItem2,
                    builder: ApplyEffectCtrl.EffectConfig.EffectConfigBuilder
                ) {
                    val makeupColors = getMakeupColors(effect.palette!!)
                    val paletteColorIndexes = effect.paletteColorIndexes!!.split(",").map { it.trim().toInt() }
                    val layers = paletteColorIndexes.mapIndexed { i, paletteIndex ->
                        ItemSettings.ItemSetting(
                            effect.pattern,
                            effect.palette,
                            paletteIndex,
                            i,
                            makeupColors
                        )
                    }
                    builder.setLayers(layers)
                }
            },
            /**
             * A single-layer item: the whole intensity string is parsed as one Float, and no color
             * index is used.
             */
            EYELINER {
                @Throws(ExecutionException::class)
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    makeupState.setEyeLiner(
                        MakeupLookSettings.BaseSetting(
                            SkuManager.defaultSkuMetadata,
                            effect.pattern!!,
                            effect.palette!!,
                            null,
                            getMakeupColors(effect.palette!!),
                            effect.intensity!!.toFloat()
                        )
                    )
                }
            },
            EYELASHES {
                @Throws(ExecutionException::class)
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    makeupState.setEyeLashes(
                        MakeupLookSettings.BaseSetting(
                            SkuManager.defaultSkuMetadata,
                            effect.pattern!!,
                            effect.palette!!,
                            null,
                            getMakeupColors(effect.palette!!),
                            effect.intensity!!.toFloat()
                        )
                    )
                }
            },
            EYEBROW {
                @Throws(ExecutionException::class)
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    // Both the pattern and its masks come from the data center. The first mask
                    // supplies the defaults for the 3D values and for strength and opacity, and a
                    // pattern with no masks throws at masks[0].
                    val pattern = PanelDataCenter.getPattern(effect.pattern!!, NetworkTaskHelper.getDataSource())!!
                    val masks = PanelDataCenter.getPatternMasks(effect.pattern, NetworkTaskHelper.getDataSource())
                    val mask = masks[0]

                    makeupState.setEyebrow(
                        if (pattern.textureSupportedMode.is3d()) {
                            MakeupLookSettings.EyebrowSetting(
                                SkuManager.defaultSkuMetadata,
                                effect.pattern,
                                effect.palette!!,
                                getMakeupColors(effect.palette!!),
                                effect.intensity!!.toFloat(),

                                when {
                                    // A blank value takes the mask's default: "" gives
                                    // mask.browCurvature, while "0" gives 0.
                                    effect.archIntensity.isNullOrEmpty() -> mask.browCurvature
                                    else ->  effect.archIntensity!!.toInt()
                                },
                                when {
                                    effect.thicknessIntensity.isNullOrEmpty() -> mask.browThickness
                                    else ->  effect.thicknessIntensity!!.toInt()
                                },
                                when {
                                    effect.positionHorizontalIntensity.isNullOrEmpty() -> mask.browPositionX
                                    else ->  effect.positionHorizontalIntensity!!.toInt()
                                },
                                when {
                                    effect.positionVerticalIntensity.isNullOrEmpty() -> mask.browPositionY
                                    else ->  effect.positionVerticalIntensity!!.toInt()
                                },

                                effect.shapeIntensity!!.toInt(),

                                mask.intensity,
                                mask.strength,
                                mask.opacity,

                                mask.isHighlightEnabled,
                                mask.isShadeEnabled,

                                pattern.eyebrowMode
                            )
                        } else {
                            MakeupLookSettings.EyebrowSetting(
                                SkuManager.defaultSkuMetadata,
                                effect.pattern,
                                effect.palette!!,
                                getMakeupColors(effect.palette!!),
                                effect.intensity!!.toFloat(),

                                effect.shapeIntensity!!.toInt(),
                                pattern.eyebrowMode
                            )
                        }
                    )
                }

                // Fills the effect-config builder only. Each value present is parsed and passed to
                // one builder setter, and an absent value leaves that setter uncalled. Unlike
                // prepare, an empty string here reaches toInt and throws.
                override fun setupParameters(
                    effect: EffectItem2,
                    builder: ApplyEffectCtrl.EffectConfig.EffectConfigBuilder
                ) {
                    effect.shapeIntensity?.let { intensity ->
                        builder.setTexture(intensity.toInt())
                    }

                    effect.archIntensity?.let { intensity ->
                        builder.setColorId(intensity.toInt())
                    }
                    effect.thicknessIntensity?.let { intensity ->
                        builder.setHueIndex(intensity.toInt())
                    }
                    effect.positionHorizontalIntensity?.let { intensity ->
                        builder.setLevel(intensity.toInt())
                    }
                    effect.positionVerticalIntensity?.let { intensity ->
                        builder.setShade(intensity.toInt())
                    }
                    // The live path also reads the first mask, for strength and opacity.
                    val mask = PanelDataCenter.getPatternMasks(effect.pattern, NetworkTaskHelper.getDataSource())[0]
                    builder.setStrength(mask.strength)
                    builder.setOpacity(mask.opacity)
                }
            },
            /**
             * A single-layer item like EYELINER; the live path uses the default getConfiguration.
             */
            BLUSH {
                @Throws(ExecutionException::class)
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    makeupState.setBlush(
                        MakeupLookSettings.BaseSetting(
                            SkuManager.defaultSkuMetadata,
                            effect.pattern!!,
                            effect.palette!!,
                            null,
                            getMakeupColors(effect.palette!!),
                            effect.intensity!!.toFloat()
                        )
                    )
                }
            },
            /**
             * FOUNDATION's palette is a color string for Color.parseColor, such as "#db9c82", not
             * a palette guid, so both paths skip the palette lookup. A string parseColor rejects
             * throws IllegalArgumentException.
             */
            FOUNDATION {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl
                ): ApplyEffectCtrl.EffectFeature {
                    // The live configuration carries one color with the JSON intensity and the
                    // literal palette id "N/A" for every part.
                    return applyEffectCtrl.newConfiguration(effect.type.toBeautyMode())
                        .setPaletteIdForAll("N/A")
                        .setColorsForAll(
                            arrayListOf(
                                YMKPrimitiveData.ColorData(Color.parseColor(effect.palette!!)).apply {
                                    setIntensity(effect.intensity!!.toInt())
                                }
                            )
                        )
                        .build()
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    // The photo side keeps the intensity apart, as a Float, instead of setting it
                    // on the color, and uses the NORMAL foundation mode.
                    makeupState.setFoundation(
                        MakeupLookSettings.FoundationSetting(
                            SkuManager.defaultSkuMetadata,
                            "dummy",
                            arrayListOf(YMKPrimitiveData.ColorData(Color.parseColor(effect.palette!!))),
                            effect.intensity!!.toFloat(),
                            YMKPrimitiveData.FoundationIntensityMode.NORMAL
                        )
                    )
                }
            },
            /**
             * The pattern's masks decide whether the item is a highlight, a contour or both. The
             * two paths build different objects from that answer: a HighlightContour payload live,
             * and LookPatternSetting entries for the photo.
             */
            FACE_CONTOUR {
                fun createFaceContour(
                    paletteGuid: String,
                    patternGuid: String,
                    makeupColors: List<YMKPrimitiveData.ColorData>,
                    paletteColorIndexes: List<Int>,
                    itemSubType: ItemSubType
                ): HighlightContour {
                    val highlightContourBuilder = HighlightContour.HighlightContourBuilder()
                    // Whether the pattern is 3D is read from its texture mode and copied into each
                    // ItemConfig.
                    val mode = PanelDataCenter.getPattern(patternGuid, NetworkTaskHelper.getDataSource())!!.textureSupportedMode.is3d()
                    // A single highlight or contour uses layer 0 and the first color index. The
                    // pair uses layer 0 for the highlight and layer 1 for the contour, so it needs
                    // two color indexes.
                    when (itemSubType) {
                        ItemSubType.HIGHLIGHT -> {
                            highlightContourBuilder.setHighlight(
                                HighlightContour.ItemConfig(
                                    patternGuid,
                                    paletteGuid,
                                    makeupColors,
                                    itemSubType,
                                    0,
                                    paletteColorIndexes[0],
                                    mode,
                                )
                            )
                        }
                        ItemSubType.CONTOUR -> {
                            highlightContourBuilder.setContour(
                                HighlightContour.ItemConfig(
                                    patternGuid,
                                    paletteGuid,
                                    makeupColors,
                                    itemSubType,
                                    0,
                                    paletteColorIndexes[0],
                                    mode,
                                )
                            )
                        }
                        ItemSubType.HIGHLIGHT_CONTOUR -> {
                            highlightContourBuilder.setHighlight(
                                HighlightContour.ItemConfig(
                                    patternGuid,
                                    paletteGuid,
                                    makeupColors,
                                    itemSubType,
                                    0,
                                    paletteColorIndexes[0],
                                    mode
                                )
                            ).setContour(
                                HighlightContour.ItemConfig(
                                    patternGuid,
                                    paletteGuid,
                                    makeupColors,
                                    itemSubType,
                                    1,
                                    paletteColorIndexes[1],
                                    mode
                                )
                            )
                        }
                        else -> {
                            throw IllegalArgumentException("Unsupported item sub type \"$itemSubType\"")
                        }
                    }
                    return highlightContourBuilder.build()
                }

                // One mask: its position decides. Two or more: highlight and contour together. A
                // pattern without masks fails the require, and a single mask at any other position
                // throws.
                fun getItemSubType(patternGuid: String): ItemSubType {
                    val masks = PanelDataCenter.getPatternMasks(patternGuid, NetworkTaskHelper.getDataSource())!!
                    require(masks.isNotEmpty()) {
                        "No mask in pattern \"$patternGuid\""
                    }
                    return when (masks.size) {
                        1 -> when (masks[0].position) {
                            YMKPrimitiveData.Mask.Position.HIGHLIGHT -> ItemSubType.HIGHLIGHT
                            YMKPrimitiveData.Mask.Position.CONTOUR -> ItemSubType.CONTOUR
                            else -> throw IllegalArgumentException("Unsupported mask position \"${masks[0].position}\"")
                        }
                        else -> ItemSubType.HIGHLIGHT_CONTOUR
                    }

                }

                @Throws(ExecutionException::class)
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl
                ): ApplyEffectCtrl.EffectFeature {

                    val beautyMode = effect.type.toBeautyMode()
                    // The subtype is read before the colors are loaded, so an unsupported pattern
                    // fails before the palette lookup.
                    val faceContourSubType = getItemSubType(effect.pattern!!)
                    val makeupColors = getMakeupColors(effect.palette!!)

                    // Intensities land on colors by index: "0,1" with "50,50" sets colors 0 and 1
                    // to 50.
                    val intensities = effect.intensity!!.split(",").map { it.trim().toInt() }
                    val paletteColorIndexes = effect.paletteColorIndexes!!.split(",").map { it.trim().toInt() }
                    paletteColorIndexes.forEachIndexed { index, colorIndex ->
                        val makeupColor = makeupColors[colorIndex]
                        makeupColor.setIntensity(intensities[index])
                    }
                    val faceContour = createFaceContour(
                        effect.palette!!,
                        effect.pattern!!,
                        makeupColors,
                        paletteColorIndexes,
                        faceContourSubType
                    )
                    // The builder must have produced at least one of the two sides.
                    require(faceContour.highlight != null
                            || faceContour.contour != null) {
                        "Invalid face contour payload"
                    }

                    // The payload goes both into the configuration and into LiveSettings under the
                    // same beauty mode.
                    val configuration = applyEffectCtrl.newConfiguration(beautyMode)
                        .setPayloadForAll(faceContour)
                    LiveSettings.getInstance().putPayload(beautyMode, faceContour)
                    return configuration.build()
                }

                @Throws(ExecutionException::class)
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    // The photo path repeats the subtype lookup and builds one LookPatternSetting
                    // per side. Each setting calls getMakeupColors and sets every color in it to
                    // that side's intensity, with 50 and the layer number passed along.
                    val faceContourSubType = getItemSubType(effect.pattern!!)
                    val intensities = effect.intensity!!.split(",").map { it.trim().toInt() }
                    val paletteColorIndexes = effect.paletteColorIndexes!!.split(",").map { it.trim().toInt() }
                    when (faceContourSubType) {
                        ItemSubType.CONTOUR -> makeupState.setContour(
                            MakeupLookSettings.LookPatternSetting(
                                SkuManager.defaultSkuMetadata,
                                effect.pattern,
                                effect.palette!!,

                                getMakeupColors(effect.palette!!).also { makeupColors ->
                                    makeupColors.forEach { makeupColor ->
                                        makeupColor.setIntensity(intensities[0])
                                    }
                                },
                                intensities[0].toFloat(),

                                50,
                                0,
                                paletteColorIndexes[0]
                            )
                        )
                        ItemSubType.HIGHLIGHT -> makeupState.setHighlight(
                            MakeupLookSettings.LookPatternSetting(
                                SkuManager.defaultSkuMetadata,
                                effect.pattern,
                                effect.palette!!,

                                getMakeupColors(effect.palette!!).also { makeupColors ->
                                    makeupColors.forEach { makeupColor ->
                                        makeupColor.setIntensity(intensities[0])
                                    }
                                },

                                intensities[0].toFloat(),

                                50,
                                0,
                                paletteColorIndexes[0]
                            )
                        )
                        ItemSubType.HIGHLIGHT_CONTOUR -> {
                            makeupState.setHighlight(
                                MakeupLookSettings.LookPatternSetting(
                                    SkuManager.defaultSkuMetadata,
                                    effect.pattern,
                                    effect.palette!!,

                                    getMakeupColors(effect.palette!!).also { makeupColors ->
                                        makeupColors.forEach { makeupColor ->
                                            makeupColor.setIntensity(intensities[0])
                                        }
                                    },

                                    intensities[0].toFloat(),

                                    50,
                                    0,
                                    paletteColorIndexes[0]
                                )
                            )
                            makeupState.setContour(
                                MakeupLookSettings.LookPatternSetting(
                                    SkuManager.defaultSkuMetadata,
                                    effect.pattern,
                                    effect.palette!!,

                                    getMakeupColors(effect.palette!!).also { makeupColors ->
                                        makeupColors.forEach { makeupColor ->
                                            makeupColor.setIntensity(intensities[1])
                                        }
                                    },

                                    intensities[1].toFloat(),

                                    50,
                                    1,
                                    paletteColorIndexes[1]
                                )
                            )
                        }
                        else -> {
                            throw IllegalArgumentException("Unsupported item subtype \"$faceContourSubType\"")
                        }
                    }
                }
            },
            /**
             * sizeIntensity, read through the eyeShadow field, is required on the photo path and
             * optional on the live path.
             */
            EYE_COLOR {
                @Throws(ExecutionException::class)
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    makeupState.setEyeColor(
                        MakeupLookSettings.ContactLensSetting(
                            SkuManager.defaultSkuMetadata,
                            effect.pattern!!,
                            effect.palette!!,
                            getMakeupColors(effect.palette!!),
                            effect.intensity!!.toFloat(),
                            effect.eyeShadow!!.toInt()
                        )
                    )
                }

                // This override takes the ConfigurationBuilder, so it runs on the configuration in
                // the default getConfiguration, setting the size intensity for every part; "70"
                // gives 70.
                override fun setupParameters(
                    effect: EffectItem2,
                    builder: ApplyEffectCtrl.ConfigurationBuilder
                ) {
                    effect.eyeShadow?.let { eyeShadow ->
                        builder.setSizeIntensityForAll(eyeShadow.toInt())
                    }
                }
            },
            LIPSTICK {
                @Throws(ExecutionException::class)
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    // The palette extra stored for this pattern and palette supplies the lipstick
                    // type and the four shimmer values; only the colors and intensity come from
                    // the JSON.
                    val extra = PanelDataCenter.getPaletteExtra(effect.pattern!!, effect.palette!!, NetworkTaskHelper.getDataSource())
                    val shimmer = MakeupLookSettings.ShimmerSetting(
                        extra.shimmerIntensity,
                        extra.shimmerGranularity,
                        extra.shimmerDensity,
                        extra.shimmerGlow
                    )
                    makeupState.setLipColor(
                        MakeupLookSettings.LipColorSetting(
                            SkuManager.defaultSkuMetadata,
                            effect.pattern,
                            effect.palette,
                            null,
                            getMakeupColors(effect.palette!!),
                            effect.intensity!!.toFloat(),
                            extra.lipstickType,
                            shimmer
                        )
                    )
                }
            },
            /**
             * Builds the colors and PeltaRel payload shared by both paths. A two-color palette
             * takes its intensities from the data center and its shine from the palette extra. For
             * other palettes the pattern decides between full-color, one-color and ombre, each
             * taking the intensity from the JSON.
             */
            HAIR_DYE {
                @Throws(ExecutionException::class)
                fun buildPeltaRel(effect: EffectItem2): Pair<List<YMKPrimitiveData.ColorData>, PeltaRel> {
                    val makeupColors = getMakeupColors(effect.palette!!)
                    require(makeupColors.isNotEmpty()) {
                        "No color in palette \"${effect.palette}\""
                    }
                    val finalColors = arrayListOf<YMKPrimitiveData.ColorData>()
                    val peltaRelBuilder = PeltaRel.PeltaRelBuilder()

                    // Two colors in the palette select the upper/lower path. The pattern must be
                    // the palette's own pattern, and exactly two color indexes must be given.
                    if (makeupColors.size == 2) {
                        val palette = PanelDataCenter.getPalette(effect.palette, false, NetworkTaskHelper.getDataSource())
                        require(palette.patternGuid == effect.pattern!!) {
                            "Unsupported pattern \"${effect.pattern}\" for the palette \"${effect.palette}\""
                        }
                        val paletteColorIndexes = effect.paletteColorIndexes!!.split(",")
                            .map { it.trim().toInt() }
                        require (paletteColorIndexes.size == 2) {
                            "Expect palette color indexes has two values"
                        }
                        // The indexes are joined with joinToString's default ", ", so [0, 1] is
                        // passed as "0, 1".
                        val colorIntensities = PanelDataCenter.getColorIntensities(effect.pattern, effect.palette, paletteColorIndexes.joinToString(), NetworkTaskHelper.getDataSource())
                        val extra = PanelDataCenter.getPaletteExtra(effect.pattern, effect.palette, NetworkTaskHelper.getDataSource())
                        val shineIntensities = extra.shineIntensities.split(",").map { it.trim().toInt() }
                        // The final colors follow the order of the given indexes.
                        finalColors.add(makeupColors[paletteColorIndexes[0]])
                        finalColors.add(makeupColors[paletteColorIndexes[1]])
                        peltaRelBuilder
                            .setPattern(YMKPrimitiveData.PeltaRelPatternType.UPPER_LOWER)
                            .setColors(
                                PeltaRel.createColorsWithValues(
                                    listOf(effect.palette),
                                    colorIntensities,
                                    shineIntensities
                                )
                            )
                            .setCoverageIntensity(effect.coverageIntensity!!.toFloat())
                            .setBlendIntensity(effect.blendIntensity!!.toFloat())
                    } else {
                        // For other palettes the pattern record decides; an unknown pattern guid
                        // throws.
                        val pattern = PanelDataCenter.queryPattern(effect.pattern)
                            ?: throw IllegalArgumentException("Cannot find pattern \"${effect.pattern}\"")
                        if (pattern.peltaRelPatternType == YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS) {
                            // The intensity is set before PeltaRel.createColors receives
                            // makeupColors[0].
                            makeupColors[0].setIntensity(effect.intensity!!.toInt())
                            val patternMasks = PanelDataCenter.queryPatternMasks(effect.pattern)
                            val extra = PanelDataCenter.getPaletteExtra(effect.pattern, effect.palette, NetworkTaskHelper.getDataSource())
                            // A full-color pattern needs masks and a palette extra; without either
                            // the require fails.
                            require(!CollectionUtils.isEmpty(patternMasks)
                                    && extra != null) {
                                "Unsupported pattern of PeltaRelPatternType.FULL_COLORS \"${effect.pattern}\""
                            }
                            val peltaRelColors = PeltaRel.createColors(
                                listOf(effect.palette),
                                listOf(makeupColors[0])
                            )
                            finalColors.add(makeupColors[0])
                            // The full-color payload also carries the first mask's image path, the
                            // pattern guid and the palette's brightness as level.
                            peltaRelBuilder
                                .setPattern(YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS)
                                .setPath(patternMasks[0]!!.maskImagePath)
                                .setName(pattern.guid)
                                .setLevel(extra.brightness.toInt())
                                .setColors(peltaRelColors)
                        } else {
                            // JSON "intensity" "80" and "shineIntensity" "50" set the one color;
                            // the whole shine string is parsed as a single Int.
                            makeupColors[0].setIntensity(effect.intensity!!.toInt())
                            makeupColors[0].setShineIntensity(effect.shineIntensities!!.toInt())
                            val peltaRelColors = PeltaRel.createColors(
                                listOf(effect.palette),
                                listOf(makeupColors[0])
                            )
                            finalColors.add(makeupColors[0])

                            // The one-color variant is chosen by the pattern guid: the full
                            // pattern gives ONE_COLOR, the ombre pattern gives ONE_COLOR_OMBRE
                            // with coverage and blend, and any other guid throws.
                            when (effect.pattern) {
                                "peltarel_pattern_one_color_full" -> {
                                    peltaRelBuilder
                                        .setPattern(YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR)
                                        .setColors(peltaRelColors)
                                }
                                "peltarel_pattern_one_color_ombre" -> {
                                    peltaRelBuilder
                                        .setPattern(YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE)
                                        .setColors(peltaRelColors)
                                        .setCoverageIntensity(effect.coverageIntensity!!.toFloat())
                                        .setBlendIntensity(effect.blendIntensity!!.toFloat())
                                }
                                else ->
                                    throw IllegalArgumentException("Unsupported pattern \"${effect.pattern}\"")
                            }
                        }
                    }
                    return finalColors to peltaRelBuilder.build()
                }

                @Throws(ExecutionException::class)
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl
                ): ApplyEffectCtrl.EffectFeature {

                    val beautyMode = effect.type.toBeautyMode()
                    // getConfiguration and prepare each call buildPeltaRel, so the PanelDataCenter
                    // lookups and the intensity changes run again on every call.
                    val (finalColors, peltaRel) = buildPeltaRel(effect)

                    // Unlike the default, the colors here come out of buildPeltaRel, and the
                    // PeltaRel is the payload, also stored in LiveSettings.
                    val configuration = applyEffectCtrl.newConfiguration(beautyMode)
                        .setPaletteIdForAll(effect.palette)
                        .setPatternIdForAll(effect.pattern)
                        .setColorsForAll(finalColors)
                        .setPayloadForAll(peltaRel)
                    LiveSettings.getInstance().putPayload(beautyMode, peltaRel)
                    return configuration.build()
                }

                @Throws(ExecutionException::class)
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    val (finalColors, peltaRel) = buildPeltaRel(effect)
                    // The photo setting gets intensity 0F; the dye's intensities travel in the
                    // colors and in the PeltaRel.
                    makeupState.setPeltaRel(
                        MakeupLookSettings.PeltaRelSetting(
                            MakeupLookSettings.BaseSetting(
                                SkuManager.defaultSkuMetadata,
                                effect.pattern,
                                effect.palette,
                                null,
                                finalColors,
                                0F
                            ),
                            peltaRel
                        )
                    )
                }
            },
            /**
             * Uses the single-intensity reshape path; getRetouchConfiguration throws if
             * BeautyMode.SMILE is not among ApplyEffectCtrl.reshapeModes.
             */
            SMILE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setSmileIntensity(effect.intensity!!.toInt())
                }
            },
            /**
             * Three features, for the whole face and for each side, grouped in one collection.
             * Missing values count as 0, so {"intensity":"20","leftIntensity":"10"} gives 20, 10
             * and 0.
             */
            FACE_RESHAPE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    val defaultIntensity = effect.intensity?.toInt() ?: 0
                    val leftIntensity = effect.leftIntensity?.toInt() ?: 0
                    val rightIntensity = effect.rightIntensity?.toInt() ?: 0
                    val configurationCollection = arrayListOf<ApplyEffectCtrl.EffectFeature>()
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.FACE_RESHAPE, defaultIntensity, applyEffectCtrl))
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.FACE_RESHAPE_LEFT, leftIntensity, applyEffectCtrl))
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.FACE_RESHAPE_RIGHT, rightIntensity, applyEffectCtrl))
                    return ApplyEffectCtrl.AnyValidFeatureCollection(
                        configurationCollection
                    )
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    // The same three values on the photo side, with the same 0 default.
                    makeupState.setFaceReshapeIntensity(effect.intensity?.toInt() ?: 0)
                    makeupState.setFaceReshapeLeftIntensity(effect.leftIntensity?.toInt() ?: 0)
                    makeupState.setFaceReshapeRightIntensity(effect.rightIntensity?.toInt() ?: 0)
                }
            },
            /**
             * Same shape as FACE_RESHAPE, with the chin modes.
             */
            CHIN_RESHAPE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    val defaultIntensity = effect.intensity?.toInt() ?: 0
                    val leftIntensity = effect.leftIntensity?.toInt() ?: 0
                    val rightIntensity = effect.rightIntensity?.toInt() ?: 0
                    val configurationCollection = arrayListOf<ApplyEffectCtrl.EffectFeature>()
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.CHIN_RESHAPE, defaultIntensity, applyEffectCtrl))
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.CHIN_RESHAPE_LEFT, leftIntensity, applyEffectCtrl))
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.CHIN_RESHAPE_RIGHT, rightIntensity, applyEffectCtrl))
                    return ApplyEffectCtrl.AnyValidFeatureCollection(
                        configurationCollection
                    )
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    makeupState.setChinReshapeIntensity(effect.intensity?.toInt() ?: 0)
                    makeupState.setChinReshapeLeftIntensity(effect.leftIntensity?.toInt() ?: 0)
                    makeupState.setChinReshapeRightIntensity(effect.rightIntensity?.toInt() ?: 0)
                }
            },
            /**
             * From here, each single-value reshape type follows one shape: getRetouchConfiguration
             * on the live side, and the matching setter with a required intensity on the photo
             * side.
             */
            CHIN_LENGTH {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setChinLengthIntensity(effect.intensity!!.toInt())
                }
            },
            FACE_WIDTH {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setFaceWidthIntensity(effect.intensity!!.toInt())
                }
            },
            APPLE_CHEEK {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setAppleCheekIntensity(effect.intensity!!.toInt())
                }
            },
            FACE_CHEEKBONE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setFaceCheekboneIntensity(effect.intensity!!.toInt())
                }
            },
            FACE_JAW {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setFaceJawIntensity(effect.intensity!!.toInt())
                }
            },
            FACE_FOREHEAD {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setFaceForeheadIntensity(effect.intensity!!.toInt())
                }
            },
            NOSE_SIZE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setNoseSizeIntensity(effect.intensity!!.toInt())
                }
            },
            NOSE_LENGTH {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setNoseLengthIntensity(effect.intensity!!.toInt())
                }
            },
            NOSE_BRIDGE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setNoseBridgeIntensity(effect.intensity!!.toInt())
                }
            },
            NOSE_TIP {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setNoseTipIntensity(effect.intensity!!.toInt())
                }
            },
            NOSE_WING {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setNoseWingIntensity(effect.intensity!!.toInt())
                }
            },
            NOSE_WIDTH {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setNoseWidthIntensity(effect.intensity!!.toInt())
                }
            },
            /**
             * Split like FACE_RESHAPE into whole, left and right, with 0 for a missing value.
             */
            EYE_SIZE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    val defaultIntensity = effect.intensity?.toInt() ?: 0
                    val leftIntensity = effect.leftIntensity?.toInt() ?: 0
                    val rightIntensity = effect.rightIntensity?.toInt() ?: 0
                    val configurationCollection = arrayListOf<ApplyEffectCtrl.EffectFeature>()
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.EYE_SIZE, defaultIntensity, applyEffectCtrl))
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.EYE_SIZE_LEFT, leftIntensity, applyEffectCtrl))
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.EYE_SIZE_RIGHT, rightIntensity, applyEffectCtrl))
                    return ApplyEffectCtrl.AnyValidFeatureCollection(
                        configurationCollection
                    )
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    makeupState.setEyeSizeIntensity(effect.intensity?.toInt() ?: 0)
                    makeupState.setEyeSizeLeftIntensity(effect.leftIntensity?.toInt() ?: 0)
                    makeupState.setEyeSizeRightIntensity(effect.rightIntensity?.toInt() ?: 0)
                }
            },
            EYE_WIDTH {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setEyeWidthIntensity(effect.intensity!!.toInt())
                }
            },
            EYE_HEIGHT {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setEyeHeightIntensity(effect.intensity!!.toInt())
                }
            },
            EYE_DISTANCE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setEyeDistanceIntensity(effect.intensity!!.toInt())
                }
            },
            EYE_SLANT {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setEyeSlantIntensity(effect.intensity!!.toInt())
                }
            },
            LIP_SIZE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setLipSizeIntensity(effect.intensity!!.toInt())
                }
            },
            LIP_WIDTH {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setLipWidthIntensity(effect.intensity!!.toInt())
                }
            },
            /**
             * Split into whole, upper and lower instead of left and right, read from
             * upperIntensity and lowerIntensity.
             */
            LIP_HEIGHT {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    val defaultIntensity = effect.intensity?.toInt() ?: 0
                    val upperIntensity = effect.upperIntensity?.toInt() ?: 0
                    val lowerIntensity = effect.lowerIntensity?.toInt() ?: 0
                    val configurationCollection = arrayListOf<ApplyEffectCtrl.EffectFeature>()
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.LIP_HEIGHT, defaultIntensity, applyEffectCtrl))
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.LIP_HEIGHT_UPPER, upperIntensity, applyEffectCtrl))
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.LIP_HEIGHT_LOWER, lowerIntensity, applyEffectCtrl))
                    return ApplyEffectCtrl.AnyValidFeatureCollection(
                        configurationCollection
                    )
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    makeupState.setLipHeightIntensity(effect.intensity?.toInt() ?: 0)
                    makeupState.setLipHeightUpperIntensity(effect.upperIntensity?.toInt() ?: 0)
                    makeupState.setLipHeightLowerIntensity(effect.lowerIntensity?.toInt() ?: 0)
                }
            },
            LIP_PEAK {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setLipPeakIntensity(effect.intensity!!.toInt())
                }
            },
            LIP_PLUMPER {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setLipPlumperIntensity(effect.intensity!!.toInt())
                }
            },
            LIP_WRINKLE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setLipWrinkleIntensity(effect.intensity!!.toInt())
                }
            },
            /**
             * Calls createRetouchConfiguration directly, so it skips the reshapeModes check; the
             * photo side takes the intensity as a Float.
             */
            SKIN_SMOOTHER {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {

                    return createRetouchConfiguration(BeautyMode.SKIN_SMOOTHER, effect.intensity!!.toInt(), applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setSkinSmootherIntensity(effect.intensity!!.toFloat())
                }
            },
            /**
             * Uses a ZeroIntensity payload, where the reshape types use
             * OffIntensity.OffIntensityDefault.
             */
            TEETH_WHITENER {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    val configuration = applyEffectCtrl.newConfiguration(BeautyMode.TEETH_WHITENER)
                    val intensity: IntensityHolder = ZeroIntensity().apply {
                        intensity = effect.intensity!!.toInt()
                    }
                    return configuration.setPayloadForAll(intensity).build()
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setTeethWhitenerIntensity(effect.intensity!!.toFloat())
                }
            };

            /**
             * The default live path for palette-and-pattern types. For a palette of 3 colors,
             * "intensity" "80" sets color 0 to 80 and keeps the loaded intensities of colors 1 and
             * 2, while "80,60,40" sets all three. The effect handle from the data center becomes
             * the payload, and the first color is stored in LiveSettings for the mode.
             */
            internal open fun getConfiguration(
                effect: EffectItem2,
                applyEffectCtrl: ApplyEffectCtrl,
            ): ApplyEffectCtrl.EffectFeature {
                val beautyMode = effect.type.toBeautyMode()
                val effectConfigBuilder = ApplyEffectCtrl.EffectConfig.EffectConfigBuilder()
                    .setMode(beautyMode)
                    .setName(effect.palette)
                    .setCategory(effect.pattern)
                // Type parameters go to both builders: this one feeds the effect handle, and the
                // configuration below feeds the applied feature.
                setupParameters(effect, effectConfigBuilder)
                // The handle is looked up from the built effect config, so setupParameters must
                // fill that builder before this call.
                val effectHandle = PanelDataCenter.getEffectHandler(effectConfigBuilder.build())
                val colors = getMakeupColors(effect.palette!!)
                // One intensity per color, given as a comma-separated list
                val customIntensityList: List<Int> = effect.intensity!!.run {
                    split(",").map {
                        it.trim().toInt()
                    }
                }
                colors.forEachIndexed { i, colorData ->
                    colorData.setIntensity(customIntensityList.getOrNull(i) ?: colorData.getIntensity())
                }
                val configuration = applyEffectCtrl.newConfiguration(beautyMode)
                    .setPaletteIdForAll(effect.palette)
                    .setPatternIdForAll(effect.pattern)
                    .setColorsForAll(colors)
                    .apply {
                        setupParameters(effect, this)
                    }.setPayloadForAll(effectHandle)
                // Only the first color is stored; a palette with no colors throws here.
                LiveSettings.getInstance().setEffectsForMode(beautyMode, listOf(colors[0]))
                return configuration.build()
            }

            // No extra parameters unless a type overrides this.
            internal open fun setupParameters(
                effect: EffectItem2,
                builder: ApplyEffectCtrl.EffectConfig.EffectConfigBuilder
            ) {

            }

            // No extra parameters unless a type overrides this.
            internal open fun setupParameters(
                effect: EffectItem2,
                builder: ApplyEffectCtrl.ConfigurationBuilder
            ) {

            }

            /**
             * Every constant implements prepare; an implementation may throw for a type the photo
             * path cannot draw.
             */
            abstract fun prepare(effect: EffectItem2, makeupState: MakeupLookSettings)

            /**
             * Maps JSON types to engine modes. The names differ in places, for example FOUNDATION
             * maps to SKIN_TONER and EYE_COLOR to EYE_CONTACT. A null type or LOOK throws
             * IllegalArgumentException.
             */
            internal fun Type?.toBeautyMode(): BeautyMode = when (this) {
                EYESHADOW -> BeautyMode.EYE_SHADOW
                EYELINER -> BeautyMode.EYE_LINES
                EYELASHES -> BeautyMode.EYE_LASHES
                EYEBROW -> BeautyMode.EYE_BROW
                BLUSH -> BeautyMode.BLUSH
                FOUNDATION -> BeautyMode.SKIN_TONER
                FACE_CONTOUR -> BeautyMode.FACE_CONTOUR
                EYE_COLOR -> BeautyMode.EYE_CONTACT
                LIPSTICK -> BeautyMode.LIP_STICK
                HAIR_DYE -> BeautyMode.HAIR_DYE
                SMILE -> BeautyMode.SMILE

                FACE_RESHAPE -> BeautyMode.FACE_RESHAPE
                CHIN_RESHAPE -> BeautyMode.CHIN_RESHAPE
                CHIN_LENGTH -> BeautyMode.CHIN_LENGTH
                FACE_WIDTH -> BeautyMode.FACE_WIDTH
                APPLE_CHEEK -> BeautyMode.APPLE_CHEEK
                FACE_CHEEKBONE -> BeautyMode.FACE_CHEEKBONE
                FACE_JAW -> BeautyMode.FACE_JAW
                FACE_FOREHEAD -> BeautyMode.FACE_FOREHEAD
                NOSE_SIZE -> BeautyMode.NOSE_SIZE
                NOSE_LENGTH -> BeautyMode.NOSE_LENGTH
                NOSE_BRIDGE -> BeautyMode.NOSE_BRIDGE
                NOSE_TIP -> BeautyMode.NOSE_TIP
                NOSE_WING -> BeautyMode.NOSE_WING
                NOSE_WIDTH -> BeautyMode.NOSE_WIDTH
                EYE_SIZE -> BeautyMode.EYE_SIZE
                EYE_WIDTH -> BeautyMode.EYE_WIDTH
                EYE_HEIGHT -> BeautyMode.EYE_HEIGHT
                EYE_DISTANCE -> BeautyMode.EYE_DISTANCE
                EYE_SLANT -> BeautyMode.EYE_SLANT
                LIP_SIZE -> BeautyMode.LIP_SIZE
                LIP_WIDTH -> BeautyMode.LIP_WIDTH
                LIP_HEIGHT -> BeautyMode.LIP_HEIGHT
                LIP_PEAK -> BeautyMode.LIP_PEAK
                LIP_PLUMPER -> BeautyMode.LIP_PLUMPER
                LIP_WRINKLE -> BeautyMode.LIP_WRINKLE
                SKIN_SMOOTHER -> BeautyMode.SKIN_SMOOTHER
                TEETH_WHITENER -> BeautyMode.TEETH_WHITENER
                else -> throw IllegalArgumentException("Unsupported effect type $this")
            }

            internal fun <T> T.applyIf(condition: Boolean, block: (T) -> Unit): T {
                if (condition) {
                    block.invoke(this)
                }
                return this
            }

            /**
             * Accepts only modes listed in ApplyEffectCtrl.reshapeModes, and the intensity is
             * required.
             */
            internal fun getRetouchConfiguration(effect: EffectItem2, applyEffectCtrl: ApplyEffectCtrl): ApplyEffectCtrl.EffectFeature {
                val beautyMode = effect.type.toBeautyMode()
                if (!ApplyEffectCtrl.reshapeModes.contains(beautyMode)) {
                    throw UnsupportedOperationException("Unsupported effect type ${effect.type}")
                }
                return createRetouchConfiguration(beautyMode, effect.intensity!!.toInt(), applyEffectCtrl)
            }

            /**
             * Builds one feature whose payload is an OffIntensityDefault holding the given
             * intensity, set the same for every part of the mode.
             */
            internal fun createRetouchConfiguration(
                    beautyMode: BeautyMode, intensity: Int, applyEffectCtrl: ApplyEffectCtrl
            ): ApplyEffectCtrl.EffectFeature {
                val payload: IntensityHolder = OffIntensity.OffIntensityDefault()
                payload.intensity = intensity
                return applyEffectCtrl.newConfiguration(beautyMode)
                        .setPayloadForAll(payload)
                        .build()
            }

            /**
             * Resolves the palette, loads its masks and colors asynchronously, and waits without
             * reacting to interrupts. A load failure arrives as ExecutionException and fails the
             * current test.
             */
            @Throws(ExecutionException::class)
            internal fun getMakeupColors(paletteGuid: String): List<YMKPrimitiveData.ColorData> =
                    Uninterruptibles.getUninterruptibly(
                        PanelDataCenter.loadMasksAsync(
                        PanelDataCenter.getPalette(paletteGuid, false, NetworkTaskHelper.getDataSource()), NetworkTaskHelper.getDataSource()).toFuture())
        }

        /**
         * The fetched test JSON. emitResults requires at least one ZIP URL, an upload URL and a
         * non-empty case list; videoStep may be absent, which means every frame.
         */
        @Gsonlizable
        class EffectTestConfig {
            val testVideoZipUrl: String? = null
            val testImageZipUrl: String? = null
            val videoStep: Int? = null
            val uploadResultUrl: String? = null
            val testCases: List<TestCase>? = null
        }

        /**
         * testId starts every uploaded name of the case; effects may be absent, which counts as no
         * effects.
         */
        @Gsonlizable
        class TestCase {
            val testId: String? = null
            val effects: List<EffectItem2>? = null
        }

        /**
         * What each task uploads and emits. The status starts as "Failure" and becomes
         * STATUS_SUCCESS only when the task ends without an exception.
         */
        @Gsonlizable
        class EffectTestResult {
            var applyEffectStatus: String = "Failure"
            var throwable : String? = null
            var outputImageName: String? = null
            var testCase: TestCase? = null
        }


        /**
         * Fetches and checks the config, downloads the ZIPs, reports the counts, prefetches
         * everything the cases need, then runs images and then videos, emitting one result per
         * task. A problem before the tasks throws and ends the run; a problem within a task only
         * marks that result as failed.
         */
        fun emitResults(emitter: ObservableEmitter<Pair<EffectTestResult, String>>) {
            val testConfig = fetchTestConfig()
            require(!testConfig.testImageZipUrl.isNullOrEmpty() || !testConfig.testVideoZipUrl.isNullOrEmpty()) {
                "Test image and video ZIP URL is empty"
            }
            val uploadResultUrl = testConfig.uploadResultUrl
            require(!uploadResultUrl.isNullOrEmpty()) { "Upload result URL is empty" }
            val videoStep = testConfig.videoStep
            // A step of 0 or below is rejected; null becomes 1 later.
            require(videoStep == null || videoStep >= 1) { "Video step is less than 1" }
            val testCases = testConfig.testCases
            require(!testCases.isNullOrEmpty()) { "Test case list is empty" }

            // Without an image ZIP URL the pair is an empty path and an empty list, so the image
            // loop does nothing; the same holds for videos.
            val (testImageDir, testImageFiles) = testConfig.testImageZipUrl?.let { zipUrl ->
                val testImageDir = downloadAndUnzip(zipUrl, "UnitTestImages")
                // Only files directly in the unzipped folder are listed, so files inside
                // sub-folders of the ZIP are not tested. list returns null when the folder cannot
                // be read, and a null or empty list fails the require.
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

            // The ids are joined with commas; a case without an id shows as "null".
            testInfoCallback(testImageFiles.size, testVideoFiles.size, testCases.map { it.testId }.joinToString(","))
            run {
                // Looks without a downloadUrl are fetched by guid, looks with one are downloaded
                // as templates, and SKU guids come from the other effects. necessaryEffects holds
                // EffectItem2 objects, which have no equals, so the same shared look listed in two
                // cases is downloaded twice.
                val necessaryLooks = mutableSetOf<String>()
                val necessaryEffects = mutableSetOf<EffectItem2>()
                val necessarySkus = mutableSetOf<String>()
                for (testCase in testCases) {
                    val (looks, effects) = splitEffectsByType(testCase)
                    looks.forEach {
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
                // Each prefetch blocks until done, in this order; a failing download throws and
                // ends the run before any test starts.
                EffectPreparer.downloadMakeupMetadata(necessaryLooks).blockingAwait()
                EffectPreparer.applyLookEffects(necessaryEffects).blockingAwait()
                EffectPreparer.downloadMissingSkus(necessarySkus).blockingAwait()
            }

            // Every case runs on every file: 3 images and 2 videos with 4 cases give (3 + 2) × 4 =
            // 20 tasks.
            val taskCount = (testImageFiles.size + testVideoFiles.size) * testCases.size
            var taskIndex = 0
            // Progress shows "0/20" for that example before the first task starts.
            progressCallback(taskIndex, taskCount)

            // Cases form the outer loop and images the inner one, so every image of the first case
            // runs before the second case starts.
            for (testCase in testCases) {
                for (testImageFileName in testImageFiles) {
                    // Files run in the order File.list returned them.
                    val testImageFile = File(testImageDir, testImageFileName)
                    val (result, json) = applyImageEffect(testCase, testImageFile, uploadResultUrl)
                    // The result JSON is uploaded outside the task's try, so a failed upload here
                    // throws and ends the whole run.
                    uploadJson(uploadResultUrl, json, "${testCase.testId}_${testImageFile.nameWithoutExtension}")
                    taskIndex++
                    progressCallback(taskIndex, taskCount)
                    // Progress is reported before the result is emitted. A disposed emitter breaks
                    // the inner loop, and then the outer one.
                    emitter.onNext(Pair(result, json))
                    if (emitter.isDisposed) {
                        break
                    }
                }
                if (emitter.isDisposed) {
                    break
                }
            }
            // Video tasks start only after all image tasks, with a default step of 1.
            for (testCase in testCases) {
                for (testVideoFileName in testVideoFiles) {
                    val testVideoFile = File(testVideoDir, testVideoFileName)
                    val (result, json) = applyVideoEffect(testCase, testVideoFile, videoStep ?: 1, uploadResultUrl)
                    uploadJson(uploadResultUrl, json, "${testCase.testId}_${testVideoFile.nameWithoutExtension}")
                    taskIndex++
                    progressCallback(taskIndex, taskCount)
                    emitter.onNext(Pair(result, json))
                    if (emitter.isDisposed) {
                        break
                    }
                }
                if (emitter.isDisposed) {
                    break
                }
            }
            // The emitter delivers nothing if the subscriber has already disposed.
            emitter.onComplete()
        }


        /**
         * Each effect writes its part into one shared MakeupLookSettings, in the order the test
         * case lists them, and the photo is drawn once afterwards.
         */
        fun buildImageFromEffects(effects: List<EffectItem2>): ImageBufferWrapper {
            val makeupState = MakeupLookSettings()
            for (effect in effects) {
                effect.type!!.prepare(effect, makeupState)
            }
            return applyMakeup(makeupState)
        }

        /**
         * One feature per effect, grouped into one collection; an effect without a type throws
         * here.
         */
        fun createEffectConfiguration(applyEffectCtrl: ApplyEffectCtrl, effects: List<EffectItem2>): ApplyEffectCtrl.EffectFeature {
            return ApplyEffectCtrl.AnyValidFeatureCollection(effects.map { effect ->
                effect.type!!.getConfiguration(effect, applyEffectCtrl)
            })
        }

        /**
         * A multipart form with one part named "file", whose filename is the given name plus the
         * extension, such as "TF001_face1.jpg".
         */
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

        /**
         * Requires an item; EffectsPanel builds the setting from it.
         */
        private fun createAdvanceEffect(itemInfo: EffectPackItemInfo?): AdvanceEffectSetting {
            return EffectsPanel.createAdvanceEffect(itemInfo!!)
        }

        /**
         * Puts the look's color effect on the live chain. Intensity 75 becomes strength 0.75f, the
         * filter's own color effect is turned off, the advance effect goes into the forwarding
         * filter, and the selection is recorded and enabled under BeautyMode.COLOR_EFFECT. With no
         * advance effect nothing changes, and either way the returned Completable is already
         * complete.
         */
        private fun applyColorEffect(
            forwardingEffectFilter: GpuFilterWrapper,
            intensity: Int,
            liveMakeupCtrl: LiveMakeupController,
            effectPackInfo: EffectPackInfo,
            itemInfo: EffectPackItemInfo?,
            advanceEffect: AdvanceEffectSetting?
        ): CompletableSource {
            if (advanceEffect != null) {
                advanceEffect.setStrength(intensity / 100.0f)
                liveMakeupCtrl.filter.setColorEffect(false, null, null)
                forwardingEffectFilter.setAdvanceEffect(CallingThread.ANY, advanceEffect)
                val liveSettings = LiveSettings.getInstance()
                val mode = BeautyMode.COLOR_EFFECT
                liveSettings.setEffectSetting(mode, EffectsPanel.PackSelection(effectPackInfo, itemInfo!!, intensity))
                LiveSettings.getInstance().enableFeature(mode)
            }
            return Completable.complete()
        }

        /**
         * Loads the look's settings by guid and waits. When the item names a background, the
         * background guid is taken from the loaded settings, not from the item; null settings or a
         * missing background reach applyBackgroundSetting as null and throw.
         */
        fun buildImageFromLook(look: EffectItem2): ImageBufferWrapper {
            val future: ListenableFuture<MakeupLookSettings> = LookApplyHelper.prepareOriginalLookSettingAsync(look.lookGuid!!)
            val makeupState = Uninterruptibles.getUninterruptibly(future)
            if (EffectItem2.isBackgroundSupported(look)) {
                applyBackgroundSetting(makeupState?.background?.getBackgroundInfo()?.guid)
            }
            return applyMakeup(makeupState)
        }

        /**
         * Passes the activity's executor to LookEffectPanel.buildLookEffect and waits for the
         * look's live feature. A look with an effect setting gets its color effect applied right
         * away; one without clears the forwarding filter and adds a clear-effect feature that runs
         * when the result is applied.
         */
        fun createLookConfiguration(
            liveMakeupCtrl: LiveMakeupController,
            forwardingEffectFilter: GpuFilterWrapper,
            lookGuid: String
        ): ApplyEffectCtrl.EffectFeature {
            val ctrl = liveMakeupCtrl.applyEffectCtrl
            val look = PanelDataCenter.loadLook(lookGuid, NetworkTaskHelper.channelId())
            val lookConfiguration = Uninterruptibles.getUninterruptibly(
                LookEffectPanel.buildLookEffect(ctrl, look, NetworkTaskHelper.channelId(), executor)
            )
            val payload = EffectsPanel.findEffectSetting(look.effects)
            if (payload == null) {
                forwardingEffectFilter.setAdvanceEffect(CallingThread.ANY, null)
                return CombinedConfig(lookConfiguration, EffectsPanel.createClearEffectTask(liveMakeupCtrl.filter))
            }
            // Completable.defer does its work at subscription, on this thread, so the effect is in
            // place when subscribe returns; the result goes to CompletableObservers.empty().
            createEffectChain(liveMakeupCtrl, forwardingEffectFilter, payload.pack, payload.item, payload.intensity)
                .subscribe(CompletableObservers.empty())
            return CombinedConfig(lookConfiguration, null)
        }

        /**
         * Clears what a previous image test left behind: releases its image from ViewEngine and
         * the sessions, unsets the current image, clears the Stylist's effects and cache, disables
         * the FACE_ART and MUSTACHE modes, resets the Stylist and clears BeautifierEditCenter.
         */
        fun resetEditState() {
            val imageId = StatusManager.getInstance().imageId
            ViewEngine.getInstance().releaseImage(imageId)
            StatusManager.getInstance().releaseAllSessions()
            StatusManager.getInstance().setImageId(-1L, null)
            StatusManager.getInstance().setImagePath(null)
            Stylist.getInstance().clearEffects()
            Stylist.getInstance().clearCache()
            Stylist.getInstance().setModeEnabled(BeautyMode.FACE_ART, false)
            Stylist.getInstance().setModeEnabled(BeautyMode.MUSTACHE, false)
            Stylist.getInstance().reset()
            BeautifierEditCenter.getInstance().clear()
        }

        /**
         * Uses fixed names in the app's files folder, so "UnitTestImages" gives UnitTestImages.zip
         * and the folder UnitTestImages. An old ZIP is deleted first, the folder is reset with
         * FileUtils2.resetFolder before unzipping, and the ZIP is deleted afterwards, so each run
         * replaces the previous run's files.
         */
        fun downloadAndUnzip(zipUrl: String, unzipFolderName: String): File {
            val uri = URI.create(zipUrl)
            val zipFile = File(PfCommons.getApplicationContext().filesDir, "$unzipFolderName.zip")
            zipFile.delete()
            // The download is keyed by the URL and waited for without reacting to interrupts.
            val downloadTask = DownloadTask2.DownloadTaskBuilder(uri, zipFile).setKey(DownloadKey.StringKey.of(zipUrl)).build()
            Uninterruptibles.getUninterruptibly(NetworkTaskProvider.getTaskManager().enqueue(downloadTask))
            val unzipFolder = File(PfCommons.getApplicationContext().filesDir, unzipFolderName)
            FileUtils2.resetFolder(unzipFolder)
            UnzipHelper.unzipFile(zipFile, unzipFolder)
            zipFile.delete()
            return unzipFolder
        }

        /**
         * Requests the test JSON at testJsonUrl with high priority and a no-cache header, then
         * parses it with Gson; an empty body throws at the !!.
         */
        fun fetchTestConfig(): EffectTestConfig {
            val testConfig = Uninterruptibles.getUninterruptibly(
                HttpRequestTask.Builder(
                    { createConfigRequest() },
                    ResponseConverter.GsonResponseConverter(json.GsonHelper.gson, object : TypeToken<EffectTestConfig>() {})
                )
                    .setPriority(NetworkTaskManager.TaskPriority.HIGH)
                    .addHeader("Cache-Control", "no-cache")
                    .execute(NetworkTaskProvider.getTaskManager(), Schedulers.io())
                    .toFuture()
            ).body
            return testConfig!!
        }

        /**
         * Requires a guid, waits for initClairAsync and asks the data center for the template. It
         * then copies the ViewEngine buffer stored under id -7L into an ARGB_8888 bitmap and hands
         * it to ModelHelper.getMaskBitmap; a missing buffer throws.
         */
        fun applyBackgroundSetting(backgroundSetting: String?) {
            if (TextUtils.isEmpty(backgroundSetting)) {
                throw IllegalStateException("Invalid background setting")
            }
            ModelHelper.initClairAsync().blockingGet()
            PanelDataCenter.getTemplateById(NetworkTaskHelper.channelId(), backgroundSetting)
            val wrapper = ViewEngine.getInstance().getImageBuffer(-7L) ?: throw IllegalStateException("No background buffer")
            val bitmap = Bitmaps.createBitmap(wrapper.width.toInt(), wrapper.height.toInt(), Bitmap.Config.ARGB_8888)
            wrapper.copyToBitmap(bitmap)
            ModelHelper.getMaskBitmap(backgroundSetting, bitmap, false, true, HashSet())
        }

        // Looks on one side, every other effect on the other, each in the order of the test case.
        fun splitEffectsByType(testCase: TestCase): Pair<List<EffectItem2>, List<EffectItem2>> =
            (testCase.effects ?: emptyList()).partition { it.type == Type.LOOK }

        /**
         * The extension is the text after the last dot, lowercased. "a.JPG" counts, a name without
         * a dot gets "" and is skipped, and folders are skipped.
         */
        private fun isImageFile(dir: File, name: String): Boolean =
            File(dir, name).isFile && name.substringAfterLast('.', "").lowercase(Locale.US) in IMAGE_EXTENSIONS

        /**
         * Same rule, with the video extensions.
         */
        private fun isVideoFile(dir: File, name: String): Boolean =
            File(dir, name).isFile && name.substringAfterLast('.', "").lowercase(Locale.US) in VIDEO_EXTENSIONS

        /**
         * Runs one test case on one image. A failure is kept in the result (status "Failure" and
         * the stack trace) so the run goes on with the next task; the JSON is the result as uploaded.
         */
        fun applyImageEffect(testCase: TestCase, imageFile: File, uploadResultUrl: String): Pair<EffectTestResult, String> {
            // Only Exception is caught; an Error such as OutOfMemoryError leaves the run.
            val report = EffectTestResult()
            try {
                runImageTestTask(report, testCase, this, imageFile, uploadResultUrl)
                report.applyEffectStatus = STATUS_SUCCESS
            } catch (e: Exception) {
                reportImageTestFailure(report, e)
            }
            return Pair(report, gson.toJson(report))
        }

        /**
         * Same contract as applyImageEffect, for one video sampled every videoStep frames.
         */
        fun applyVideoEffect(testCase: TestCase, videoFile: File, videoStep: Int, uploadResultUrl: String): Pair<EffectTestResult, String> {
            val report = EffectTestResult()
            try {
                runVideoTestTask(report, testCase, videoFile, this, videoStep, uploadResultUrl)
                report.applyEffectStatus = STATUS_SUCCESS
            } catch (e: Exception) {
                reportVideoTestFailure(report, e)
            }
            return Pair(report, gson.toJson(report))
        }

        // Clears what the last test left in the editor and waits for the photo engine's models.
        fun prepareEngine() {
            resetEditState()
            // Called before every image test, so the engine is initialized for each image.
            VenusHelper.getInstance().initVenus()
        }

        // Makes the test image the editor's photo and finds its faces (hair detection on); an image
        // without a face fails the test.
        fun detectFaceAndHair(imageFile: File) {
            // A file that does not decode throws, which fails this test only.
            val bitmap = BitmapFactory.decodeFile(imageFile.path)
                ?: throw IllegalArgumentException("Cannot decode image \"${imageFile.name}\"")
            val image = ImageBufferWrapper(bitmap)
            // The buffer's id becomes the current image; resetEditState releases it before the
            // next image test.
            val imageId = ViewEngine.getInstance().addBuffer(image)
            StatusManager.getInstance().setImageId(imageId, null)
            VenusHelper.getInstance().setEnabled(true)
            val faces = VenusHelper.getInstance().detectFaces(image, UIImageOrientation.ImageRotate0)
            require(faces.isNotEmpty()) { "No face in image \"${imageFile.name}\"" }
        }

        // Draws the settings on the test image; the caller releases the buffer it gets.
        private fun applyMakeup(makeupState: MakeupLookSettings?): ImageBufferWrapper {
            // The settings are set on the Stylist, which then draws them onto a bitmap of the
            // current image's original buffer.
            Stylist.setEditData(makeupState)
            val source = ViewEngine.getInstance().getOriginalBuffer(StatusManager.getInstance().imageId)!!
            return ImageBufferWrapper(Stylist.stylize(source.toBitmap(), false, true))
        }

        /**
         * defer postpones createAdvanceEffect and the apply until subscription.
         */
        private fun createEffectChain(
            liveMakeupCtrl: LiveMakeupController,
            forwardingEffectFilter: GpuFilterWrapper,
            effectPackInfo: EffectPackInfo,
            itemInfo: EffectPackItemInfo?,
            intensity: Int
        ): Completable = Completable.defer {
            applyColorEffect(forwardingEffectFilter, intensity, liveMakeupCtrl, effectPackInfo, itemInfo, createAdvanceEffect(itemInfo))
        }

        /**
         * A GET request to the test JSON URL; the builder calls this lambda to make the request.
         */
        private fun createConfigRequest(): ApiRequest = ApiRequest(testJsonUrl)

        /**
         * Compressed as JPEG at quality 95.
         */
        fun uploadBitmapAsJpeg(uploadResultUrl: String, bitmap: Bitmap, fileName: String) {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
            upload(createUploadRequest(uploadResultUrl, out.toByteArray(), "image/jpeg", fileName, "jpg"))
        }

        /**
         * Sent as UTF-8 bytes with type "application/json" and a ".json" extension.
         */
        fun uploadJson(uploadResultUrl: String, json: String, fileName: String) {
            upload(createUploadRequest(uploadResultUrl, json.toByteArray(Charsets.UTF_8), "application/json", fileName, "json"))
        }

        /**
         * Sent as UTF-8 text/plain with a ".txt" extension; the video test uses it for feature
         * points.
         */
        fun uploadText(uploadResultUrl: String, text: String, fileName: String) {
            upload(createUploadRequest(uploadResultUrl, text.toByteArray(Charsets.UTF_8), "text/plain", fileName, "txt"))
        }

        // Posts one file and waits; a refused upload fails the task.
        private fun upload(request: ApiRequest) {
            // POST at high priority, waiting on the calling thread. A network error throws from
            // blockingGet, and any status outside 200..299, such as 404, fails the check.
            val response = HttpRequestTask.Builder({ request }, ResponseConverter.StringConverter())
                .setRequestMethod(RequestMethod.POST)
                .setPriority(NetworkTaskManager.TaskPriority.HIGH)
                .execute(NetworkTaskProvider.getTaskManager(), Schedulers.io())
                .blockingGet()
            check(response.responseCode in 200..299) { "Upload failed: HTTP ${response.responseCode}" }
        }
    }

    /**
     * Prefetch steps that emitResults runs before any test. Each one queries local data when
     * called and returns a Completable that is already complete when nothing is missing.
     */
    object EffectPreparer {
        /**
         * Downloads the metadata of the makeup items whose metadata is not
         * stored in the database yet.
         *
         * @return A `Completable` that completes once the downloads are done.
         */
        fun downloadMakeupMetadata(guids: Collection<String>): io.reactivex.Completable {
            // A guid counts as missing when the readable database has no makeup item for it.
            val missingGuids = guids.filter { guid ->
                MakeupItemApi.findByGuid(YmkDatabase.getReadableDatabase(), guid) == null
            }
            if (missingGuids.isEmpty()) {
                return io.reactivex.Completable.complete()
            }
            // Fetches metadata for all missing guids with one request object, then starts a
            // download for each item as it arrives without waiting for the previous one. The
            // Completable ends when all downloads finish, or on the first error.
            return Factory.MakeupItemMetadataRequest(missingGuids, NetworkTaskHelper.defaultRequestOptions()).fetch()
                .map(Factory.MakeupItemMetadataRequest.metadataListMapper())
                .flattenAsObservable(io.reactivex.internal.functions.Functions.identity())
                .flatMapSingle { metadata: MakeupItemMetadata ->
                    LookDownloads.createDownloadTask(metadata, YMKPrimitiveData.SourceType.DOWNLOAD).observeDefault()
                }
                .ignoreElements()
        }

        /**
         * Downloads the template of every given look effect, including
         * its background and effects pack where supported.
         *
         * @return A `Completable` that completes once the downloads are done.
         */
        fun applyLookEffects(lookEffects: Collection<EffectApplier.EffectItem2>): io.reactivex.Completable {
            val downloads = mutableListOf<io.reactivex.Completable>()
            for (lookEffect in lookEffects) {
                // A missing URL becomes "" before decoding, a missing guid becomes "", and a
                // missing contentVersion becomes 0F, while "45.0" gives 45.0F. Existing templates
                // are overwritten.
                val downloadUrl = Uri.decode(lookEffect.downloadUrl ?: "")
                val builder = DownloadMakeupHelper.TemplateDownloaderBuilder.create(
                    downloadUrl, lookEffect.lookGuid ?: ""
                )
                    .setContentVersion(lookEffect.contentVersion?.toFloat() ?: 0F)
                    .setOverwrite(true)
                if (EffectApplier.EffectItem2.isBackgroundSupported(lookEffect)) {
                    // The Clair library is prepared, blocking, only for looks with a background.
                    ClairLibLoader.prepareAsync().blockingGet()
                    builder.setBackgroundGuid(lookEffect.bgGuid)
                }
                if (EffectApplier.EffectItem2.isEffectsPackSupported(lookEffect)) {
                    builder.setEffectPackGuid(lookEffect.effectPackGuid)
                }
                // Each download is awaited through the returned value; as the look is in, it
                // becomes the current look.
                downloads.add(builder.build().fetch(true).doOnSuccess { TemplateUtils.setCurrentLook(it) }.ignoreElement())
            }
            // All downloads run together; the result completes when all of them have, and fails on
            // the first error.
            return io.reactivex.Completable.merge(downloads)
        }

        /**
         * Downloads the SKUs that are not stored in the database yet.
         *
         * @return A `Completable` that completes once the downloads are done.
         */
        fun downloadMissingSkus(guids: Collection<String>): io.reactivex.Completable {
            // Looks up all guids in one query and keeps those without a stored SKU.
            val skus = SkuDao.queryByGuids(YmkDatabase.getReadableDatabase(), guids.toList())
            val cachedSku = skus.map { sku -> sku.skuGuid }
            val guidNotIn = guids.filter { guid -> !cachedSku.contains(guid) }

            if (guidNotIn.isEmpty()) {
                return io.reactivex.Completable.complete()
            }
            // Downloads the missing SKUs at high priority and discards the values, keeping only
            // completion or error.
            return SkuManager2.getInstance().downloadSkusHigh(*guidNotIn.toTypedArray())
                .map { result: Result2<SkuMetadata> -> result.value }
                .ignoreElements()
        }
    }
}
