/*
 * Drives a front-camera capture screen: it opens the legacy Camera on a shared camera executor,
 * feeds each preview buffer into the live makeup renderer, captures one frame on request, crops it
 * around the first detected face, uploads it, and turns the server's product list into an activity
 * result. The lifecycle and surface callbacks set the resumed, interactive and surfaceAvailable
 * flags, and CameraWorker opens the camera only after the consent check passes; openCamera itself
 * also requires all three flags. The shot button runs startAiSession, requestCapture and
 * captureFrame, then shows a preview dialog. On OK, processPhoto's Rx chain crops, saves, uploads
 * and queries products, then either finishes with JSON or shows an error dialog that reopens the
 * camera. initialize must run before onResume, because it binds the lateinit views, the listeners
 * and the filter wrapper that later calls rely on, while an idle timer clears network caches every
 * minute except during an upload.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Display
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.GpuBenchmarkActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.GenericEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.ConsultationBipaDataModel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import app.ids.ActivityHost
import consent.BipaConsentManager
import com.torletro.clgpuimage.GPUImage
import com.torletro.clgpuimage.FilterWrapper
import com.torletro.clgpuimage.Rotation
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper.ConsultationPrefs
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper.GpuBenchmarkPrefs
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.google.common.collect.Range
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.Runnables
import com.google.common.util.concurrent.SettableFuture
import com.pf.common.android.PackageUtils
import com.pf.common.gson.Gsonlizable
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.CaptureSettings
import com.pf.makeupcam.camera.GPUImageCameraView
import com.pf.makeupcam.camera.LiveMakeupCtrl
import com.pf.makeupcam.camera.LiveMakeupCtrl.LiveMakeupResult
import com.pf.makeupcam.camera.MakeupCameraController
import com.pf.makeupcam.utility.AspectRatio
import com.pf.makeupcam.utility.CameraIdUtils
import com.pf.makeupcam.utility.LiveMakeupBenchmark
import app.share.CameraFeatureFlags
import app.dialogs.AiRecommendPreviewDialog
import app.futures.DefaultFutureCallback
import app.futures.FutureCallbacks
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.PublishSubject
import permissions.PermissionRequest
import com.torletro.clgpuimage.CLMakeupLiveFilter
import app.response.ProductResponse
import rx.ErrorConsumers
import app.editflow.CloudBenchmark
import app.editflow.Session
import app.editflow.WindowController
import app.threading.ThreadChecks
import app.content.ToastUtils
import app.concurrent.MainThread
import app.util.CollectionUtils
import app.util.HangupListeners
import app.util.ResourceUtils
import app.util.ViewSet
import app.util.ViewThrottler
import w.ToastPadding
import w.dialogs.AlertDialog
import io.reactivex.Observable
import io.reactivex.Single
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * 控制AI 拍照流程之类的.
 */
class AiRecommendCameraCtrl(
    val activity: FragmentActivity,
    private val baseSupport: ActivityHost,
    private var rootView: View,
    val cameraView: GPUImageCameraView,
    private val listener: CtrlListener) : SurfaceHolder.Callback {
    /**
     * Static helpers for the capture path: downscaling, face cropping and a JPEG round trip of
     * captured bitmaps, plus the permission list used by hasCameraPermissions.
     */
    companion object {
        private const val TAG = "AiRecommendCameraCtrl"
        /**
         * Fraction of the face width and height added around the face rect in expandRect; a 200 px
         * wide face gains 30 px, split as 15 px on each side.
         */
        private const val RENDERING_MARGIN_RATIO = 0.15f
        /**
         * Longest edge allowed by downscaleOriginal; larger images are scaled so their longer side
         * equals this value.
         */
        private const val MAX_SIZE_FULL_HD = 1024
        /**
         * Length of the longer side of the face image produced by scaledSize.
         */
        private const val PRE_PROCESSED_IMAGE_RESOLUTION = 512
        /**
         * Shared Gson instance used by both toJson methods.
         */
        private val GSON: com.google.gson.Gson = com.google.gson.GsonBuilder().create()

        /**
         * Keeps the aspect ratio while capping the longer side at 1024 px. Example: 3000x2000 is
         * landscape, so the width becomes 1024 and the height becomes round(2000/3000*1024)=683.
         * Images already within bounds go through Bitmap.createBitmap(original) unscaled.
         */
        internal fun downscaleOriginal(result: LiveMakeupResult): Bitmap {
            val original = result.originalResultImage
            val oldW = original.width
            val oldH = original.height
            var size: Pair<Int, Int>? = null
            if (oldW > MAX_SIZE_FULL_HD || oldH > MAX_SIZE_FULL_HD) {
                // A square image takes this landscape branch, so 2000x2000 becomes 1024x1024.
                if (original.width >= original.height) {
                    val w = MAX_SIZE_FULL_HD
                    val h = ((original.height.toFloat() / original.width) * MAX_SIZE_FULL_HD).roundToInt()
                    size = w to h
                } else {
                    val w = ((original.width.toFloat() / original.height) * MAX_SIZE_FULL_HD).roundToInt()
                    val h = MAX_SIZE_FULL_HD
                    size = w to h
                }
            }

            val resized: Bitmap
            if (size != null) {
                resized = Bitmap.createScaledBitmap(original, size.first, size.second, true)
            } else {
                resized = Bitmap.createBitmap(original)
            }
            return resized
        }

        /**
         * Returns null when there is no result or no face was detected; otherwise it crops around
         * the first entry of faces. An absent face rect falls back to an empty Rect, which
         * cropFace turns into null.
         */
        internal fun cropResult(result: LiveMakeupResult?): Bitmap? {
            if (result == null || !result.faceDetected) {
                return null
            }

            val face = result.faces.get(0)
            return cropFace(result.originalResultImage, face.faceRect.or(Rect()))
        }

        /**
         * Grows the face rect by RENDERING_MARGIN_RATIO of its size, half on each side, and clamps
         * it to the image. Example: in a 1000x800 image, face (100,100)-(300,400) has width 200,
         * so the margin is 30 and the sides become 85 and 315; height 300 gives a margin of 45, so
         * top is (100-22.5).toInt()=77 and bottom is (400+22.5).toInt()=422.
         */
        private fun expandRect(previewWidth: Int, previewHeight: Int, rect: Rect): Rect {
            val faceWidth = rect.width()
            val faceHeight = rect.height()

            val numWidthMargin = (faceWidth * RENDERING_MARGIN_RATIO).toInt()
            val numHeightMargin = (faceHeight * RENDERING_MARGIN_RATIO).toInt()

            // The expanded size is first capped at the image size, and each edge is then clamped
            // to 0 or to the width or height on its own.
            val expandedFaceWidth = min(faceWidth + numWidthMargin, previewWidth)
            val expandedFaceHeight = min(faceHeight + numHeightMargin, previewHeight)
            val expandedFaceWidthDiff = (expandedFaceWidth - faceWidth) * 0.5f
            val expandedFaceHeightDiff = (expandedFaceHeight - faceHeight) * 0.5f

            val expandedFaceLeft = max((rect.left - expandedFaceWidthDiff).toInt(), 0)
            val expandedFaceRight = min((rect.right + expandedFaceWidthDiff).toInt(), previewWidth)
            val expandedFaceTop = max((rect.top - expandedFaceHeightDiff).toInt(), 0)
            val expandedFaceBottom = min((rect.bottom + expandedFaceHeightDiff).toInt(), previewHeight)

            return Rect(expandedFaceLeft, expandedFaceTop, expandedFaceRight, expandedFaceBottom)
        }

        /**
         * Builds a rect at the origin whose longer side is 512, with the shorter side scaled in
         * proportion and rounded up. Example: 230x345 is taller than it is wide, so the ratio is
         * 512/345≈1.484, the width is ceil(341.33)=342 and the result is 342x512. Equal sides take
         * the else branch and give 512x512.
         */
        private fun scaledSize(faceRect: Rect): Rect {
            val width = faceRect.width()
            val height = faceRect.height()

            lateinit var scaledRect: Rect
            if (width > height) {
                val size = PRE_PROCESSED_IMAGE_RESOLUTION
                val sizeRatio = size.toDouble() / width.toDouble()
                scaledRect = Rect(0, 0, size, ceil(sizeRatio * height).toInt())
            } else {
                val size = PRE_PROCESSED_IMAGE_RESOLUTION
                val sizeRatio = size.toDouble() / height.toDouble()
                scaledRect = Rect(0, 0, ceil(sizeRatio * width).toInt(), size)
            }

            return scaledRect
        }

        /**
         * Encodes the bitmap as JPEG at quality 85 and decodes it back, so the returned bitmap has
         * already been through JPEG compression. The source is recycled here and must not be used
         * by the caller afterwards.
         */
        private fun recompress(src: Bitmap): Bitmap {
            val baos = ByteArrayOutputStream()
            src.compress(Bitmap.CompressFormat.JPEG, 85, baos)
            src.recycle()
            val compressedData = baos.toByteArray()
            return BitmapFactory.decodeByteArray(compressedData, 0, compressedData.size)
        }

        /**
         * Returns null for a null or empty face rect. Otherwise it draws the expanded face region
         * of src, with bitmap filtering, into a new bitmap of scaledSize's dimensions using src's
         * config. It then re-encodes that bitmap through recompress and leaves src itself
         * untouched.
         */
        private fun cropFace(src: Bitmap, faceRect: Rect?): Bitmap? {
            if (faceRect == null || faceRect.isEmpty) {
                return null
            }

            val expandedRect = expandRect(src.width, src.height, faceRect)
            val scaledRect = scaledSize(expandedRect)
            val face = Bitmap.createBitmap(scaledRect.width(), scaledRect.height(), src.config)

            val srcRect = expandedRect
            val tgtRect = scaledRect
            val cvs = Canvas(face)
            val paint = Paint(Paint.FILTER_BITMAP_FLAG)
            cvs.drawBitmap(src, srcRect, tgtRect, paint)
            return recompress(face)
        }

        /**
         * Builds a new list on each call, holding the CAMERA and INTERNET permissions.
         */
        fun permissions(): Collection<String> {
            val permissions = ArrayList<String>()
            permissions.add(Manifest.permission.CAMERA)
            permissions.add(Manifest.permission.INTERNET)
            return permissions
        }
    }

    // A timer.
    private val idleTimer = IdleTimer()

    // Activity resumed but surface maybe not created.
    private val resumed = AtomicBoolean(false)

    /**
     * Set together with resumed in onResume and cleared in onPause; surfaceCreated and openCamera
     * require it as well as resumed.
     */
    private val interactive = AtomicBoolean(false)

    // SurfaceView.surfaceCreated() has been called but not surfaceDestroyed().
    private val surfaceAvailable = AtomicBoolean(false)

    /**
     * For each rendered frame, receives the milliseconds between the preview callback and the
     * frame listener firing; observeLayoutChange waits for its first value before revealing the
     * preview.
     */
    private val timeSubject = PublishSubject.create<Long>()

    // Emits when the camera view has been laid out.
    private val eventSubject = PublishSubject.create<Any>()

    /**
     * Public holder closed in onDestroy; nothing else in this class uses it.
     */
    val sessionHolder = Session.SessionHolder()

    /**
     * Assigned in initialize and read for rotation by updateDisplayOrientation, displayDegrees and
     * PreviewCallback's display ratio.
     */
    private lateinit var display: Display

    /**
     * applyPreviewRect measures this view's parent.
     */
    private lateinit var cameraArea: View

    // UI 截圖按钮
    private lateinit var shotButton: View
    // UI 返回按钮
    private lateinit var backButton: View
    /**
     * Dimming overlay shown by startAiSession and hidden by restoreCaptureUi.
     */
    private lateinit var shadowView: View
    /**
     * Shown with a fade-in while a photo is processed; showTransferingText and showSnapHint keep
     * exactly one of it and snapHintText visible.
     */
    private lateinit var transferingText: View
    private lateinit var snapHintText: View
    private lateinit var defaultWatermark: View
    private lateinit var brandWatermark: ImageView
    /**
     * Filled by setupPreviewSize each time a camera opens; openCamera reads its size as the
     * preview dimensions, so it must not be read before the first open.
     */
    private lateinit var benchmarkResult: LiveMakeupBenchmark.PreviewConfig

    /**
     * Checked first by openCamera; while false, no camera is opened.
     */
    @Volatile private var cameraEnabled = true
    /**
     * Main-looper handler used to get from the camera and makeup executors back to the UI thread;
     * its callback returns false, so posted Runnables run as usual.
     */
    private val mainHandler: Handler
    /**
     * The host's throttler when it has one, otherwise a local one; it wraps both button click
     * listeners.
     */
    private val throttle: ViewThrottler
    /**
     * All camera open, stop and preview-start work is queued through this worker.
     */
    private val worker: CameraWorker
    /**
     * Supplies the makeup controller, the capture executor and the view queue used by preview and
     * capture.
     */
    val liveMakeup: MakeupCameraController

    /**
     * Created in startAiSession and closed when capture fails, the preview is cancelled or
     * processing ends; stays null if the activity was not alive at the shot.
     */
    private var busySession: WindowController? = null

    //See Camera.open(int cameraId)/ camera.open(int index)
    var cameraId: Int = 0
        private set

    private lateinit var bottomBackground: View
    /**
     * The open Camera, or null. openCamera, stopCamera and resumePreview write it on the camera
     * executor, and requestCapture reads it on the main thread.
     */
    private var camera: Camera? = null

    /**
     * Parent height recorded by applyPreviewRect.
     */
    @Volatile private var previewHeight: Int = 0
    private var lastOrientation = -1
    /**
     * True when the chosen preview is exactly 640x480 or the selector returned a negative frame
     * rate.
     */
    private var isSmallPreview: Boolean = false
    /**
     * Registered in initialize and unregistered in onDestroy.
     */
    private var cameraButtonReceiver: BroadcastReceiver? = null

    /**
     * Set by requestCapture and reset only when openCamera opens a new camera, so a further shot
     * needs a reopen, which the cancel and error paths do through scheduleReopen.
     */
    private var shotInProgress = false

    /**
     * Runs on the camera executor through scheduleReopen. It disables both buttons on the UI
     * thread, releases the current camera, resets makeup state and opens again; openCamera's setup
     * re-enables the buttons. Because openCamera still needs the lifecycle flags, a reopen while
     * paused leaves the camera closed.
     */
    @WorkerThread
    private fun reopenCamera() {
        ThreadChecks.assertWorkerThread()
        Log.error(TAG, "reopenCamera")
        activity.runOnUiThread { setShotAndBackEnabled(false) }
        stopCamera()
        liveMakeup.makeupCtrl?.resetState()
        openCamera()
    }

    /**
     * Holds the layout observer from observeLayoutChange; it starts disposed and is disposed again
     * in onPause.
     */
    private var subscription: io.reactivex.disposables.Disposable = Disposables.disposed()

    /**
     * Called by exit, both when the user leaves and after finishWithResult has set a result.
     */
    interface CtrlListener {
        fun onExit()
    }

    /**
     * Returning false passes each message on to the Handler's own dispatch, so this callback has
     * no effect on posted Runnables.
     */
    private inner class NoOpHandlerCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            return false
        }
    }

    /**
     * finishWithResult serializes this with Gson into the result extra; its field names, including
     * the private sessionId, become the JSON keys.
     */
    @Gsonlizable
    class AiRecommendResult(val productsInfo: ProductsInfo = ProductsInfo(),
                            private val sessionId: String = "") {
        fun toJson(): String {
            return GSON.toJson(this)
        }
    }

    /**
     * Nested in AiRecommendResult; in the results built by processPhoto, photoURL holds the single
     * uploaded image URL.
     */
    @Gsonlizable
    class ProductsInfo(
        private val photoURL: List<String> = emptyList(),
        private val products: List<ProductResponse.Product2> = emptyList(),
        private val misc: ProductResponse.MiscInfo = ProductResponse.MiscInfo()
    ) {
        fun toJson(): String {
            return GSON.toJson(this)
        }
    }

    /**
     * Turns the clickability of the shot and back buttons on or off together. Every camera open
     * and every capture calls it with false first; preview setup, or a capture that cannot start,
     * calls it with true.
     */
    private fun setShotAndBackEnabled(enable: Boolean) {
        val views = ViewSet.ofViews(shotButton, backButton)
        // Setting pressed to false may remove highlights
        if (!enable) views.setPressed(false)
        views.setClickable(enable)
    }

    /**
     * Changes only alpha, leaving the view's visibility and layout as they are.
     */
    private fun setPreviewVisible(visible: Boolean) {
        if (visible) {
            cameraView.alpha = 1.0f
        } else {
            cameraView.alpha = 0.0f
        }
    }

    /**
     * The worker keeps this controller through a weak reference. The makeup controller is built
     * with a CENTER_INSIDE scale type, and initialize later sets CENTER_CROP on cameraView's
     * GPUImage.
     */
    init {
        mainHandler = Handler(Looper.getMainLooper(), NoOpHandlerCallback())
        throttle = if (baseSupport.throttler != null) baseSupport.throttler else ViewThrottler()
        worker = CameraWorker(this)
        liveMakeup = MakeupCameraController(cameraView, CLMakeupLiveFilter(), GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER, activity.supportFragmentManager)
    }

    fun onStart() {
    }

    /**
     * Marks the controller resumed and interactive, clears the global capturing flag and keeps
     * both buttons disabled until the camera is ready. If the surface already exists, the camera
     * start begins here; otherwise the preview is hidden, visibility is toggled, and the start is
     * left to surfaceCreated.
     */
    fun onResume() {
        Log.error(TAG, "Resume")
        // Flag for if we allow user to snap at this moment.
        LiveMakeupCtrl.setCapturing(false)

        setShotAndBackEnabled(false)
        resumed.set(true)
        interactive.set(true)
        liveMakeup.makeupCtrl.onResume()
        if (surfaceAvailable.get()) {
            worker.checkBipaThenStart()
        } else {
            setPreviewVisible(false)

            cameraView.visibility = View.INVISIBLE
            cameraView.visibility = View.VISIBLE
        }
        // Orientation 0 leaves the shot button unrotated and clears its margins.
        setShotRotation(0)

        // A delay of 0 posts the first cache clear at once; after that it repeats every minute.
        idleTimer.restartTimeout(0L)
    }

    /**
     * Queues the camera stop, then clears all three flags; an openCamera that runs after they are
     * cleared opens nothing. Disposing subscription drops any pending wait that would make the
     * preview visible.
     */
    fun onPause() {
        Log.debug(TAG, "Pause")

        worker.stopAsync()

        resumed.set(false)
        interactive.set(false)
        surfaceAvailable.set(false)
        setPreviewVisible(false)

        liveMakeup.makeupCtrl.resetState()
        liveMakeup.makeupCtrl.onPause()
        subscription.dispose()
    }

    fun onStop() {
        Log.debug(TAG, "Stop")
    }

    /**
     * Cancels the idle timer, unregisters the receiver registered in initialize, destroys the
     * makeup controller and closes the session holder, so initialize must have run first.
     */
    fun onDestroy() {
        Log.debug(TAG, "Destroy")
        idleTimer.cancelTimeout()
        activity.unregisterReceiver(cameraButtonReceiver)
        liveMakeup.makeupCtrl.onDestroy()

        sessionHolder.close()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.debug(TAG, "surfaceChanged")
    }

    /**
     * A surface created while not resumed or not interactive leaves surfaceAvailable false and
     * starts nothing.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.debug(TAG, "surfaceCreated")
        if (resumed.get() && interactive.get()) {
            surfaceAvailable.set(true)
            worker.checkBipaThenStart()
        }
    }

    /**
     * The camera is released later on the camera executor; clearing the flag first means an
     * openCamera that runs afterwards skips opening.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.debug(TAG, "surfaceDestroyed")
        surfaceAvailable.set(false)
        worker.stopAsync()
        setPreviewVisible(false)
    }

    /**
     * Returns the screen to its ready-to-shoot state after a cancel or error: the overlay is
     * hidden, the hint shown and the shot button fully opaque and clickable. The back button's
     * clickability is left to setShotAndBackEnabled when the camera reopens.
     */
    private fun restoreCaptureUi() {
        shadowView.visibility = View.GONE
        showSnapHint()
        backButton.visibility = View.VISIBLE
        shotButton.isClickable = true
        shotButton.alpha = 1.0f
        shotButton.visibility = View.VISIBLE
        bottomBackground.visibility = View.VISIBLE
    }

    /**
     * INVISIBLE keeps the button's and panel's layout space while the photo is processed.
     */
    private fun hideShotButton() {
        shotButton.visibility = View.INVISIBLE
        bottomBackground.visibility = View.INVISIBLE
    }

    /**
     * Replaces the snap hint with the transferring text and fades it in; showSnapHint does the
     * reverse.
     */
    private fun showTransferingText() {
        val fadeIn = AnimationUtils.loadAnimation(activity, R.anim.bc_fade_in)
        transferingText.startAnimation(fadeIn)
        transferingText.visibility = View.VISIBLE
        snapHintText.visibility = View.GONE
    }

    private fun showSnapHint() {
        transferingText.visibility = View.GONE
        val fadeIn = AnimationUtils.loadAnimation(activity, R.anim.bc_fade_in)
        snapHintText.startAnimation(fadeIn)
        snapHintText.visibility = View.VISIBLE
    }

    /**
     * Fails at once when no camera is open, or when the global capturing flag cannot be claimed or
     * a shot was already taken on this camera. The flag is claimed atomically before
     * shotInProgress is checked. Otherwise it disables the buttons and runs captureFrame on the
     * makeup executor; setFuture makes that future's outcome, cancellation included, this future's
     * outcome.
     */
    private fun requestCapture(): ListenableFuture<LiveMakeupResult> {
        return if (null == camera) {
            Futures.immediateFailedFuture(IllegalStateException("Camera is closed."))
        } else if (!LiveMakeupCtrl.compareAndSetCapturing(false, true) || shotInProgress) {
            Futures.immediateFailedFuture(CameraBusyException())
        } else {
            shotInProgress = true
            val future = SettableFuture.create<LiveMakeupResult>()
            setShotAndBackEnabled(false)

            liveMakeup.executor.execute { future.setFuture(captureFrame()) }
            future
        }
    }

    /**
     * Acts only while the activity is alive. It creates a window controller bound to the back
     * button, whose config callback calls exit(true) and returns false, then dims the screen,
     * shows the transferring text and half-fades the shot button.
     */
    private fun startAiSession() {
        if (HangupListeners.activityAlive(activity).isAlive()) {
            busySession = baseSupport.createAction(0L, 0) as WindowController

            busySession?.setEnabled(true)
            busySession?.setViews(ViewSet.ofActivity(activity, R.id.cameraBackButton))
            busySession?.setConfig(WindowController.Config { exit(true); false })

            shadowView.visibility = View.VISIBLE
            showTransferingText()
            shotButton.isClickable = false
            shotButton.alpha = 0.5f
        }
    }

    /**
     * Public entry that reruns the consent check and the open path, as onResume does when the
     * surface already exists.
     */
    fun restartPreview() {
        worker.checkBipaThenStart()
    }

    /**
     * Called from openCamera on the camera executor; the UI work runs on the main thread. The
     * order matters: the preview rect is laid out, the buttons enabled and the layout observer
     * subscribed before startPreview is queued back on the camera executor, so the first frame
     * times arrive after the observer is listening. Exceptions are logged, not rethrown.
     */
    private fun setupCameraParameters(previewW: Int, previewH: Int) {
        mainHandler.post(object : Runnable {
            override fun run() {
                try {
                    applyPreviewRect(previewW, previewH)
                    setShotAndBackEnabled(true)
                    observeLayoutChange()
                    flashPreview()
                    worker.resumePreview()
                } catch (e: Exception) {
                    Log.errorThrowable(TAG, "setupCameraParameters error: ", e)
                }

            }

            // Reveals the preview once a frame time has arrived and the camera view has either
            // reported a layout change or 5 seconds have passed. combineLatest needs one value
            // from each source, take(1) completes after the first pair, and doOnComplete runs
            // after observeOn, so the reveal happens on the main thread. Errors go to an empty
            // consumer.
            private fun observeLayoutChange() {
                subscription = Observable.combineLatest<Long, Any, Any>(timeSubject, layoutTimeout(), io.reactivex.functions.BiFunction { time, _ -> time })
                    .take(1L)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnComplete { setPreviewVisible(true) }
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer())
            }

            // amb mirrors only whichever source emits first, either the one-shot 5 second timer or
            // the layout event, and drops the other.
            private fun layoutTimeout(): io.reactivex.ObservableSource<Any> {
                return Observable.ambArray(Observable.timer(5L, TimeUnit.SECONDS), eventSubject)
            }

            // Sets alpha to 1 and then straight back to 0; the preview stays hidden until
            // observeLayoutChange reveals it.
            private fun flashPreview() {
                setPreviewVisible(true)
                setPreviewVisible(false)
            }
        })
    }

    /**
     * Measures the cameraArea parent and passes the preview's shorter side first, with a target
     * size scaled to the parent width, to MakeupCamBaseCtrl.computeCropRect. Example: a 1280x720
     * preview in a 1080-wide parent gives 1280*1080/720=1920 for both size arguments. It then
     * requests a layout; the one-shot listener removes itself and emits into eventSubject on the
     * next layout change.
     */
    private fun applyPreviewRect(previewW: Int, previewH: Int) {
        val parent = cameraArea.parent as ViewGroup
        val parentW = parent.width
        previewHeight = parent.height

        lateinit var padding: Rect
        if (previewW > previewH) {
            padding = MakeupCamBaseCtrl.computeCropRect(previewH, previewW, parentW,
                previewHeight, previewW * parentW / previewH, previewW * parentW / previewH)
        } else {
            padding = MakeupCamBaseCtrl.computeCropRect(previewW, previewH, parentW,
                previewHeight, previewH * parentW / previewW, previewH * parentW / previewW)
        }
        applyCameraAreaPadding(cameraArea, padding)
        cameraView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                eventSubject.onNext(this)
            }
        })
        cameraView.requestLayout()
    }


    /**
     * Runs on the camera executor and is synchronized with stopCamera, so an open and a stop never
     * interleave. It opens only when no camera is held and the surface, resumed and interactive
     * flags are all set; the front camera is always chosen. Any failure after opening releases the
     * camera, shows a toast and exits.
     */
    @WorkerThread
    @Synchronized private fun openCamera() {
        ThreadChecks.assertWorkerThread()
        if (!cameraEnabled) {
            return
        }

        // Despite its name, this combines the three lifecycle flags and does not check runtime
        // permissions.
        val hasPermission = surfaceAvailable.get() && resumed.get() && interactive.get()
        if (camera == null && hasPermission) {
            try {
                updateCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
                try {
                    // A failed open, such as a camera in use or disabled, ends the screen: a
                    // warning toast is shown and exit(true) stops the session timer.
                    camera = Camera.open(cameraId)
                } catch (e: Exception) {
                    try {
                        camera?.release()
                    } catch (ignored: Exception) {
                    }

                    camera = null
                    // The package and manufacturer test changes only the log message; both
                    // branches show the same toast.
                    if (PackageUtils.isPackageEnabled(Globals.getInstance(), "com.huawei.pmplus") || PackageUtils.isPackageEnabled(Globals.getInstance(), "com.lbe.security.miui")
                        || "Xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)
                        || "HUAWEI".equals(Build.MANUFACTURER, ignoreCase = true)) {
                        Log.debug(TAG, "Open Camera failed: com.huawei.pmplus or com.lbe.security.miui package is installed.")
                        ToastUtils.showRes(R.string.camera_permission_warning_message)
                    } else {
                        Log.debug(TAG, "Open Camera failed: Permission denied.")
                        ToastUtils.showRes(R.string.camera_permission_warning_message)
                    }

                    exit(true)
                    return
                }

                // A newly opened camera allows one new shot; see shotInProgress.
                shotInProgress = false
                // Applies the preview size, NV21 format, picture size and focus mode and fills
                // benchmarkResult, which is read just below.
                setupPreviewSize()
                // The display orientation is set between reading the parameters and writing them
                // back; the write applies the values setupPreviewSize has just set.
                val parameter = camera?.parameters
                updateDisplayOrientation()
                camera?.parameters = parameter

                val previewW: Int
                val previewH: Int
                // The preview dimensions come from the benchmark selection, not from the camera's
                // parameters.
                previewW = benchmarkResult.size.width
                previewH = benchmarkResult.size.height

                // A new callback is created on each open, so its first-frame flag and tracked size
                // start fresh.
                camera?.setPreviewCallback(PreviewCallback(previewW, previewH))
                liveMakeup.makeupCtrl.setCamera(camera, cameraId)

                // Rendering is started through the view queue before the preview is started in
                // setupCameraParameters.
                startPipeline()
                setupCameraParameters(previewW, previewH)
            } catch (e: Exception) {
                if (camera != null) {
                    camera?.release()
                    camera = null
                }

                val ctrl = this
                activity.runOnUiThread {
                    ToastUtils.createBuilder()
                        .setShortDuration()
                        .setMessage(ResourceUtils.getString(R.string.launcherNoCameraAvailable))
                        .show()
                    ctrl.exit(true)
                }
            }

        } else if (camera != null) {
            // Reached when a camera is already held, so only the buttons are re-enabled. When none
            // is held and a flag is missing, nothing happens, and the start waits for the next
            // surfaceCreated or onResume.
            activity.runOnUiThread { setShotAndBackEnabled(true) }
        }
    }

    /**
     * Fixed value passed as the last argument of the frame-rate selectors in setupPreviewSize.
     */
    private fun benchmarkThreshold(): Float {
        return 15.0F
    }

    /**
     * Returns at once when no camera is held. It removes the render rate listener and clears
     * queued frames, stops the preview, then detaches the camera from the makeup controller before
     * releasing it. stopPreview and release failures are only logged, so camera always ends up
     * null.
     */
    @Synchronized fun stopCamera() {
        if (camera == null) {
            return
        }
        Log.error(TAG, "stopCamera")
        cameraView.setRenderFrameRateListener(null)
        liveMakeup.makeupCtrl.clearFrames()
        try {
            camera?.stopPreview()
        } catch (e: Exception) {
            Log.errorThrowable(TAG, "stopCamera", e)
        }
        liveMakeup.makeupCtrl.detachCamera()
        try {
            camera?.release()
        } catch (e: Exception) {
            Log.errorThrowable(TAG, "stopCamera", e)
        }
        camera = null
    }

    /**
     * Ends the session through exit(true) and always returns false.
     */
    fun exitOnBackPressed(): Boolean {
        exit(true)
        return false
    }

    /**
     * Only finishWithResult passes false, after it has set the activity result; every other caller
     * passes true, which stops the session timer.
     */
    private fun exit(endAiSession: Boolean) {
        if (endAiSession) ConsultationModeUnit.SessionTimer.stop()
        listener.onExit()
    }

    /**
     * The hardware camera button acts like the shot button while that button is clickable.
     */
    private fun registerCameraButtonReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_CAMERA_BUTTON)
        val ctrl = this
        cameraButtonReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The shot button is clickable only when capture is allowed, so a camera-button
                // press during setup or processing is ignored.
                if (intent.action == Intent.ACTION_CAMERA_BUTTON && ctrl.shotButton.isClickable) {
                    ctrl.shotButton.performClick()
                }
                Log.error("isScreenOn", resumed.get().toString() + "")
            }
        }
        activity.registerReceiver(cameraButtonReceiver, filter)
    }

    /**
     * No brand id hides both watermarks. A brand id with a stored image path shows that image; a
     * brand id with an empty path shows the default watermark.
     */
    private fun updateWatermark() {
        val hasBrandId = ConsultationPrefs.hasBrandId()
        if (hasBrandId) {
            val uri = ConsultationPrefs.getBrandWatermarkPath()
            if (!TextUtils.isEmpty(uri)) {
                brandWatermark.setImageURI(Uri.parse(uri))
                brandWatermark.visibility = View.VISIBLE
                defaultWatermark.visibility = View.GONE
            } else {
                brandWatermark.visibility = View.GONE
                defaultWatermark.visibility = View.VISIBLE
            }
        } else {
            brandWatermark.visibility = View.GONE
            defaultWatermark.visibility = View.GONE
        }
    }

    /**
     * Must run before any code that touches the lateinit views; it also puts the UI into its
     * ready-to-shoot state through restoreCaptureUi.
     */
    private fun bindViews() {
        cameraArea = findViewById(R.id.CameraArea)

        shotButton = findViewById(R.id.aiRecommendShotButton)
        backButton = findViewById(R.id.cameraBackButton)
        shadowView = findViewById(R.id.aiRecommendShadowView)
        transferingText = findViewById(R.id.aiRecommendTransferingText)

        snapHintText = findViewById(R.id.aiRecommendSnapHintText)
        defaultWatermark = findViewById(R.id.consultation_watermark)

        brandWatermark = findViewById(R.id.consultation_watermark_with_brand)
        bottomBackground = findViewById(R.id.cameraPanel)

        updateWatermark()
        restoreCaptureUi()
    }

    /**
     * The cast is unchecked, so the view's real type is only checked where the result is used as a
     * specific type.
     */
    @Suppress("UNCHECKED_CAST")
    fun <V : View> findViewById(@IdRes id: Int): V {
        return rootView.findViewById<View>(id) as V
    }

    /**
     * Registering this controller as the SurfaceHolder callback is what routes surfaceCreated and
     * surfaceDestroyed, and with them the camera start and stop.
     */
    private fun setupListeners() {
        cameraView.setKeepScreenOn(true)
        cameraView.holder.addCallback(this)

        // Click flow: show the busy UI, request a capture, then show the captured original in a
        // preview dialog on the main thread. OK hides the shot button and starts processPhoto.
        // Cancel closes the busy session, clears the capturing flag, reopens the camera (needed
        // because shotInProgress stays true) and restores the UI.
        shotButton.setOnClickListener(throttle.throttleClick(View.OnClickListener {
            startAiSession()

            FutureCallbacks.addCallback(requestCapture(), object : DefaultFutureCallback<LiveMakeupResult>() {
                override fun onSuccess(result: LiveMakeupResult?) {
                    Log.debug(TAG, "shotButton onSuccess result: " + result)

                    MainThread.post(object : Runnable {
                        override fun run() {
                            val dialog = AiRecommendPreviewDialog(activity)
                            // result can be null here, and in that case the dialog is given a null
                            // image.
                            dialog.showPreview(result?.originalResultImage)
                            dialog.setCallback(object : AiRecommendPreviewDialog.PreviewCallback {
                                override fun onOk() {
                                    Log.debug(TAG, "AiRecommendPreviewDialog onOkClicked")
                                    hideShotButton()

                                    // start to process photo
                                    processPhoto(result)

                                }

                                override fun onCancel() {
                                    Log.debug(TAG, "AiRecommendPreviewDialog onCancelClicked")
                                    busySession?.close()

                                    LiveMakeupCtrl.setCapturing(false)
                                    worker.scheduleReopen()
                                    restoreCaptureUi()
                                }

                            })
                            dialog.show()
                        }
                    })
                }

                // Reached for a closed camera, a busy camera or a cancelled capture alike; the
                // timeout dialog's OK button reopens the camera and restores the UI.
                override fun onFailure(t: Throwable) {
                    Log.errorThrowable(TAG, "shotButton click", t)
                    busySession?.close()
                    showCameraTimeout()
                }
            })
        }))

        // Back acts only when it can claim the capturing flag, so it is ignored while a capture
        // holds it; once claimed, the flag stays set as the screen exits.
        backButton.setOnClickListener(throttle.throttleClick(View.OnClickListener {
            if (LiveMakeupCtrl.compareAndSetCapturing(false, true)) {
                exit(true)
            }
        }))

        activity.windowManager.defaultDisplay.rotation
    }

    /**
     * Skipped without camera permissions; if a benchmark has already run, it only refreshes the
     * low-end flag. Otherwise it takes the cloud benchmark result, if any, and estimates preview
     * configs for both cameras against a pixel-count threshold. It then stores the combined result
     * on CameraCtrl and records the device resolution and that the result was sent.
     */
    fun checkGpuBenchmark() {
        if (!hasCameraPermissions()) return

        if (GpuBenchmarkPrefs.hasRunGpuBenchmark()) {
            CameraFeatureFlags.updateLowEndDevice()
            return
        }

        // This local shadows the benchmarkResult property, which is not changed here.
        val benchmarkResult: CloudBenchmark.BenchmarkItem? = CloudBenchmark.getResult()
        if (benchmarkResult == null) return

        GpuBenchmarkPrefs.setBenchmarkDataSource(benchmarkResult.source)
        val uploadData: CloudBenchmark.BenchmarkUploadData = benchmarkResult.model

        // Example: a 1080x1920 resolution gives a threshold of 2,073,600 pixels.
        val deviceResolution = ToastPadding(uploadData.res_width, uploadData.res_height)
        val threshold = (deviceResolution.width * deviceResolution.height).toFloat()
        val frontResolution = CameraIdUtils.estimatePreviewConfig(Camera.CameraInfo.CAMERA_FACING_FRONT, uploadData.fps, threshold)
        val rearResolution = CameraIdUtils.estimatePreviewConfig(Camera.CameraInfo.CAMERA_FACING_BACK, uploadData.fps, threshold)

        val gpuBenchmarkResult = GpuBenchmarkActivity.BenchmarkResult.Builder()
                .fitSize(deviceResolution)
                .cpuFps(uploadData.cpu_fps)
                .gpuFps(uploadData.fps)
                .frontCamera(CameraIdUtils.describe(frontResolution))
                .backCamera(CameraIdUtils.describe(rearResolution))
                .build()

        CameraCtrl.setGpuBenchmarkResult(gpuBenchmarkResult)

        GpuBenchmarkPrefs.saveDeviceResolution(deviceResolution)
        GpuBenchmarkPrefs.markBenchmarkResultSent()
    }

    /**
     * Call once before onResume. It binds the views, wires the listeners and the SurfaceHolder
     * callback, registers the camera-button receiver, resets the shared status flags and installs
     * the filter wrapper. Opening the camera is left to surfaceCreated or onResume.
     */
    fun initialize() {
        display = activity.windowManager.defaultDisplay
        bindViews()
        setupListeners()
        registerCameraButtonReceiver()
        checkGpuBenchmark()
        CameraIdUtils.prepare(activity)

        Log.debug(TAG, "setIntentFromCamera to false")
        StatusManager.getInstance().setIntentFromCamera(false)
        StatusManager.getInstance().setRestoring(false)
        StatusManager.getInstance().setFaces(emptyList())

        // The wrapper installed here is the only code that sets outputSizeValid, which
        // captureFrame requires.
        setupFilter()

        liveMakeup.makeupCtrl.setSkinCareListener(null)
        liveMakeup.makeupCtrl.setOptions(false, false, false, false)

        cameraView.gpuImage.setScaleType(GPUImage.ScaleType.CENTER_CROP_CAMERA_YUV_BUFFER)
    }

    /**
     * Wraps the makeup filter so that each output size change also records whether both sides are
     * positive; a zero-size output makes captureFrame cancel instead of capturing.
     */
    private fun setupFilter() {
        val filter = liveMakeup.makeupCtrl.filter
        val m = object : FilterWrapper() {
            override fun onOutputSizeChanged(width: Int, height: Int) {
                Log.debug(TAG, "onOutputSizeChanged width $width height $height")
                super.onOutputSizeChanged(width, height)
                outputSizeValid = width > 0 && height > 0
            }
        }
        m.wrap(filter)
        cameraView.setFilter(m)
    }

    /**
     * The degrees depend on the current display rotation and cameraId, so this must run after
     * updateCameraId.
     */
    private fun updateDisplayOrientation() {
        val degree = CameraIdUtils.getDisplayOrientation(display.rotation, cameraId)
        camera?.setDisplayOrientation(degree)
    }

    /**
     * Picks the preview size from the stored benchmark prefs and the camera's supported sizes. The
     * aspect ratio defaults to 16:9 and switches to 4:3 when a stored device resolution does not
     * match 16:9; without a stored resolution, the ratio-free selectors are used. Data from
     * from_benchmark uses the frame-rate selectors with the benchmark pixel count as threshold,
     * and anything else uses the closest-size selectors. Returns null when no camera is held.
     */
    private fun setupPreviewSize(): Camera.Size? {
        val params = camera?.parameters
        val previewSizes: List<Camera.Size>? = params?.supportedPreviewSizes
        val useDeviceResolution: Boolean
        var deviceAspectRatio = AspectRatio.RATIO_16_TO_9
        val deviceResolution = GpuBenchmarkPrefs.getDeviceResolution()
        useDeviceResolution = deviceResolution.width > 0 && deviceResolution.height > 0
        if (useDeviceResolution) {
            if (!deviceAspectRatio.matches(deviceResolution.width, deviceResolution.height)) {
                deviceAspectRatio = AspectRatio.RATIO_4_TO_3
            }
        }
        val benchmarkFps = GpuBenchmarkPrefs.getFps()
        val benchmarkResolution = GpuBenchmarkPrefs.getResolution()
        Log.debug(TAG, "setupPreviewSize(): benchmark from = " + GpuBenchmarkPrefs.getBenchmarkDataSource())
        benchmarkResult = if (GpuBenchmarkPrefs.getBenchmarkDataSource() == "from_benchmark") {
            val threshold = (benchmarkResolution.width * benchmarkResolution.height).toFloat()
            if (useDeviceResolution) {
                LiveMakeupBenchmark.selectFrameRateByRatioFromSizes(deviceAspectRatio, previewSizes,
                        benchmarkFps, threshold, benchmarkThreshold())
            } else {
                LiveMakeupBenchmark.selectFrameRateFromSizes(previewSizes,
                        benchmarkFps, threshold, benchmarkThreshold())
            }
        } else {
            if (useDeviceResolution) {
                LiveMakeupBenchmark.selectPreviewByRatioFromSizes(deviceAspectRatio, previewSizes,
                    benchmarkResolution.width, benchmarkResolution.height, false)
            } else {
                LiveMakeupBenchmark.selectClosestPreviewFromSizes(previewSizes,
                    benchmarkResolution.width, benchmarkResolution.height, false)
            }
        }

        Log.debug(TAG, "setupPreviewSize(): result width = "
            + benchmarkResult.size.width + ", benchmarkResult.size.height = " + benchmarkResult.size.height)
        // Camera.Size is an inner class of Camera, so the size object can only be built from a
        // camera instance.
        val size: Camera.Size? = camera?.let { it.Size(benchmarkResult.size.width, benchmarkResult.size.height) }

        if (params != null) {
            if (size != null) {
                liveMakeup.makeupCtrl.filter.setFrameSize(size.width, size.height)
                params.setPreviewSize(size.width, size.height)
                params.previewFormat = ImageFormat.NV21
            }
            // The picture size is set only when the camera supports one exactly equal to the
            // preview size; otherwise the current picture size stays.
            for (pictureSize in params.supportedPictureSizes) {
                if (size != null && pictureSize.width == size.width && pictureSize.height == size.height) {
                    params.setPictureSize(size.width, size.height)
                }
            }

            // Prefers auto focus, then continuous-picture; if neither is supported, the focus mode
            // is left unchanged.
            val supportedFocusModes = params.supportedFocusModes
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            }

            camera?.parameters = params
        }
        liveMakeup.makeupCtrl.setPreviewSize(size)

        // Example: a 640x480 selection counts as small whatever its frame rate; any other size
        // counts only when the frame rate is negative.
        isSmallPreview = if (benchmarkResult.size.width == 640 && benchmarkResult.size.height == 480) {
            true
        } else {
            benchmarkResult.frameRate < 0
        }

        return size
    }

    /**
     * startRendering is queued through liveMakeup.queueOnView instead of being called directly on
     * the camera executor.
     */
    private fun startPipeline() {
        val ctrl = this
        liveMakeup.queueOnView(Runnable { ctrl.liveMakeup.makeupCtrl.startRendering() })
    }

    /**
     * Maps the Surface rotation constants to degrees; any other value counts as 0.
     */
    private val displayDegrees: Int
        get() = when (display.rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }

    /**
     * Sends all camera open, stop and preview-start work to the shared CAMERA_EXECUTOR. It holds
     * the controller weakly, so each public call does nothing once the controller has been
     * collected.
     */
    private class CameraWorker internal constructor(cameraCtrl: AiRecommendCameraCtrl) {

        private var cameraRef: Reference<AiRecommendCameraCtrl>
        private val bipaManager: BipaConsentManager
        private val executor: Executor

        init {
            executor = MakeupCameraController.CAMERA_EXECUTOR

            bipaManager = BipaConsentManager()
            cameraRef = WeakReference(cameraCtrl)
        }

        fun scheduleReopen() {
            val cameraCtrl = cameraRef.get() ?: return
            executor.execute { cameraCtrl.reopenCamera() }
        }

        /**
         * Three outcomes. Without a brand id, the camera starts only if the consent manager says
         * no prompt is needed. With a brand id and consent not forced, isBipaOn is read on an io
         * thread, and the camera starts only when it returns false or the read fails. Every other
         * case starts the camera at once.
         */
        fun checkBipaThenStart() {
            val cameraCtrl = cameraRef.get() ?: return
            if (!ConsultationPrefs.hasBrandId() && bipaManager.shouldShow()) {
                return
            }

            if (ConsultationPrefs.hasBrandId() && !ConsultationBipaDataModel.isForceBipa()) {
                val single = Single.fromCallable(Callable { ConsultationBipaDataModel.isBipaOn() })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(io.reactivex.functions.Consumer<Boolean> { b ->
                        Log.debug(TAG, "isBipaOn = $b")
                        if (!b) {
                            onBipaChecked(cameraCtrl)
                        }
                    }, io.reactivex.functions.Consumer<Throwable> { throwable ->
                        Log.errorThrowable(TAG, "bipa checking error", throwable)
                        onBipaChecked(cameraCtrl)
                    })

                // The subscription is handed to the host's disposables only when the activity is
                // an ActivityHost; otherwise it is not tracked.
                if (cameraCtrl.activity is ActivityHost) {
                    val activity = cameraCtrl.activity as ActivityHost
                    activity.addDisposable(single)
                }
            } else {
                onBipaChecked(cameraCtrl)
            }
        }

        /**
         * Disables the buttons on the calling thread before queuing the open; in the isBipaOn
         * path, this is the main thread through observeOn.
         */
        private fun onBipaChecked(cameraCtrl: AiRecommendCameraCtrl) {
            cameraCtrl.setShotAndBackEnabled(false)
            executor.execute { cameraCtrl.openCamera() }
        }

        fun stopAsync() {
            val cameraCtrl = cameraRef.get() ?: return
            executor.execute { cameraCtrl.stopCamera() }
        }

        /**
         * Starts the preview on the camera executor if the controller and its camera still exist.
         * If startPreview throws, the camera is released and set to null. Either way, the makeup
         * controller's preview state is then set to 1.
         */
        fun resumePreview() {
            val ctrl = this
            executor.execute(Runnable {
                val cameraCtrl = ctrl.cameraRef.get()
                if (null == cameraCtrl || null == cameraCtrl.camera) return@Runnable
                try {
                    cameraCtrl.camera?.startPreview()
                } catch (e1: Exception) {
                    try {
                        cameraCtrl.camera?.release()
                    } catch (ignored: Exception) {
                    }

                    cameraCtrl.camera = null
                }

                cameraCtrl.liveMakeup.makeupCtrl.setPreviewState(1)
            })
        }
    }

    /**
     * Reported by requestCapture when the capturing flag is already held or a shot was already
     * taken on this camera.
     */
    class CameraBusyException : RuntimeException("Camera is busy.")

    /**
     * Created on each camera open; turns each NV21 preview buffer into FrameData for the makeup
     * controller. It crops the buffer when the preview's aspect ratio differs from the rendered
     * frame's. It updates the controller and filter only when the resulting size changes, and it
     * reports per-frame latency into timeSubject.
     */
    inner class PreviewCallback(private val previewW: Int, private val previewH: Int) : Camera.PreviewCallback {
        /**
         * Last size sent to the controller. It starts at the raw preview size, so an uncropped
         * first frame triggers no update.
         */
        private var currentW: Int = previewW
        private var currentH: Int = previewH

        /**
         * True only until the first non-null buffer has been handled, which marks that frame as
         * the first frame.
         */
        private var ready = true

        /**
         * Makes scheduleReset post at most one applyPreviewRect until an accepted frame arrives
         * again.
         */
        private var needsRestore = true

        /**
         * Screen height over width, for example 2340/1080≈2.17 in portrait; display must already
         * be set when the callback is built.
         */
        private val displayRatio: Float = computeDisplayRatio()

        /**
         * Example: a 1280x720 preview gives 1.78, and frameRange is then the open interval (1.68,
         * 1.88).
         */
        private val previewRatio: Float = previewW.toFloat() / previewH

        private val expectedRatio = previewRatio
        private val frameRange = Range.open(expectedRatio - 0.1f, expectedRatio + 0.1f)

        private fun computeDisplayRatio(): Float {
            val size = Point()
            display.getSize(size)
            return size.y.toFloat() / size.x
        }

        /**
         * A null buffer is ignored and does not clear the first-frame flag. The timestamp taken on
         * entry lets the frame listener report latency in milliseconds. The finally block clears
         * ready even when the frame is rejected or preparation throws.
         */
        override fun onPreviewFrame(bs: ByteArray?, camera: Camera?) {
            val now = System.currentTimeMillis()
            if (bs == null) {
                return
            }

            try {
                // The renderer's current frame size, which buildFrame compares against the
                // preview's ratio.
                val frameW = cameraView.gpuImage.renderer.frameWidth
                val frameH = cameraView.gpuImage.renderer.frameHeight
                if (!isFrameAccepted(frameRange, frameH, frameW)) {
                    scheduleReset()
                    return
                }
                needsRestore = true
                val data = prepareFrame(bs, camera, frameW, frameH)
                data.frameListener = LiveMakeupCtrl.FrameListener { timeSubject.onNext(System.currentTimeMillis() - now) }
                liveMakeup.makeupCtrl.queueFrame(data)
            } finally {
                ready = false
            }
        }

        /**
         * Builds frame data from |bs|, cropping it to the frame ratio when needed.
         */
        private fun buildFrame(bs: ByteArray, previewW: Int, previewH: Int, frameW: Int, frameH: Int): LiveMakeupCtrl.FrameData {
            // Starts with the whole buffer at the preview size. The rotation is (360 - (sensor
            // orientation + display degrees) % 360) % 360, and for 90 or 270 the frame's width and
            // height are swapped. Example: a sensor at 270 with display 0 gives 90, so a 1080x1920
            // render frame is compared as 1920x1080, whose 0.5625 ratio equals a 1280x720
            // preview's, and no crop is needed. If the camera info cannot be read, the uncropped
            // data is returned.
            val data = LiveMakeupCtrl.FrameData()
            data.data = bs
            data.width = previewW
            data.height = previewH
            data.firstFrame = ready

            val info: Camera.CameraInfo
            try {
                info = CameraIdUtils.getCameraInfo(cameraId)
            } catch (e: Exception) {
                Log.errorThrowable(TAG, "onApplyOnPreview", e)
                return data
            }

            val degrees = displayDegrees
            var result: Int = (info.orientation + degrees) % 360
            result = (360 - result) % 360
            val rotation = toRotation(result)
            var widht: Int
            var height: Int
            if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
                widht = frameH
                height = frameW
            } else {
                widht = frameW
                height = frameH
            }

            val srcRatio = previewH.toFloat() / previewW.toFloat()
            val dstRatio = height.toFloat() / widht.toFloat()
            // The floats are compared exactly, so any difference at all leads to a crop.
            if (srcRatio != dstRatio) {
                val cropRect = MakeupCamBaseCtrl.computeCropRect(previewW, previewH, srcRatio, dstRatio)
                CameraIdUtils.cropNv21(bs, previewW, previewH, cropRect)
                // The same array is kept; only the reported width and height change to the crop
                // rect's.
                data.data = bs
                data.width = cropRect.width()
                data.height = cropRect.height()
            }

            return data
        }

        /**
         * Sends a new preview size to the controller and a new frame size to the filter only when
         * the built frame's size differs from the last one, such as when cropping starts or stops.
         */
        private fun prepareFrame(bs: ByteArray, camera: Camera?, frameW: Int, frameH: Int): LiveMakeupCtrl.FrameData {
            val data = buildFrame(bs, previewW, previewH, frameW, frameH)
            if (data.width != currentW || data.height != currentH) {
                currentW = data.width
                currentH = data.height

                if (camera != null) {
                    liveMakeup.makeupCtrl.setPreviewSize(camera.Size(currentW, currentH))
                }
                liveMakeup.makeupCtrl.filter.setFrameSize(currentW, currentH)
            }
            return data
        }

        /**
         * Posts one re-layout of the preview rect to the main thread; later rejected frames do
         * nothing until an accepted frame sets needsRestore again.
         */
        fun scheduleReset() {
            if (needsRestore) {
                needsRestore = false
                mainHandler.post { applyPreviewRect(previewW, previewH) }
            }
        }

        /**
         * Any value other than 90, 180 or 270, including 0, maps to NORMAL.
         */
        private fun toRotation(result: Int): Rotation {
            return when (result) {
                90 -> Rotation.ROTATION_90
                180 -> Rotation.ROTATION_180
                270 -> Rotation.ROTATION_270
                else -> Rotation.NORMAL
            }
        }
    }

    /**
     * Repeating timer that clears network caches: each run clears the caches and reschedules
     * itself one minute later. pause cancels it and blocks restarts until setPaused(false);
     * processPhoto pauses it during an upload and restarts it when the chain ends.
     */
    private inner class IdleTimer(var enabled: Boolean = true) {
        private var paused: Boolean = false
        private val timeoutMs = TimeUnit.MINUTES.toMillis(1)
        /**
         * Keeps the last posted action so cancelTimeout removes exactly that Runnable; each
         * restart replaces it.
         */
        internal var timeoutAction: Runnable = Runnables.doNothing()

        /**
         * Ignored while paused; otherwise it cancels the pending action before posting a new one,
         * so at most one is queued.
         */
        fun restartTimeout(delayMillis: Long) {
            if (paused) {
                return
            }

            cancelTimeout()

            timeoutAction = Runnable {
                if (enabled) {
                    clearNetworkCaches()
                    restartTimeout(timeoutMs)
                }
            }
            Globals.postDelayed(timeoutAction, delayMillis)
        }

        fun cancelTimeout() {
            Globals.removeCallbacks(timeoutAction)
        }

        fun pause() {
            cancelTimeout()
            paused = true
        }

        /**
         * Only changes the flag. Unlike pause it does not cancel, and unpausing does not
         * reschedule, so callers follow it with restartTimeout, as processPhoto does.
         */
        fun setPaused(paused: Boolean) {
            this.paused = paused
        }
    }
    fun updateCameraId(facingFlag: Int) {
        cameraId = CameraIdUtils.getCameraId(facingFlag)
    }

    /**
     * Thrown when no face crop can be made; processPhoto's error handler checks for this type to
     * send the no-face event.
     */
    class PreProcessedImageException(errorMessage: String) :
        IOException(errorMessage)

    private fun isFrameAccepted(range: Range<Float>, frameH: Int, frameW: Int): Boolean {
        return true
    }

    /**
     * Checks the CAMERA and INTERNET permissions from permissions().
     */
    fun hasCameraPermissions(): Boolean {
        return PermissionRequest.hasPermissions(activity, permissions())
    }

    /**
     * Orientation 1 rotates the shot button by 90 degrees and 3 by 270, anything else by 0; the
     * margins are reset to zero each time.
     */
    private fun setShotRotation(orientation: Int) {

        val rotationRatio: Float
        when (orientation) {
            1
            -> rotationRatio = 90f
            3
            -> rotationRatio = 270f
            else
            -> rotationRatio = 0f
        }
        val params = shotButton.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(0, 0, 0, 0)
        shotButton.layoutParams = params
        shotButton.rotation = rotationRatio
    }

    /**
     * Runs on the makeup executor, called from requestCapture. If the filter has not reported a
     * positive output size, it re-enables the buttons on the main thread and returns a cancelled
     * future. Otherwise it captures and completes the future from the capture callback.
     */
    @WorkerThread
    private fun captureFrame(): ListenableFuture<LiveMakeupResult> {
        if (!outputSizeValid) {
            mainHandler.post { setShotAndBackEnabled(true) }
            return Futures.immediateCancelledFuture()
        }
        val future = SettableFuture.create<LiveMakeupResult>()
        // Keeping the original is required, because the preview dialog and cropResult both read
        // originalResultImage.
        val settings = CaptureSettings.Builder().setKeepOriginal(true).build()

        liveMakeup.makeupCtrl.capture(settings, null, { result -> future.set(result) })
        return future
    }

    /**
     * Does nothing once the activity is gone. Otherwise it crops the first face, or fails with
     * PreProcessedImageException, saves the crop with empty EXIF, uploads the file and deletes it,
     * then queries products for the upload URL. The result either finishes the screen or shows an
     * error dialog; either way, the idle timer restarts and the busy session closes when the chain
     * ends.
     */
    private fun processPhoto(result: LiveMakeupResult?) {
        if (HangupListeners.activityAlive(activity).isAlive()) {
            val selfCtrl = this
            // subscribeOn applies upstream, so cropping, saving, uploading and the product query
            // run on io, while the subscriber and doFinally run after observeOn on the main
            // thread.
            baseSupport.addDisposable(Single.fromCallable(Callable {
                    cropResult(result) ?: throw PreProcessedImageException("No face found.")
                })
                .map { bitmap: Bitmap ->
                    android.util.Pair.create(bitmap, Exporter.ExifData.EMPTY)
                }
                .map(Globals.getInstance().getImageSaver().saveFunction)
                .flatMap(io.reactivex.functions.Function<File, Single<String>> { values ->
                    val cleaner = io.reactivex.functions.Action {
                        // Runs when the upload ends in any way. It notifies the exporter only if
                        // the delete succeeded, and swallows errors so cleanup cannot change the
                        // upload's outcome.
                        try {
                            val info = values.absolutePath
                            if (values.delete()) {
                                Exporter.notifyFileDeleted(info)
                            }
                        } catch (ignored: Throwable) {
                        }
                    }

                    // Pausing here stops cache clears while the upload is in flight.
                    idleTimer.pause()
                    ConsultationModeUnit.uploadLocalFile(values.absolutePath)
                        .doFinally(cleaner)
                })
                .flatMap(io.reactivex.functions.Function<String, Single<Pair<String, ProductResponse>>> { uploadUrl ->
                    Log.debug(TAG, "uploadUrl: $uploadUrl")
                    // An empty URL becomes an error, which reaches the error consumer below.
                    if (TextUtils.isEmpty(uploadUrl)) {
                        throw IOException("GetAIRecommendProducts failed!")
                    }

                    // The flag comes from the launching intent's MAIN_COLOR_EYE_SHADOW boolean
                    // extra and defaults to false.
                    val r = Factory.AiRecommendProductsTask(uploadUrl,
                        activity.intent.getBooleanExtra("MAIN_COLOR_EYE_SHADOW", false))
                    // Pairs the URL with the response so the subscriber can put the URL into
                    // ProductsInfo.
                    r.execute().flatMap(io.reactivex.functions.Function<ProductResponse, Single<Pair<String, ProductResponse>>> { response ->
                        Single.fromCallable(Callable { Pair(uploadUrl, response) })
                    })
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(io.reactivex.functions.Action {
                    selfCtrl.idleTimer.setPaused(false)
                    selfCtrl.idleTimer.restartTimeout(0L)
                    selfCtrl.busySession?.close()
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                        io.reactivex.functions.Consumer<Pair<String, ProductResponse>> { photoUrlAndResponse ->
                            val photoURL = photoUrlAndResponse.first
                            val response = photoUrlAndResponse.second
                            Log.debug(TAG, "photoUrl: $photoURL")
                            Log.debug(TAG, "response: $response")
                            Log.debug(TAG, "response errorCode: " + response.errorCode)
                            Log.debug(TAG, "response errorType: " + response.errorType)
                            Log.debug(TAG, "response sessionId: " + response.sessionId)

                            // With products, the screen finishes with the JSON result. Without
                            // them, the session timer stops and a dialog shows the face-incorrect
                            // message when the server reported INVALIDFACE, otherwise the
                            // no-products message. The response's event is sent in both cases.
                            if (hasProducts(response)) {
                                val productsinfo = ProductsInfo(photoURL = listOf(photoURL), products = response.products, misc = response.misc)

                                Log.debug(TAG, "has products countlyEvent: " + response.countlyEvent)
                                finishWithResult(AiRecommendResult(productsInfo = productsinfo, sessionId = response.sessionId))

                            } else {
                                Log.debug(TAG, "no products countlyEvent: " + response.countlyEvent)

                                ConsultationModeUnit.SessionTimer.stop()
                                showErrorDialog(if (isInvalidFaceError(response)) R.string.ai_recommend_face_incorrect_message else R.string.ai_recommend_no_products_message)
                            }

                            sendEvent(response.countlyEvent)
                        }, io.reactivex.functions.Consumer<Throwable> { e ->
                    Log.debugThrowable(TAG, "error: ", e)
                    // Any failure stops the session timer; the dialog shows the face-incorrect
                    // message when the network is available and the network message when it is
                    // not. Only a failed face crop sends the no-face event.
                    ConsultationModeUnit.SessionTimer.stop()
                    if (e is PreProcessedImageException) {
                        sendNoFaceEvent()
                    }

                    showErrorDialog(if (YMKNetworkAPI.isNetworkAvailable()) R.string.ai_recommend_face_incorrect_message else R.string.network_not_available)
                }))
        }
    }

    /**
     * A null response counts as having no products; otherwise the list is checked with
     * CollectionUtils.isEmpty.
     */
    private fun hasProducts(response: ProductResponse?): Boolean {
        return response != null && !CollectionUtils.isEmpty(response.products)
    }

    private fun isInvalidFaceError(response: ProductResponse?): Boolean {
        Log.debug(TAG, "isInvalidFaceError response status: " + response?.responseStatus)
        // Only the INVALIDFACE status counts as an invalid face.
        return response != null && response.responseStatus == YMKNetworkAPI.ResponseStatus.INVALIDFACE
    }

    private fun sendNoFaceEvent() {
        val attributes = mapOf(
            "event_name" to "YMK_AI_Transfer_Result",
            "operation" to "analyze_failed",
            "analyzing_time" to "",
            "fail_reason" to "no_face",
            "upload_option" to "take_photo",
            "ver" to "1")
        GenericEvent.Builder(attributes.toMutableMap()).send()
    }

    /**
     * Only the first event in the list is sent; an empty list sends nothing.
     */
    private fun sendEvent(countlyEvent: ProductResponse.CountlyEvent) {
        val events = countlyEvent.events
        if (!CollectionUtils.isEmpty(events)) {
            val event = events[0]
            Log.debug(TAG, "sendEvent")
            GenericEvent.Builder(event.toMutableMap()).send()
        }
    }

    /**
     * Any dismissal, by OK or otherwise, clears the capturing flag, reopens the camera and
     * restores the capture UI, just as the preview-cancel path does.
     */
    private fun showErrorDialog(@StringRes messageRes: Int) {
        if (HangupListeners.activityAlive(activity).isAlive()) {
            val dialog = AlertDialog.StyledBuilder(activity)
                .setNoTitle()
                .setPositiveButtonRes(R.string.dialog_Ok, null as DialogInterface.OnClickListener?)
                .setMessageRes(messageRes)
                .create()
            dialog.setOnDismissListener { _ ->
                LiveMakeupCtrl.setCapturing(false)
                worker.scheduleReopen()
                restoreCaptureUi()
            }
            dialog.show()
        }
    }

    /**
     * Puts the JSON under AI_RECOMMEND_CAM_RESULT with RESULT_OK, then exits without stopping the
     * session timer.
     */
    private fun finishWithResult(aiRecommendResult: AiRecommendResult) {
        if (HangupListeners.activityAlive(activity).isAlive()) {
            val data = Intent().putExtra("AI_RECOMMEND_CAM_RESULT", aiRecommendResult.toJson())
            activity.setResult(Activity.RESULT_OK, data)

            exit(false)
        }
    }
    /**
     * Written by the filter wrapper from setupFilter and read by captureFrame on the makeup
     * executor.
     */
    @Volatile private var outputSizeValid: Boolean = false

    /**
     * Runs the cache clear on io and only logs errors; the subscription is handed to the host for
     * disposal.
     */
    private fun clearNetworkCaches() {
        baseSupport.addDisposable(Factory.ClearCacheTask().execute().subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), ErrorConsumers.LOG))
    }

    private fun applyCameraAreaPadding(
        cameraArea: View, padding: Rect) {
        cameraArea.setPadding(0, 0, 0, 0)
    }

    /**
     * Posted to the main thread and dropped if the activity is no longer alive by then; the
     * dialog's OK button clears the capturing flag, reopens the camera and restores the UI.
     */
    private fun showCameraTimeout() {
        mainHandler.post(HangupListeners.filterRunnable(HangupListeners.activityAlive(activity), Runnable {
            AlertDialog.StyledBuilder(activity)
                .setNoTitle()
                .setPositiveButtonRes(R.string.dialog_Ok, DialogInterface.OnClickListener { _, _ ->
                    LiveMakeupCtrl.setCapturing(false)
                    worker.scheduleReopen()
                    restoreCaptureUi()
                })
                .setMessageRes(R.string.camera_take_picture_time_out)
                .show()
        }))
    }
}
