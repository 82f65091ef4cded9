/*
 * Drives a shade-finder camera screen. It opens a legacy android.hardware.Camera on a camera
 * executor, then feeds each preview frame, rotated and cropped to the renderer's aspect ratio,
 * into the live makeup controller. The preview stays transparent until the first frame has been
 * drawn. Analysis results are rebuilt on a thread-pool worker and posted to the main thread, where
 * they become warning text and quality hints until a valid shade arrives; that shade starts one
 * shade-matching request, and when it ends the live camera is launched. Lifecycle and
 * SurfaceHolder callbacks share the resumed, active and previewSurfaceReady flags, and a camera is
 * opened only when all three are set. Opening, stopping and facing changes go through
 * CameraScheduler and lock on this controller, and initialize must run before onResume because the
 * views and the display are lateinit.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.hardware.Camera
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Display
import android.view.SurfaceHolder
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.GpuBenchmarkActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.ShadeFinderEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ShadeFinderUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.torletro.clgpuimage.FilterGroup
import com.torletro.clgpuimage.FrameRenderer
import com.torletro.clgpuimage.GPUImage
import com.torletro.clgpuimage.Rotation
import com.torletro.youcammakeup.jniproxy.ShadeFinderMode
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.google.common.collect.Range
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.FocusAreaView
import com.pf.makeupcam.camera.GPUImageCameraView
import com.pf.makeupcam.camera.MakeupCameraController as LiveCameraController
import com.pf.makeupcam.camera.LiveMakeupCtrl
import com.pf.makeupcam.camera.ShadeAnalysisData
import com.pf.makeupcam.camera.ShadeFinderQualityCheck
import com.pf.makeupcam.camera.SkinCare
import com.pf.makeupcam.camera.SkinToneReport
import com.pf.makeupcam.utility.AspectRatio
import com.pf.makeupcam.utility.CameraIdUtils as CameraUtils
import com.pf.makeupcam.utility.LiveMakeupBenchmark
import com.pf.ymk.model.BeautyMode
import com.torletro.clgpuimage.CLMakeupLiveFilter
import analytics2.SessionStartEvent
import app.editflow.Session
import app.editflow.CloudBenchmark
import w.ToastPadding
import consent.BipaConsentManager
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.PublishSubject
import app.share.CameraFeatureFlags
import app.response.UrlResponse
import permissions.PermissionRequest
import rx.ErrorConsumers
import intents.ActivityLauncher
import app.ids.ActivityHost
import android.os.AsyncTask
import app.threading.ThreadChecks
import tracking.SessionIds
import app.content.ToastUtils
import app.util.BitmapUtils
import app.util.ViewThrottler
import app.util.ResourceUtils
import app.util.ViewSet
import java.io.File
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import proguard.annotation.Keep
import proguard.annotation.KeepPublicClassMembers

/**
 * Shade Finder camera controller.
 * Handles camera preview, face detection, skin tone analysis and shade matching display.
 */
class ShadeFinderCameraCtrl(
    val activity: FragmentActivity,
    private val baseSupport: ActivityHost,
    private val rootView: View,
    private val cameraGLSurfaceView: GPUImageCameraView,
    private val cameraCtrlListener: CameraCtrlListener
) : SurfaceHolder.Callback {

    private var paused = false
    /**
     * Set in onResume and cleared in onPause. openCamera and surfaceCreated both require it, so an
     * open that was queued before a pause creates no camera.
     */
    private val resumed = AtomicBoolean(false)
    /**
     * True once the GL surface exists. It is set by surfaceCreated (only while resumed and active)
     * or by onResume when the holder's surface is already valid, and cleared in surfaceDestroyed
     * and onPause.
     */
    private val previewSurfaceReady = AtomicBoolean(false)
    /**
     * Set and cleared together with resumed. openCamera needs it, resumed and previewSurfaceReady
     * all true before it creates a camera.
     */
    val active = AtomicBoolean(false)
    /**
     * Read from the SHADE_FINDER_IS_DEBUG intent extra in init. When true, the first valid shade
     * uploads its frame before the match request, and face-detection timing checks frameUploaded
     * instead of resultRequested.
     */
    val debugMode = AtomicBoolean(false)

    // view references
    lateinit var cameraArea: View
    lateinit var focusAreaView: FocusAreaView
    lateinit var cameraBackButton: View
    lateinit var facingButton: View
    lateinit var faceCenterWarningText: TextView
    private lateinit var faceCenterRegion: View

    // Camera
    @get:JvmName("liveControllerField")
    val liveController: LiveCameraController
    /**
     * Default display set by initialize. Its rotation drives both the camera display orientation
     * and the rotation of each frame, so frames must not arrive before initialize has run.
     */
    private lateinit var display: Display
    /**
     * Written by setupPreviewSize on every open. Its size is also given to PreviewFrameCallback,
     * so it has to be set before that callback is created.
     */
    lateinit var benchmarkResult: LiveMakeupBenchmark.PreviewConfig
    /**
     * The open camera, or null. openCamera and stopCamera write it under the controller lock;
     * CameraScheduler clears it when starting the preview fails.
     */
    private var camera: Camera? = null
    /**
     * Chooses the facing passed to setFacing. switchCameraFacing toggles it, and each open then
     * overwrites it from the facing of the camera that was actually opened.
     */
    private var isBackFacing = false
    private var isLowQualityPreview = false
    private var lowResolutionPreview: FilterGroup? = null
    /**
     * Throttles the two button click listeners; a new ViewThrottler is used when the host supplies
     * none.
     */
    private val throttle: ViewThrottler
    /**
     * Holds only a weak reference back to this controller, so queued requests do nothing once the
     * controller is gone.
     */
    private val cameraScheduler = CameraScheduler(this)
    /**
     * Both preference flags are read once at construction and applied in configureLiveFilter, so a
     * later preference change only affects a new controller.
     */
    private val faceDetectEnabled = PreferenceHelper.isCameraSettingFilter()
    private val frameSkipEnabled = PreferenceHelper.isCameraSettingFaceMetering()

    // state
    private val frameUploaded = AtomicBoolean(false)
    /**
     * Set when the shade-matching request is started and never cleared, so this controller makes
     * at most one request.
     */
    private val resultRequested = AtomicBoolean(false)
    /**
     * Set by a valid report and cleared on each successful camera open. While it is set, invalid
     * reports no longer change the warning text or the hints.
     */
    val shadeDetected = AtomicBoolean(false)
    private var lastAnalysis: ShadeAnalysisData? = null
    /**
     * Emits once, when the GL view finishes the layout requested by bindCameraAreaLayout. A
     * PublishSubject does not replay, so the first-frame subscription must exist before that
     * layout happens.
     */
    private val cameraLayoutSubject: PublishSubject<Any> = PublishSubject.create()
    /**
     * Receives the arrival-to-draw time of every drawn frame. Only the first value after
     * subscribeFirstFrame is used.
     */
    private val frameLatencies: PublishSubject<Long> = PublishSubject.create()
    /**
     * Starts out disposed, so onPause can dispose it even before any first-frame subscription
     * exists.
     */
    private var subscription: io.reactivex.disposables.Disposable = Disposables.disposed()
    /**
     * Created in findViews. Updated from each invalid analysis report, and reset to UNKNOWN on
     * every resume.
     */
    private lateinit var hintFrontalFaceViews: HintViews
    private lateinit var hintFaceInViews: HintViews
    private lateinit var hintLightingViews: HintViews
    /**
     * Main-looper handler used only to post runnables; its callback returns false for plain
     * messages.
     */
    private val mainHandler = Handler(Looper.getMainLooper(), MessageHandler())
    /**
     * Closed when the first frame is shown, and again in onDestroy.
     */
    private val resourceScope = Session.SessionHolder()

    /**
     * Legacy camera id chosen by setFacing. buildFrameData and applyDisplayOrientation read it.
     */
    private var cameraId = 0

    // Set from the GL thread once the filter knows its output size.
    @Volatile
    var hasOutputSize: Boolean = false

    /**
     * Notified through exitCamera on a back press, on the back button, and when opening or
     * starting the camera fails.
     */
    interface CameraCtrlListener {
        fun onExit()
    }

    /**
     * Builds the live controller and enables shade finding with the SKIN_TONER effect. The scale
     * type set on the GPU image here is later replaced with CENTER_CROP_CAMERA_YUV_BUFFER by
     * initialize.
     */
    init {
        throttle = baseSupport.getThrottler() ?: ViewThrottler()
        liveController = LiveCameraController(cameraGLSurfaceView, CLMakeupLiveFilter(), GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER, activity.supportFragmentManager)
        cameraGLSurfaceView.getGPUImage().setScaleType(GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER)
        liveController.getLiveMakeupCtrl().setShadeFinderEnabled(true)
        liveController.applyEffect(liveController.getApplyEffectCtrl().newConfiguration(BeautyMode.SKIN_TONER).build())
        ConsultationModeUnit.setCameraMode(ConsultationModeUnit.CameraMode.SHADE_FINDER)

        // Check if debug mode is enabled
        activity.intent?.let { intent ->
            debugMode.set(intent.getBooleanExtra("SHADE_FINDER_IS_DEBUG", false))
        }
    }

    // --- Public data / structures ---

    @FunctionalInterface
    @Keep
    @KeepPublicClassMembers
    interface ShadeAnalysisCallback {
        /**
         * Called on a thread-pool worker by analyzeOnWorker. The implementation installed in
         * initialize only posts the data to the main thread.
         */
        fun onAnalyze(
            report: ShadeAnalysisData,
            shadeFinderQualityCheck: ShadeFinderQualityCheck,
            frame: LiveMakeupCtrl.FrameData
        )
    }

    /**
     * Makes the face region visible again and releases the live controller's session, then
     * destroys the live controller and closes the resource scope.
     */
    fun onDestroy() {
        Log.debug(TAG, "Destroy")
        releaseSession()
        liveController.getLiveMakeupCtrl().onDestroy()
        resourceScope.close()
    }

    /**
     * The camera stop is only queued on the executor here. The flags are cleared on the calling
     * thread, and the live controller's pending frames are dropped before it is paused.
     */
    fun onPause() {
        Log.debug(TAG, "Pause")
        liveController.getLiveMakeupCtrl().setSkinCareListener(null)
        cameraScheduler.requestStop()
        // mark paused so openCamera won't run late
        resumed.set(false)
        active.set(false)
        previewSurfaceReady.set(false)
        setPreviewAlpha(false)
        liveController.getLiveMakeupCtrl().clearFrames()
        liveController.getLiveMakeupCtrl().onPause()
        // Ends the first-frame subscription; CameraSetupTask creates a new one after the next
        // open.
        subscription.dispose()
        paused = true
    }

    /**
     * Resets buttons and hints, then either requests an open or waits for the surface. Views must
     * already be bound by initialize because facingButton and faceCenterWarningText are used here.
     */
    fun onResume() {
        Log.info(TAG, "Resume")
        paused = false
        LiveMakeupCtrl.setFocusMoving(false)
        // hide navigation buttons when activity is not ready
        animateNavigationButtons(false)
        resumed.set(true)
        active.set(true)
        // reset buttons and hints to default status
        resetViews()

        // hide facing button if device only has one camera
        if (Camera.getNumberOfCameras() == 1) {
            facingButton.visibility = View.INVISIBLE
        }

        // show face center warning
        setWarningTextVisible(true)
        faceCenterWarningText.text = Globals.getAppContext().getString(R.string.skin_care_keep_your_face_inside_the_circle)
        liveController.getLiveMakeupCtrl().onResume()
        // If the surface already exists, surfaceCreated will not fire again, so the open is
        // requested here. Otherwise surfaceCreated requests it, and by then resumed and active are
        // already set.
        if (cameraGLSurfaceView.getHolder().surface.isValid) {
            previewSurfaceReady.set(true)
        }
        if (previewSurfaceReady.get()) {
            cameraScheduler.requestOpen()
        } else {
            // Keeps the preview transparent and cycles the view's visibility while no valid
            // surface exists.
            setPreviewAlpha(false)
            cameraGLSurfaceView.visibility = View.INVISIBLE
            cameraGLSurfaceView.visibility = View.VISIBLE
        }
    }

    /**
     * Starts the consultation camera session and the face-detection subscription, and loads the
     * focus-area bitmaps that onStop recycles.
     */
    fun onStart() {
        Log.debug(TAG, "Start")
        startFaceDetection()
        focusAreaView.loadBitmaps()
    }

    fun onStop() {
        Log.debug(TAG, "Stop")
        focusAreaView.recycleBitmaps()
    }

    /**
     * Always consumes the back press and leaves the exit to the listener.
     */
    fun onBackPressed(): Boolean {
        exitCamera()
        return true
    }

    // --- SurfaceHolder.Callback ---
    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.debug(TAG, "surfaceCreated")
        // A surface created before onResume does not open the camera; in that case onResume checks
        // the surface itself.
        if (resumed.get() && active.get()) {
            previewSurfaceReady.set(true)
            // scheduler owns camera creation
            cameraScheduler.requestOpen()
        }
    }

    /**
     * Queues the camera stop because the preview can no longer draw into this surface.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.debug(TAG, "surfaceDestroyed")
        previewSurfaceReady.set(false)
        cameraScheduler.requestStop()
        setPreviewAlpha(false)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        Log.debug(TAG, "surfaceChanged")
    }

    /**
     * Returning false leaves every message to the Handler's own handleMessage; the controller only
     * posts runnables to this handler.
     */
    private inner class MessageHandler : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            return false
        }
    }

    /**
     * Pairs a panel view with a value text view. The panel's enabled, selected and activated
     * states encode the quality level, and update does nothing if either view is missing.
     */
    private inner class HintViews(panelViewId: Int, valueViewId: Int) {
        private var panelView: View? = findView(panelViewId)
        private var valueView: TextView? = findView(valueViewId)

        fun update(status: ShadeFinderQualityCheck.Quality) {
            val panelView = this.panelView
            val valueView = this.valueView
            if (panelView == null || valueView == null) {
                return
            }
            panelView.isEnabled = true
            // UNKNOWN disables the panel and clears the text. NOT_GOOD is neither selected nor
            // activated, OK is activated only, and GOOD is both selected and activated.
            when (status) {
                ShadeFinderQualityCheck.Quality.UNKNOWN -> {
                    panelView.isEnabled = false
                    valueView.text = ""
                }
                ShadeFinderQualityCheck.Quality.NOT_GOOD -> {
                    panelView.isSelected = false
                    panelView.isActivated = false
                    valueView.setText(R.string.skin_care_detect_result_not_good)
                }
                ShadeFinderQualityCheck.Quality.OK -> {
                    panelView.isSelected = false
                    panelView.isActivated = true
                    valueView.setText(R.string.skin_care_detect_result_ok)
                }
                ShadeFinderQualityCheck.Quality.GOOD -> {
                    panelView.isSelected = true
                    panelView.isActivated = true
                    valueView.setText(R.string.skin_care_detect_result_good)
                }
            }
        }
    }

    /**
     * Created on each open with the benchmark preview size. For each preview frame it builds
     * rotated and cropped frame data, attaches a latency listener and hands the frame to the live
     * controller.
     */
    private inner class PreviewFrameCallback(
        private val previewWidth: Int,
        private val previewHeight: Int
    ) : Camera.PreviewCallback {
        /**
         * Stays true until the first non-null frame has been handled and is copied into
         * FrameData.firstFrame, so only that first frame is flagged.
         */
        private var mirrorFrame = true
        private var busy = true
        private val previewRatio = previewWidth.toFloat() / previewHeight.toFloat()
        private val targetRatio = previewRatio
        private val ratioRange: Range<Float> = Range.open(targetRatio - 0.1f, targetRatio + 0.1f)
        /**
         * Last frame size reported to the live controller. It starts at the camera preview size,
         * so an uncropped frame causes no update.
         */
        private var lastWidth = previewWidth
        private var lastHeight = previewHeight

        /**
         * A null buffer returns before the try block, so mirrorFrame stays true for the next
         * frame. receivedTime is taken before cropping, so the reported latency includes the crop.
         */
        override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
            val receivedTime = System.currentTimeMillis()
            if (data == null) {
                return
            }
            try {
                // The renderer's current output size decides whether and how the frame is cropped.
                val outputWidth = getGpuImageView().getGPUImage().getRenderer().getOutputWidth()
                val outputHeight = getGpuImageView().getGPUImage().getRenderer().getOutputHeight()
                busy = true
                val frame = processFrame(data, camera, outputWidth, outputHeight)
                // The listener reports to frameLatencies when this frame is drawn, and that report
                // is what releases the first-frame subscription.
                frame.onProcessed = FrameLatencyListener(receivedTime, this@ShadeFinderCameraCtrl)
                liveController.getLiveMakeupCtrl().processFrame(frame)
            } finally {
                mirrorFrame = false
            }
        }

        /**
         * Pushes a size change to the live controller only when the frame size differs from the
         * last one. For example, if cropping turns a 1280x720 frame into a narrower one, the
         * preview size and filter frame size are set once; later frames of the same size return
         * early.
         */
        private fun processFrame(data: ByteArray, camera: Camera?, outputWidth: Int, outputHeight: Int): LiveMakeupCtrl.FrameData {
            val frame = buildFrameData(data, previewWidth, previewHeight, outputWidth, outputHeight)
            // track camera frame resolution changes (rotation, crop, etc.)
            val frameWidth = frame.width
            if (frameWidth == lastWidth && frame.height == lastHeight) {
                return frame
            }
            lastWidth = frameWidth
            lastHeight = frame.height
            camera?.let {
                // it.Size builds a Camera.Size for the new dimensions. Without a camera this step
                // is skipped, but the filter frame size is still updated.
                liveController.getLiveMakeupCtrl().setPreviewSize(it.Size(lastWidth, lastHeight))
            }
            liveController.getLiveMakeupCtrl().getFilter().setFrameSize(lastWidth, lastHeight)
            return frame
        }

        /**
         * Latency is wall-clock milliseconds from frame arrival to drawing; skipped frames emit
         * nothing.
         */
        private inner class FrameLatencyListener(
            private val receivedTime: Long,
            private val cameraCtrl: ShadeFinderCameraCtrl
        ) : FrameRenderer.FrameCallback<FrameRenderer.Frame> {
            override fun onFrameDrawn(frame: FrameRenderer.Frame) {
                cameraCtrl.frameLatencies.onNext(System.currentTimeMillis() - receivedTime)
            }

            override fun onFrameSkipped(frame: FrameRenderer.Frame) {
                // nothing to do
            }
        }

        /**
         * The last two parameters receive the renderer output size from processFrame. The frame
         * starts as the full camera buffer, and if the camera info cannot be read that uncropped
         * frame is returned.
         */
        private fun buildFrameData(data: ByteArray, inputWidth: Int, inputHeight: Int, previewWidth: Int, previewHeight: Int): LiveMakeupCtrl.FrameData {
            val result = LiveMakeupCtrl.FrameData()
            result.data = data
            result.width = inputWidth
            result.height = inputHeight
            result.firstFrame = mirrorFrame
            val camInfo: Camera.CameraInfo = try {
                CameraUtils.getCameraInfo(getCameraId())
            } catch (e: Exception) {
                Log.errorThrowable(TAG, "onApplyOnPreview", e)
                return result
            }
            val degrees = rotationToDegrees(display.rotation)
            // The rotation depends on facing. A back camera with orientation 90 on a display
            // rotated 90 degrees gives (90 - 90 + 360) % 360 = 0, which is NORMAL. A front camera
            // with orientation 270 and display rotation 0 gives (360 - 270) % 360 = 90, which is
            // ROTATION_90. Adding 360 before the modulo keeps the back-camera value non-negative.
            val rotation = toRotation(
                if (isBackFacing) {
                    (camInfo.orientation - degrees + 360) % 360
                } else {
                    (360 - (camInfo.orientation + degrees) % 360) % 360
                }
            )
            // At 90 or 270 degrees the output width and height are used as they are; otherwise
            // they are swapped. The output ratio is then compared with the input's height over
            // width.
            val rotateOutputSize = rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90
            val rotatedWidth = if (rotateOutputSize) previewWidth else previewHeight
            val rotatedHeight = if (rotateOutputSize) previewHeight else previewWidth
            val previewRatio = inputHeight.toFloat() / inputWidth.toFloat()
            val outputRatio = rotatedWidth.toFloat() / rotatedHeight
            // With 1280x720 input and a 1080x1920 output at 90 degrees, both ratios are 0.5625 and
            // nothing is cropped. A 1080x2340 output gives about 0.4615, so the buffer goes
            // through cropYuv and the frame takes its size from the crop rect.
            if (previewRatio != outputRatio) {
                val cropRect = MakeupCamBaseCtrl.computeCropRect(inputWidth, inputHeight, previewRatio, outputRatio)
                CameraUtils.cropYuv(data, inputWidth, inputHeight, cropRect)
                result.data = data
                result.width = cropRect.width()
                result.height = cropRect.height()
            }
            return result
        }

        /**
         * Any value other than 90, 180 or 270 maps to NORMAL.
         */
        private fun toRotation(degrees: Int): Rotation {
            return when (degrees) {
                90 -> Rotation.ROTATION_90
                180 -> Rotation.ROTATION_180
                270 -> Rotation.ROTATION_270
                else -> Rotation.NORMAL
            }
        }

        /**
         * Converts the display rotation constants 1, 2 and 3 to 90, 180 and 270 degrees; any other
         * value becomes 0.
         */
        private fun rotationToDegrees(rotation: Int): Int {
            return when (rotation) {
                1 -> 90
                2 -> 180
                3 -> 270
                else -> 0
            }
        }
    }

    /**
     * Posted to the main thread by openCamera once the camera is attached. The layout listener and
     * the first-frame subscription are set up before the preview start is queued, so neither the
     * layout event nor the first drawn frame can be emitted before the subscription exists. An
     * exception is logged and leaves the preview start unqueued.
     */
    private inner class CameraSetupTask : Runnable {
        override fun run() {
            try {
                bindCameraAreaLayout()
                animateNavigationButtons(true)
                subscribeFirstFrame()
                blinkPreview()
                cameraScheduler.requestStartPreview()
            } catch (e: Exception) {
                Log.errorThrowable(TAG, "setupCameraParameters error: ", e)
            }
        }

        /**
         * Leaves the preview transparent; subscribeFirstFrame makes it opaque once a frame has
         * been drawn.
         */
        private fun blinkPreview() {
            setPreviewAlpha(true)
            setPreviewAlpha(false)
        }

        /**
         * Called only after the first drawn frame, from subscribeFirstFrame; it enables shade
         * analysis with the SHADE_FINDER_WITHOUT_CALIBRATION_V4 mode.
         */
        private fun applyShadeFinderSettings() {
            liveController.getLiveMakeupCtrl().setDetectionFlags(false, false, false, true)
            liveController.getLiveMakeupCtrl().setShadeFinderMode(ShadeFinderMode.SHADE_FINDER_WITHOUT_CALIBRATION_V4)
            liveController.getLiveMakeupCtrl().setShadeAnalysisEnabled(true)
        }

        // Show the preview after the first rendered frame once the view is laid out (or 5 s passed).
        private fun subscribeFirstFrame() {
            // Waits for at least one drawn-frame latency plus either the layout event or the
            // 5-second timer. take(1) then delivers one value, which posts
            // applyShadeFinderSettings to the main handler, and completes; completion shows the
            // preview and closes the resource scope. Errors go to an empty consumer.
            subscription = io.reactivex.Observable.combineLatest(frameLatencies, awaitCameraLayout(), io.reactivex.functions.BiFunction<Any, Any, Any> { latency, _ -> latency })
                .take(1L)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(io.reactivex.functions.Action {
                    setPreviewAlpha(true)
                    getResourceScope().close()
                })
                .subscribe(io.reactivex.functions.Consumer<Any> { mainHandler.post { applyShadeFinderSettings() } }, io.reactivex.internal.functions.Functions.emptyConsumer())
        }

        /**
         * ambArray follows whichever source emits first, so a layout that never arrives delays the
         * preview by at most 5 seconds.
         */
        private fun awaitCameraLayout(): io.reactivex.ObservableSource<Any> {
            return io.reactivex.Observable.ambArray(io.reactivex.Observable.timer(5L, TimeUnit.SECONDS), cameraLayoutSubject)
        }
    }

    /**
     * Carries one analysis result to updateUi on the main handler.
     */
    private class AnalysisUpdateTask(
        private val cameraCtrl: ShadeFinderCameraCtrl,
        private val report: ShadeAnalysisData,
        private val check: ShadeFinderQualityCheck,
        private val frame: LiveMakeupCtrl.FrameData
    ) : Runnable {
        override fun run() {
            cameraCtrl.updateUi(report, check, frame)
        }
    }

    /**
     * Registered only for the back camera in continuous-picture mode. It forwards focus movement
     * to the shared LiveMakeupCtrl flag.
     */
    private class FocusMoveListener : Camera.AutoFocusMoveCallback {
        override fun onAutoFocusMoving(start: Boolean, camera: Camera?) {
            Log.debug("onAutoFocusMoving", start.toString())
            LiveMakeupCtrl.setFocusMoving(start)
        }
    }

    fun getGpuImageView(): GPUImageCameraView = this.cameraGLSurfaceView
    fun getCameraId(): Int = cameraId
    fun exitCamera() = cameraCtrlListener.onExit()
    fun getBenchmarkThreshold(): Float = 15.0f
    /**
     * Checks the CAMERA and INTERNET permissions listed in requiredPermissions.
     */
    fun hasCameraPermissions(): Boolean = PermissionRequest.hasPermissions(activity, requiredPermissions)

    /**
     * Queues an open. If a camera is already open, this only shows the navigation buttons again;
     * nothing is queued while guard.shouldShow returns true.
     */
    fun restartPreview() = cameraScheduler.requestOpen()

    /**
     * Changes only alpha, leaving the view's visibility as it is.
     */
    private fun setPreviewAlpha(visible: Boolean) {
        cameraGLSurfaceView.setAlpha(if (visible) 1.0f else 0.0f)
    }

    private fun setNavigationButtonsVisible(visible: Boolean) {
        val v = if (visible) View.VISIBLE else View.INVISIBLE
        cameraBackButton.visibility = v
        facingButton.visibility = v
    }

    private fun setWarningTextVisible(visible: Boolean) {
        faceCenterWarningText.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * When hiding, both buttons are made unclickable before the ViewSet hides them; when showing,
     * only show is called.
     */
    private fun animateNavigationButtons(show: Boolean) {
        val group = ViewSet.ofViews(cameraBackButton, facingButton)
        if (!show) {
            group.setClickable(false)
        }
        group.show(show)
    }

    private fun resetUiState() {
        hintFrontalFaceViews.update(ShadeFinderQualityCheck.Quality.UNKNOWN)
        hintFaceInViews.update(ShadeFinderQualityCheck.Quality.UNKNOWN)
        hintLightingViews.update(ShadeFinderQualityCheck.Quality.UNKNOWN)
    }

    /**
     * Hides the buttons through the ViewSet, sets both to VISIBLE, and resets all three hints to
     * UNKNOWN.
     */
    private fun resetViews() {
        animateNavigationButtons(false)
        setNavigationButtonsVisible(true)
        resetUiState()
    }

    /**
     * Used from onDestroy, before the live controller itself is destroyed.
     */
    private fun releaseSession() {
        setFaceRegionVisible(true)
        liveController.getLiveMakeupCtrl().release()
    }

    private fun setFaceRegionVisible(visible: Boolean) {
        faceCenterRegion.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * facing is a Camera.CameraInfo facing constant; openCamera passes 0 for back and 1 for front.
     */
    private fun setFacing(facing: Int) {
        cameraId = CameraUtils.getCameraId(facing)
    }

    /**
     * Runs on the camera executor. The camera is stopped and frames are cleared on this thread,
     * and the flip and reopen are then handed to the main thread. The alpha reset is posted to the
     * UI thread separately.
     */
    @WorkerThread
    private fun changeCameraFacing() {
        ThreadChecks.assertWorkerThread()
        Log.debug(TAG, "changeCameraFacing")
        // restore to default state
        activity.runOnUiThread { setPreviewAlpha(false) }
        stopCamera()
        liveController.getLiveMakeupCtrl()?.clearFrames()
        Globals.runOnMainThread {
            switchCameraFacing()
        }
    }

    /**
     * Must be followed by an open, because openCamera picks the camera from isBackFacing.
     */
    private fun switchCameraFacing() {
        isBackFacing = !isBackFacing
        cameraScheduler.requestOpen()
    }

    /**
     * Locks on this controller like openCamera and does nothing when no camera is open, so
     * repeated stop requests have no effect. Rendering stops before the preview does, and the live
     * controller detaches before release, so it no longer refers to the camera when release runs.
     * Errors from stopPreview or release are logged, and the field is still cleared.
     */
    fun stopCamera() {
        synchronized(this) {
            if (camera == null) {
                return
            }
            Log.info(TAG, "stopCamera")
            cameraGLSurfaceView.setRenderFrameRateListener(null)
            liveController.getLiveMakeupCtrl().stopRender()
            try {
                camera?.stopPreview()
            } catch (e: Exception) {
                Log.errorThrowable(TAG, "stopCamera", e)
            }
            liveController.getLiveMakeupCtrl().detachCamera()
            try {
                camera?.release()
            } catch (e: Exception) {
                Log.errorThrowable(TAG, "stopCamera", e)
            }
            camera = null
        }
    }

    /**
     * openCamera runs on a worker, but the setup touches views and layout, so it is posted to the
     * main thread.
     */
    private fun scheduleCameraSetup() {
        mainHandler.post(CameraSetupTask())
    }

    /**
     * Chooses the preview size from stored benchmark preferences, applies it as NV21, and returns
     * it; the result is null without a camera. The ratio starts at 16:9 and switches to 4:3 when a
     * stored device resolution does not match 16:9. With the data source "from_benchmark", the
     * size is picked by frame rate under a pixel cap; otherwise the size closest to the stored
     * resolution is picked. Each path is limited to the ratio only when a device resolution was
     * stored.
     */
    private fun setupPreviewSize(): Camera.Size? {
        var size: Camera.Size? = null
        val params = camera?.parameters
        val outputSupportSizes = params?.supportedPreviewSizes
        var ratio = AspectRatio.RATIO_16_TO_9
        var eisResAvailable = false

        val eisRes = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getDeviceResolution()
        if (eisRes.getWidth() > 0 && eisRes.getHeight() > 0) {
            if (!ratio.matches(eisRes.getWidth(), eisRes.getHeight())) {
                ratio = AspectRatio.RATIO_4_TO_3
            }
            eisResAvailable = true
        }

        val previewQuality = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getFps()
        val ratio16Res = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getResolution()
        Log.debug(TAG, "setupPreviewSize(): benchmark from = " + QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getBenchmarkDataSource())
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getBenchmarkDataSource() == "from_benchmark") {
            // Pixel cap taken from the stored resolution; for example, 1280x720 gives 921600.
            val maxPixel2 = (ratio16Res.getWidth() * ratio16Res.getHeight()).toFloat()
            if (eisResAvailable) {
                benchmarkResult = LiveMakeupBenchmark.selectFrameRateByRatioFromSizes(ratio, outputSupportSizes, previewQuality, maxPixel2, getBenchmarkThreshold())
            } else {
                benchmarkResult = LiveMakeupBenchmark.selectFrameRateFromSizes(outputSupportSizes, previewQuality, maxPixel2, getBenchmarkThreshold())
            }
        } else {
            if (eisResAvailable) {
                benchmarkResult = LiveMakeupBenchmark.selectPreviewByRatioFromSizes(ratio, outputSupportSizes, ratio16Res.getWidth(), ratio16Res.getHeight(), false)
            } else {
                benchmarkResult = LiveMakeupBenchmark.selectClosestPreviewFromSizes(outputSupportSizes, ratio16Res.getWidth(), ratio16Res.getHeight(), false)
            }
        }
        Log.debug(TAG, "setupPreviewSize(): result width = " + benchmarkResult.size.getWidth() + ", benchmarkResult.size.height = " + benchmarkResult.size.getHeight())

        val activeCamera = camera
        if (activeCamera != null) {
            size = activeCamera.Size(benchmarkResult.size.width, benchmarkResult.size.height)
        }
        // Preview size and format are set only when a camera exists. The picture size is set only
        // if the exact preview size is also a supported picture size.
        if (params != null) {
            if (size != null) {
                liveController.getLiveMakeupCtrl().getFilter().setFrameSize(size.width, size.height)
                params.setPreviewSize(size.width, size.height)
                params.setPreviewFormat(ImageFormat.NV21)
            }

            val sizes = params.supportedPictureSizes
            for (s in sizes) {
                if (size != null && s.width == size.width && s.height == size.height) {
                    params.setPictureSize(size.width, size.height)
                }
            }

            // Prefers auto over continuous-picture. openCamera may then switch to
            // continuous-picture when the demo config enables focus mode.
            val supportedFocusMode = params.supportedFocusModes
            if (supportedFocusMode.contains("auto")) {
                params.focusMode = "auto"
            } else if (supportedFocusMode.contains("continuous-picture")) {
                params.focusMode = "continuous-picture"
            }
            camera?.parameters = params
        }

        // Called even when size is null, which happens without a camera.
        liveController.getLiveMakeupCtrl().setPreviewSize(size)

        // A 640x480 result always counts as low quality; any other size does only when the
        // selected frame rate is negative.
        if (benchmarkResult.size.width == 640 && benchmarkResult.size.height == 480) {
            isLowQualityPreview = true
        } else {
            isLowQualityPreview = benchmarkResult.frameRate < 0
        }
        return size
    }

    /**
     * Depends on the display rotation and the current cameraId, so it must run after setFacing on
     * every open.
     */
    private fun applyDisplayOrientation() {
        val degrees = CameraUtils.getDisplayOrientation(display.rotation, cameraId)
        camera?.setDisplayOrientation(degrees)
    }

    /**
     * The one-shot listener removes itself on the first layout change and emits into
     * cameraLayoutSubject, and requestLayout forces that layout. Layout runs after the current
     * main-thread task, so subscribeFirstFrame, called next in the same task, is subscribed in
     * time.
     */
    private fun bindCameraAreaLayout() {
        val layoutCameraArea = cameraArea

        // clear all paddings of camera area
        clearPadding(layoutCameraArea)

        cameraGLSurfaceView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                view.removeOnLayoutChangeListener(this)
                this@ShadeFinderCameraCtrl.cameraLayoutSubject.onNext(this)
            }
        })

        cameraGLSurfaceView.requestLayout()
    }

    private fun clearPadding(view: View) {
        view.setPadding(0, 0, 0, 0)
    }

    /**
     * Queued onto the GL view, so it runs after openCamera has returned. Each call wraps the live
     * filter in a new SizeTrackingFilter and installs it on the view, which is how hasOutputSize
     * gets updated. Effect intensity is fixed at 50, and the two camera-setting flags come from
     * the preferences read at construction.
     */
    private fun configureLiveFilter() {
        liveController.queueOnView(Runnable {
            val filter = liveController.getLiveMakeupCtrl().getFilter()

            if (LiveDemoConfigHelper.getInstance().isDemoMode()) {
                filter.setDemoConfig(LiveDemoConfigHelper.getInstance().getFilterConfig())
            }

            getLiveController().getLiveMakeupCtrl().initEffects()
            getLiveController().getLiveMakeupCtrl().setEffectIntensity(50)
            getLiveController().getLiveMakeupCtrl().setCameraSettingFilter(faceDetectEnabled)
            getLiveController().getLiveMakeupCtrl().setCameraSettingFaceMetering(frameSkipEnabled)

            if (lowResolutionPreview != null && lowResolutionPreview === getGpuImageView().getFilter()) {
                return@Runnable
            }

            val converter = SizeTrackingFilter(this)
            converter.addFilter(filter)

            getGpuImageView().setFilter(converter)
        })
    }

    /**
     * Forwards size changes to the group and records whether both output dimensions are positive;
     * for example, 0x1080 sets hasOutputSize to false.
     */
    private inner class SizeTrackingFilter(private val cameraCtrl: ShadeFinderCameraCtrl) : FilterGroup() {
        override fun onOutputSizeChanged(width: Int, height: Int) {
            Log.debug(TAG, "onOutputSizeChanged width $width height $height")
            super.onOutputSizeChanged(width, height)
            cameraCtrl.hasOutputSize = width > 0 && height > 0
        }
    }

    /**
     * Must run on the main thread. A null callback removes the live controller's analysis
     * callback; otherwise each result is routed through analyzeFrame to a worker thread.
     */
    @MainThread
    fun setAnalysisCallback(callback: ShadeAnalysisCallback?) {
        ThreadChecks.assertMainThread()
        if (callback == null) {
            liveController.getLiveMakeupCtrl().setShadeAnalysisCallback(null)
            return
        }
        liveController.getLiveMakeupCtrl().setShadeAnalysisCallback { report, check, frame ->
            analyzeFrame(callback, report, check, frame)
        }
    }

    private fun analyzeFrame(
        callback: ShadeAnalysisCallback,
        report: SkinToneReport,
        skinCareResult: SkinCare.SkinCareCheckResult,
        frame: LiveMakeupCtrl.FrameData
    ) {
        // Moves the report rebuilding and the callback off the live controller's calling thread
        // onto the shared AsyncTask pool.
        AsyncTask.THREAD_POOL_EXECUTOR.execute { this.analyzeOnWorker(report, skinCareResult, callback, frame) }
    }

    private fun analyzeOnWorker(
        report: SkinToneReport,
        skinCareResult: SkinCare.SkinCareCheckResult,
        callback: ShadeAnalysisCallback,
        frame: LiveMakeupCtrl.FrameData
    ) {
        // Masks off the top byte before formatting, so 0xFF123456 prints as "123456". The values
        // are only logged.
        val skinColorHex = String.format("%1\$02X", report.skin_color and 0xFFFFFF)
        val pantoneColorHex = String.format("%1\$02X", report.pantone_color and 0xFFFFFF)
        Log.debug(TAG, "skin_color=$skinColorHex, pantone_color=$pantoneColorHex, imatch_color_name_1st=" + report.imatch_color_name_1st + ", imatch_color_name_2nd=" + report.imatch_color_name_2nd)
        // Builds new report and check-result objects from the incoming ones before creating the
        // quality check. The same check object is passed both inside ShadeAnalysisData and as its
        // own argument.
        val analysis = SkinToneReport(report)
        val result = SkinCare.SkinCareCheckResult(skinCareResult)
        val check = ShadeFinderQualityCheck(result, true)

        callback.onAnalyze(ShadeAnalysisData(analysis, check), check, frame)
    }

    // UI update
    @SuppressLint("SetTextI18n")
    fun updateUi(report: ShadeAnalysisData, check: ShadeFinderQualityCheck, frame: LiveMakeupCtrl.FrameData) {
        if (report.isValid) {
            val skinColorHex = String.format("%1\$02X", report.skinColor and 0xFFFFFF)
            val pantoneColorHex = String.format("%1\$02X", report.pantoneColor and 0xFFFFFF)
            Log.debug(TAG, "report.skinColor: $skinColorHex, report.pantoneColor: $pantoneColorHex")
            faceCenterWarningText.text = Globals.getAppContext().getString(R.string.shade_finder_camera_shade_detected)
            lastAnalysis = report
            shadeDetected.set(true)
            if (debugMode.get() && !frameUploaded.get()) {
                Log.debug(TAG, "[updateUI] uploadFrameToS3")
                frameUploaded.set(true)
                resultRequested.set(true)
                uploadFrameToS3(baseSupport, frame, io.reactivex.functions.Action {
                    fetchShadeResult(report.pantoneColor, elapsedSinceLastFaceDetection)
                })
            } else if (!resultRequested.get()) {
                resultRequested.set(true)
                fetchShadeResult(report.pantoneColor, elapsedSinceLastFaceDetection)
            }
        } else {
            // Once a shade has been detected in this camera session, invalid reports are ignored
            // so the detected message stays on screen.
            if (shadeDetected.get()) {
                return
            }
            lastAnalysis = null
            var warningTextRes = R.string.shade_finder_camera_keep_still_while_we_find_your_shade
            // Both lighting warnings share one message; any other warning type falls back to the
            // keep-still message.
            when (check.warningType) {
                ShadeFinderQualityCheck.WarningType.BAD_LIGHTING,
                ShadeFinderQualityCheck.WarningType.TOO_DARK -> warningTextRes = R.string.skin_care_light_warning
                ShadeFinderQualityCheck.WarningType.TOO_FAR -> warningTextRes = R.string.shade_finder_camera_too_far_away
                ShadeFinderQualityCheck.WarningType.KEEP_FACE_IN_CENTER -> warningTextRes = R.string.skin_care_keep_your_face_inside_the_circle
                ShadeFinderQualityCheck.WarningType.LOOK_STRAIGHT -> warningTextRes = R.string.skin_care_frontal_face_warning
                ShadeFinderQualityCheck.WarningType.NOT_SUPPORT_ORIENTATION -> warningTextRes = R.string.skin_care_landscape_warning
                else -> warningTextRes = R.string.shade_finder_camera_keep_still_while_we_find_your_shade
            }
            faceCenterWarningText.text = Globals.getAppContext().getString(warningTextRes)
            hintFrontalFaceViews.update(check.frontalFaceQuality)
            hintFaceInViews.update(check.faceAreaQuality)
            hintLightingViews.update(check.lightingQuality)
        }
    }

    // --- Face detection observer ---
    private fun subscribeFaceDetection() {
        // distinctUntilChanged passes only transitions, so the detection time is taken when a face
        // appears, not on every frame. The subscription is added to the host's disposables.
        baseSupport.addDisposable(liveController.getLiveMakeupCtrl().faceDetectedObservable()
            .distinctUntilChanged()
            .subscribe({ faceDetected: Boolean ->
                Log.debug(TAG, "subscribeFaceDetection, faceDetected: $faceDetected")
                if (isNewFaceDetection(faceDetected)) {
                    lastFaceDetectionTime.set(System.currentTimeMillis())
                }
                updateConsultationMode(faceDetected)
            }, ErrorConsumers.LOG))
    }

    /**
     * A face counts as new only while the match request (or, in debug mode, the upload) has not
     * started. Once the request begins, the stored detection time stops changing.
     */
    private fun isNewFaceDetection(faceDetected: Boolean): Boolean {
        val alreadyHandled = if (debugMode.get()) frameUploaded else resultRequested
        return faceDetected && !alreadyHandled.get()
    }

    /**
     * A detected face starts the consultation time tracker and stops the no-face idle helper.
     * Losing the face starts the idle helper only when a session start time exists, a camera is
     * open and the helper allows it.
     */
    private fun updateConsultationMode(faceDetected: Boolean) {
        if (faceDetected) {
            ConsultationModeUnit.TimeTracker.start()
            ConsultationModeUnit.NoFaceIdleHelper.getInstance().stop()
            return
        }
        if (SessionStartEvent.getStartTimeMillis() > 0L && camera != null && ConsultationModeUnit.NoFaceIdleHelper.getInstance().canStart()) {
            ConsultationModeUnit.NoFaceIdleHelper.getInstance().start()
        }
    }

    private fun startFaceDetection() {
        ConsultationModeUnit.onCameraStart()
        subscribeFaceDetection()
    }

    // Shade result retrieval
    private fun fetchShadeResult(pantoneColor: Int, elapsedTime: Long) {
        // Replaced by the success handler; a null result keeps the empty pair.
        var skuGuidAndSkuItemGuid = Pair("", "")
        baseSupport.addDisposable(ShadeFinderUtils.matchShadesAsync(pantoneColor)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doFinally(io.reactivex.functions.Action {
                ShadeFinderEvent.Builder().withDetectedTime(elapsedTime).withMatchedShade(!TextUtils.isEmpty(skuGuidAndSkuItemGuid.first)).send()
                YMKLiveCamEvent.setSource(YMKLiveCamEvent.Source.SHADE_FINDER_CAM)
                val intent = Intent().putExtra("SHADE_FINDER_PANTONE_COLOR", pantoneColor)
                    .putExtra("SkuType", BeautyMode.SKIN_TONER.getDeepLinkType())
                    .putExtra("SkuGuid", skuGuidAndSkuItemGuid.first)
                    .putExtra("SkuItemGuid", skuGuidAndSkuItemGuid.second)
                ActivityLauncher.startLiveCamera(activity, intent)
            })
            .subscribe({ pair: Pair<String, String>? ->
                Log.debug(TAG, "[getAllSkusShadeResult] - guidAndItemGuid pair is: $pair")
                if (pair != null) {
                    skuGuidAndSkuItemGuid = pair
                    Log.debug(TAG, "[getAllSkusShadeResult] - used sku guid: " + skuGuidAndSkuItemGuid.first + " with sku item guid: " + skuGuidAndSkuItemGuid.second)
                }
            }, { error: Throwable ->
                Log.errorThrowable(TAG, "[getAllSkusShadeResult] - failed with error: ", error)
            }))
    }

    /**
     * Writes the frame to a JPEG file and sends it, both on the io scheduler. Results are logged
     * on the main thread, and onComplete runs afterwards through doFinally, even after a failure.
     */
    fun uploadFrameToS3(support: ActivityHost, frame: LiveMakeupCtrl.FrameData, onComplete: io.reactivex.functions.Action) {
        support.addDisposable(io.reactivex.Single.fromCallable {
            saveFrameToFile(frame)
        }.flatMap { file: File ->
            createUploadTask(file)
        }
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .doFinally(onComplete)
        .subscribe({ response: UrlResponse ->
            onUploadSuccess(response)
        }, { error: Throwable ->
            onUploadError(error)
        }))
    }

    /**
     * Converts the frame's YUV data to a bitmap using the frame's width and height, then writes it
     * as JPEG to a temp path from Exporter.
     */
    private fun saveFrameToFile(frame: LiveMakeupCtrl.FrameData): File {
        val bitmap = BitmapUtils.yuvToRgb(activity, frame.data, frame.width, frame.height)
        val destination = Exporter.getTempImagePath()
        BitmapUtils.dumpBitmap(bitmap, Bitmap.CompressFormat.JPEG, destination)
        return File(destination)
    }

    /**
     * Sends the file together with the store id from ConsultationModeUnit.
     */
    private fun createUploadTask(file: File): io.reactivex.SingleSource<UrlResponse> {
        return Factory.UploadImageRequest(file, true, "Shade", "Y4B_Android", ConsultationModeUnit.getInstance().getStoreId()).send()
    }

    private fun onUploadSuccess(response: UrlResponse) {
        Log.debug(TAG, "upload to S3 response: $response")
    }

    private fun onUploadError(error: Throwable) {
        Log.errorThrowable(TAG, "upload to S3 failed: ", error)
    }

    @Suppress("UNCHECKED_CAST")
    fun <V : View> findView(@IdRes viewId: Int): V {
        // Returns whatever findViewById finds, cast to the caller's view type without a check at
        // this point.
        return rootView.findViewById<View>(viewId) as V
    }

    fun getLiveController(): LiveCameraController = liveController
    fun getResourceScope(): Session.SessionHolder = resourceScope

    /**
     * Must run after the layout exists and before any lifecycle call, because onResume, onStart
     * and bindButtons use these lateinit views.
     */
    private fun findViews() {
        cameraArea = findView(R.id.CameraArea)
        focusAreaView = findView(R.id.focusAreaView)
        cameraBackButton = findView(R.id.cameraBackButton)
        facingButton = findView(R.id.cameraFacingButton)
        faceCenterWarningText = findView(R.id.faceCenterWarningText)
        faceCenterRegion = findView(R.id.faceCenterRegion)

        hintFrontalFaceViews = HintViews(R.id.detectFacePanel, R.id.detectFace)
        hintFaceInViews = HintViews(R.id.detectFaceInCirclePanel, R.id.detectFaceInCircle)
        hintLightingViews = HintViews(R.id.detectLightingPanel, R.id.detectLighting)
    }

    /**
     * Does nothing without camera permissions. If a GPU benchmark has already run, only the
     * low-end device flag is refreshed. Otherwise a cloud benchmark result, if one exists, is
     * saved as the benchmark result; its resolution becomes the device resolution that
     * setupPreviewSize reads, and its source becomes the data source that picks the selection path
     * there.
     */
    fun setupQuickLaunchBenchmark() {
        if (!hasCameraPermissions()) {
            return
        }
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark()) {
            CameraFeatureFlags.updateLowEndDevice()
        } else {
            val info = CloudBenchmark.getResult()
            if (info != null) {
                QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setBenchmarkDataSource(info.source)
                val value = info.model
                val optimizedSize = ToastPadding(value.res_width, value.res_height)
                // A 1280x720 model resolution gives 921600 pixels, used for both estimates. The
                // first argument is 1 for the value stored as the front camera and 0 for the back
                // camera.
                val pixels = (optimizedSize.getWidth() * optimizedSize.getHeight()).toFloat()
                val primaryResult = CameraUtils.estimateBenchmark(1, value.fps, pixels)
                val secondaryResult = CameraUtils.estimateBenchmark(0, value.fps, pixels)
                CameraCtrl.saveBenchmarkResult(GpuBenchmarkActivity.BenchmarkResult.Builder().fitSize(optimizedSize).cpuFps(value.cpu_fps).gpuFps(value.fps).frontCamera(CameraUtils.describe(primaryResult)).backCamera(CameraUtils.describe(secondaryResult)).build())
                QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.saveDeviceResolution(optimizedSize)
                QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.markBenchmarkResultSent()
            }
        }
    }

    /**
     * Must be called once, before onResume. It sets the display and the lateinit views, registers
     * the surface callback, and installs an analysis callback that posts each result to the main
     * thread as an AnalysisUpdateTask.
     */
    fun initialize() {
        display = activity.windowManager.defaultDisplay
        findViews()
        bindButtons()
        setupQuickLaunchBenchmark()
        CameraUtils.setupWindow(activity)
        Log.debug(TAG, "setIntentFromCamera to false")
        StatusManager.getInstance().setIntentFromCamera(false)
        StatusManager.getInstance().setFromLiveCamera(false)
        StatusManager.getInstance().setSessionId(SessionIds.newId())
        liveController.getLiveMakeupCtrl().setFocusCtrl(null)
        cameraGLSurfaceView.getGPUImage().setScaleType(GPUImage.ScaleType.CENTER_CROP_CAMERA_YUV_BUFFER)
        setAnalysisCallback(object : ShadeAnalysisCallback {
            override fun onAnalyze(report: ShadeAnalysisData, shadeFinderQualityCheck: ShadeFinderQualityCheck, frame: LiveMakeupCtrl.FrameData) {
                mainHandler.post(AnalysisUpdateTask(this@ShadeFinderCameraCtrl, report, shadeFinderQualityCheck, frame))
            }
        })
    }

    /**
     * Registers this controller for surface callbacks, which request camera opens and stops; both
     * button clicks are throttled.
     */
    private fun bindButtons() {
        cameraGLSurfaceView.setKeepScreenOn(true)
        cameraGLSurfaceView.getHolder().addCallback(this)
        facingButton.setOnClickListener(throttle.throttleClick { onFacingButtonClick(it) })
        cameraBackButton.setOnClickListener(throttle.throttleClick { onBackButtonClick(it) })
    }

    /**
     * Ignored while LiveMakeupCtrl reports the action as not allowed. Otherwise the buttons are
     * hidden until the reopened camera has been set up.
     */
    private fun onFacingButtonClick(view: View) {
        if (!LiveMakeupCtrl.isActionAllowed(false, true)) {
            return
        }
        animateNavigationButtons(false)
        cameraScheduler.requestFacingChange()
    }

    private fun onBackButtonClick(view: View) {
        if (!LiveMakeupCtrl.isActionAllowed(false, true)) {
            return
        }
        exitCamera()
    }

    /**
     * Runs on the camera executor under the lock it shares with stopCamera. A camera is created
     * only when none is open and the surface is ready while resumed and active. If a camera is
     * already open, only the navigation buttons are shown again; in any other case nothing
     * happens. The preview size must be chosen before the preview callback is created, because the
     * callback takes benchmarkResult's size.
     */
    @WorkerThread
    fun openCamera() {
        synchronized(this@ShadeFinderCameraCtrl) {
            ThreadChecks.assertWorkerThread()

            val preview = previewSurfaceReady.get()
            val canOpen = preview && resumed.get() && active.get()
            val activeCamera = camera
            if (activeCamera == null && canOpen) {
                try {
                    // 0 selects the back camera and 1 the front camera.
                    setFacing(if (isBackFacing) 0 else 1)

                    // If Camera.open throws, the camera permission warning is shown and the screen
                    // exits. The two branches below show the same message and differ only in their
                    // log line.
                    camera = try {
                        Camera.open(cameraId)
                    } catch (e: Exception) {
                        try {
                            camera?.release()
                        } catch (ignored: Exception) {
                        }
                        camera = null

                        val manufacturer = Build.MANUFACTURER
                        if (PackageUtils.isInstalled(
                                Globals.getAppContext(),
                                "com.huawei.pmplus"
                            ) || PackageUtils.isInstalled(
                                Globals.getAppContext(),
                                "com.lbe.security.miui"
                            ) || "Xiaomi".equals(manufacturer, ignoreCase = true)
                            || "HUAWEI".equals(manufacturer, ignoreCase = true)
                        ) {
                            Log.debug(
                                TAG,
                                "Open Camera failed: com.huawei.pmplus or com.lbe.security.miui package is installed."
                            )
                            ToastUtils.showRes(R.string.camera_permission_warning_message)
                        } else {
                            Log.debug(TAG, "Open Camera failed: Permission denied.")
                            ToastUtils.showRes(R.string.camera_permission_warning_message)
                        }
                        exitCamera()
                        return
                    }

                    // reset state flag for current camera session
                    shadeDetected.set(false)

                    setupPreviewSize()
                    // Re-derived from the facing of the camera that was opened, rather than kept
                    // from the toggle.
                    isBackFacing = CameraUtils.getFacing(cameraId) == 0
                    val parameters = camera?.parameters
                    applyDisplayOrientation()
                    // Runs after setupPreviewSize has written its own focus mode, so here
                    // continuous-picture takes priority over auto. The focus-move callback is
                    // registered only for the back camera.
                    if (LiveDemoConfigHelper.getInstance().isFocusModeEnabled()) {
                        if (CameraUtils.isContinuousPictureSupported(parameters)) {
                            parameters?.focusMode = "continuous-picture"
                            if (isBackFacing) {
                                camera?.setAutoFocusMoveCallback(FocusMoveListener())
                            }
                        } else if (CameraUtils.isAutoFocusSupported(parameters)) {
                            parameters?.focusMode = "auto"
                        }
                    }
                    camera?.parameters = parameters

                    camera?.setPreviewCallback(PreviewFrameCallback(benchmarkResult.size.width, benchmarkResult.size.height))

                    liveController.getLiveMakeupCtrl().attachCamera(camera, cameraId)

                    configureLiveFilter()
                    scheduleCameraSetup()
                } catch (e: Exception) {
                    if (camera != null) {
                        camera?.release()
                        camera = null
                    }
                    activity.runOnUiThread { showNoCameraError(this@ShadeFinderCameraCtrl) }
                }
            } else if (activeCamera != null) {
                val cameraCtrl = this@ShadeFinderCameraCtrl
                activity.runOnUiThread { cameraCtrl.animateNavigationButtons(true) }
            }
        }
    }

    /**
     * Shows a long toast and then exits through the listener.
     */
    private fun showNoCameraError(cameraCtrl: ShadeFinderCameraCtrl) {
        ToastUtils.createBuilder().setDuration(Toast.LENGTH_LONG).setMessage(ResourceUtils.getString(R.string.launcherNoCameraAvailable)).show()
        cameraCtrl.exitCamera()
    }

    /**
     * Runs camera open, stop, facing change and preview start on the camera executor.
     */
    class CameraScheduler(cameraCtrl: ShadeFinderCameraCtrl) {
        /**
         * Open, stop and facing tasks all run on this shared executor.
         */
        private val executor: Executor = LiveCameraController.CAMERA_EXECUTOR
        /**
         * Every request first resolves this reference and does nothing once the controller has
         * been collected.
         */
        private var cameraRef: Reference<ShadeFinderCameraCtrl> = WeakReference(cameraCtrl)
        private val guard = BipaConsentManager()

        fun requestOpen() {
            val ctrl = cameraRef.get() ?: return
            // While the consent guard reports it should be shown, no open is queued and the
            // buttons are left as they are.
            if (guard.shouldShow()) return

            ctrl.animateNavigationButtons(false)
            val task = OpenCameraTask(ctrl)
            executor.execute(task)
        }

        fun requestFacingChange() {
            val ctrl = cameraRef.get() ?: return
            executor.execute { changeFacingInternal(ctrl) }
        }

        private fun changeFacingInternal(ctrl: ShadeFinderCameraCtrl) {
            ctrl.changeCameraFacing()
        }

        fun requestStop() {
            val ctrl = cameraRef.get() ?: return
            executor.execute { stopCameraInternal(ctrl) }
        }

        private fun stopCameraInternal(ctrl: ShadeFinderCameraCtrl) {
            ctrl.stopCamera()
        }

        fun requestStartPreview() {
            executor.execute { startPreviewInternal() }
        }

        /**
         * Starts the preview only if a camera is still open when the task runs. On failure, the
         * camera is detached, released and cleared, and the no-camera error exits the screen. On
         * success, the live controller's preview state is set to 1.
         */
        private fun startPreviewInternal() {
            val ctrl = cameraRef.get()
            if (ctrl != null && ctrl.camera != null) {
                try {
                    ctrl.camera?.startPreview()
                } catch (e: Exception) {
                    ctrl.liveController.getLiveMakeupCtrl().detachCamera()
                    try {
                        ctrl.camera?.release()
                    } catch (ignored: Exception) {
                    }
                    ctrl.camera = null
                    ctrl.activity.runOnUiThread { ctrl.showNoCameraError(ctrl) }
                    return
                }
                ctrl.liveController.getLiveMakeupCtrl().setPreviewState(1)
            }
        }

        /**
         * After each open attempt, whether or not a camera was created, the shared focus-moving
         * flag is cleared on the main thread.
         */
        inner class OpenCameraTask(private val ctrl: ShadeFinderCameraCtrl) : Runnable {
            override fun run() {
                ctrl.openCamera()
                postReleaseFocusLock()
            }

            private fun postReleaseFocusLock() {
                ctrl.mainHandler.post { releaseFocusLock() }
            }

            private fun releaseFocusLock() {
                LiveMakeupCtrl.setFocusMoving(false)
            }
        }
    }

    companion object {
        private const val TAG = "ShadeFinderCameraCtrl"

        /**
         * Shared by all controllers in the process. It is written when a new face appears and read
         * for the detected-time event.
         */
        private val lastFaceDetectionTime = AtomicLong(0L)

        /**
         * Builds a new list on each access.
         */
        private val requiredPermissions: Collection<String>
            get() {
                val result = ArrayList<String>()
                result.add("android.permission.CAMERA")
                result.add("android.permission.INTERNET")
                return result
            }

        /**
         * A face recorded at 10,000 ms and a request at 12,500 ms give 2500. With no recorded
         * face, the stored 0 makes this equal to the current time in milliseconds.
         */
        private val elapsedSinceLastFaceDetection: Long
            get() = System.currentTimeMillis() - lastFaceDetectionTime.get()
    }
}
