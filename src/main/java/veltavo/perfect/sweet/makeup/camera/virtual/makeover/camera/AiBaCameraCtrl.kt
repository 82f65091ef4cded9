/*
 * Runs a live camera screen that analyses the user's skin and takes a photo on its own once the
 * face is well placed. The photo is saved and handed to a scan screen. The controller opens the
 * device camera on the shared camera executor, sizes the preview from stored GPU benchmark
 * preferences, and crops each preview frame to match the render size before passing it to the
 * makeup controller. Skin-care callbacks arrive off the main thread and are posted to the main
 * handler, where they update the face warning and start or cancel a three-step countdown. When the
 * countdown ends, a still is captured through a chain of ListenableFutures. initialize() must run
 * before any other call, because the views, display and sound player are lateinit. The visible,
 * running and surfaceReady flags decide whether a camera may be opened.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import android.Manifest
import android.content.Intent
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.TypedValue
import android.view.Display
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.AiBaPhotoScanActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.GpuBenchmarkActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.ConsultationBipaDataModel

import com.torletro.clgpuimage.FilterWrapper
import com.torletro.clgpuimage.GPUImage
import com.torletro.clgpuimage.Rotation
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.google.common.collect.Range
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.FocusAreaView
import com.pf.makeupcam.camera.GPUImageCameraView
import com.pf.makeupcam.camera.LiveMakeupCtrl
import com.pf.makeupcam.camera.SkinCare
import com.pf.makeupcam.camera.LiveSettings
import com.pf.makeupcam.camera.MakeupCameraController
import com.pf.makeupcam.utility.AspectRatio
import com.pf.makeupcam.utility.CameraIdUtils
import com.pf.makeupcam.utility.LiveMakeupBenchmark
import com.pf.ymk.model.BeautyMode

import app.editflow.CloudBenchmark
import app.editflow.Session
import app.ids.ActivityHost
import app.util.HangupListeners
import app.util.ResourceUtils
import app.util.ViewSet
import app.util.ViewThrottler
import app.content.AiBaUtils
import app.content.ToastUtils
import app.futures.DefaultFutureCallback
import app.futures.FutureCallbacks
import app.makeup.background.SkinCareListener
import app.makeup.background.SoundPlayer
import app.threading.ThreadChecks
import app.share.CameraFeatureFlags
import consent.BipaConsentManager
import permissions.PermissionRequest
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers as IoScheduler
import io.reactivex.android.schedulers.AndroidSchedulers as SchedulerProvider
import java.util.Collections
import w.ToastPadding
import com.torletro.clgpuimage.CLMakeupLiveFilter
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.PublishSubject

import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Works as the surface callback for the GL preview and as the skin-care listener of the makeup
 * controller. The caller owns the lifecycle and must call initialize, then resume/pause and
 * start/stop in step with the host activity, and destroy at the end.
 */
class AiBaCameraCtrl(
    val activity: FragmentActivity,
    private val baseSupport: ActivityHost,
    private var rootView: View,
    val cameraGLSurfaceView: GPUImageCameraView,
    private val cameraCtrlListener: CameraCtrlListener
) : SurfaceHolder.Callback, SkinCareListener {

    /**
     * These three flags must all be true before openCamera will open a device. resume sets the
     * first two and pause clears all three. surfaceReady is set only by surfaceCreated while the
     * screen is visible and running.
     */
    private val visible = AtomicBoolean(false)
    private val running = AtomicBoolean(false)
    private val surfaceReady = AtomicBoolean(false)
    /**
     * Both report handlers check this flag and drop their posted work while it is true. openCamera
     * sets it back to false after a successful open.
     */
    private val cameraFailed = AtomicBoolean(false)
    /**
     * Starts true. onSkinCareChecked lowers it on any lighting, pose or size problem, and
     * handleAnalysisReport only starts a countdown while it is true.
     */
    private val faceOk = AtomicBoolean(true)
    /**
     * These preference values are read once, when the controller is built. A setting changed later
     * only takes effect in a new controller.
     */
    private val filterEnabled = PreferenceHelper.isCameraSettingFilter()
    private val soundEnabled: Boolean = PreferenceHelper.isCameraSettingSound()
    private val faceMetering: Boolean = PreferenceHelper.isCameraSettingFaceMetering()
    /**
     * Exposed only through the companion accessors; this class itself never emits on either
     * subject or subscribes to them.
     */
    private val timerSubject: PublishSubject<Long> = PublishSubject.create()
    /**
     * setupPreviewLayout emits the one-shot layout listener itself on this subject once the GL
     * view has been laid out again.
     */
    private val changeSubject: PublishSubject<Any> = PublishSubject.create()
    val sessionHolder = Session.SessionHolder()
    private var initialCameraId = -1
    /**
     * Every UI update from camera, analysis and future callbacks is posted here, so views are only
     * touched on the main looper.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper(), HandlerCallback())
    /**
     * Uses the host's throttler when it has one; otherwise a private throttler is created so
     * button clicks are still debounced.
     */
    private val throttler: ViewThrottler = baseSupport.getThrottler() ?: ViewThrottler()
    /**
     * Receives this controller through a weak reference, so queued camera work does not keep the
     * screen alive.
     */
    private val cameraWorker = CameraWorker(this)
    /**
     * Wraps the GL view with a live makeup filter. Its executor and makeupCtrl carry out all
     * capture, rendering and analysis work.
     */
    val cameraCtrl = MakeupCameraController(
        cameraGLSurfaceView,
        CLMakeupLiveFilter(),
        GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER,
        activity.supportFragmentManager
    )

    /**
     * Sets FIT_XY scaling and submits a SKIN_TONER configuration. initialize() later replaces the
     * scale type with CENTER_CROP, so the order of these two calls decides the final scaling.
     */
    init {
        cameraGLSurfaceView.gpuImage.setScaleType(GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER)
        cameraCtrl.makeupCtrl.setSkinAnalysisEnabled(true)
        cameraCtrl.submit(cameraCtrl.filterCtrl.newConfiguration(BeautyMode.SKIN_TONER).build())
        LiveSettings.getInstance().reset()
    }

    /**
     * Registers this controller as the skin-care listener. onPreviewFrame posts it one second
     * after the first frame of each opened camera, and pause removes it if it is still pending.
     */
    private val attachFilterRunnable: Runnable = Runnable { cameraCtrl.makeupCtrl.setSkinCareListener(this) }
    /**
     * Starts already disposed, so pause can always call dispose(). Helpers store the real setup
     * subscription through setSetupDisposable.
     */
    private var disposable = Disposables.disposed()

    private var currentFilter: FilterWrapper? = null
    private lateinit var display: Display
    private lateinit var soundPlayer: SoundPlayer
    private var camera: Camera? = null
    /**
     * Set by setupPreviewSize and not read elsewhere in this class.
     */
    private var lowResPreview = false
    private var paused = false
    /**
     * Non-null only while a countdown is pending or a capture it started is under way. Every stop
     * path sets it back to null, so a new countdown can begin.
     */
    private var countdownTimer: ShotAndCountdownTimer? = null
    private var pendingResult: LiveMakeupCtrl.CaptureResult? = null
    private var lastReport: SkinCare.SkinAnalysisReport? = null
    /**
     * Toggled by changeCameraFacing and then recomputed in openCamera from the id actually opened,
     * so it always describes the current device.
     */
    private var frontFacing = false
    var cameraId = 0
        private set
    /**
     * Reports are ignored until two seconds after initialize(). This keeps the countdown from
     * starting on the first frames.
     */
    private var analysisEnabled = false
    /**
     * Written from helper code through setOutputSizeReady and read by takePicture on the capture
     * executor, which is why it is volatile.
     */
    @Volatile
    private var cameraReady = false
    /**
     * Shared by the timer and its runnable. Clearing it makes the next run() of the countdown
     * capture immediately instead of showing another digit.
     */
    private var countdownActive = false

    private lateinit var cameraArea: View
    private lateinit var focusAreaView: FocusAreaView
    private lateinit var facingButton: View
    private lateinit var backButton: View
    private lateinit var defaultWatermark: View
    private lateinit var brandWatermark: ImageView
    private lateinit var faceCenterWarningText: TextView
    private lateinit var faceCenterRegion: View
    private lateinit var countdownTextView: TextView
    private lateinit var takePhotoInView: TextView
    private lateinit var photoImageView: ImageView
    private lateinit var benchmarkResult: LiveMakeupBenchmark.PreviewConfig

    /**
     * Releases the sound player, face data, makeup controller and session. It assumes initialize()
     * ran, since soundPlayer is lateinit.
     */
    fun destroy() {
        Log.debug(TAG, "Destroy")
        soundPlayer.release()
        resetFaceRegion()
        cameraCtrl.makeupCtrl.release()
        sessionHolder.close()
    }

    /**
     * Stops callbacks before tearing down the camera, so no analysis report can start a countdown
     * during shutdown. The camera is released later on the camera executor, because stopCamera is
     * only queued there.
     */
    fun pause() {
        Log.debug(TAG, "Pause")
        mainHandler.removeCallbacks(attachFilterRunnable)
        cameraCtrl.makeupCtrl.setSkinCareListener(null)
        cameraWorker.stopCamera()
        visible.set(false)
        running.set(false)
        surfaceReady.set(false)
        setPreviewAlpha(false)
        cameraCtrl.makeupCtrl.resetPreview()
        cameraCtrl.makeupCtrl.onPause()
        // Cancels any pending camera setup subscription stored by the helpers.
        disposable.dispose()
        paused = true
        countdownTimer?.stop()
        countdownTimer = null
    }

    /**
     * Puts the flags and UI back to the idle state before any camera work. Buttons stay disabled
     * until camera setup enables them again.
     */
    fun resume() {
        Log.error(TAG, "Resume")
        paused = false
        LiveMakeupCtrl.setCapturing(false)
        setButtonsEnabled(false)
        visible.set(true)
        running.set(true)
        // cancelCountdown makes both buttons visible, so the single-camera check must come after
        // it to keep the facing button hidden.
        cancelCountdown()
        val cameraCount = Camera.getNumberOfCameras()
        if (cameraCount == 1) {
            facingButton.visibility = View.INVISIBLE
        }
        setFaceWarningVisible(true)
        faceCenterWarningText.text =
            Globals.getContext().getString(R.string.skin_care_keep_your_face_inside_the_circle)
        cameraCtrl.makeupCtrl.onResume()
        // If the surface already exists, the start flow runs now. Otherwise surfaceCreated starts
        // it, because visible and running were set above.
        if (surfaceReady.get()) {
            cameraWorker.checkBipaAndStart()
        } else {
            setPreviewAlpha(false)
            cameraGLSurfaceView.visibility = View.INVISIBLE
            cameraGLSurfaceView.visibility = View.VISIBLE
        }
    }

    /**
     * Loads the bitmaps of the focus overlay; stop() recycles them, so the two calls must come in
     * pairs.
     */
    fun start() {
        Log.debug(TAG, "Start")
        focusAreaView.loadBitmaps()
    }

    fun stop() {
        Log.debug(TAG, "Stop")
        focusAreaView.recycleBitmaps()
    }

    /**
     * Runs on the capture executor (see captureStill). If camera setup has not yet reported a
     * ready output size, the buttons are re-enabled on the main thread and a cancelled future is
     * returned. Otherwise the skin-care capture result completes the returned future through
     * CaptureFutureCallback.
     */
    @WorkerThread
    fun takePicture(): ListenableFuture<LiveMakeupCtrl.CaptureResult> {
        if (!cameraReady) {
            mainHandler.post { setButtonsEnabled(true) }
            return Futures.immediateCancelledFuture()
        }
        val returnFuture = SettableFuture.create<LiveMakeupCtrl.CaptureResult>()
        val callback = CaptureFutureCallback(returnFuture, this)
        cameraCtrl.makeupCtrl.takeSkinCarePicture(callback)
        return returnFuture
    }

    /**
     * Shows the face circle again and clears the face info in the makeup controller, so the next
     * frames are analysed from a clean state.
     */
    private fun resetFaceRegion() {
        setFaceRegionVisible(true)
        cameraCtrl.makeupCtrl.clearFaceInfo()
    }

    /**
     * Must run off the main thread. It hides the preview and disables the buttons on the UI
     * thread, then closes and reopens the camera synchronously on this thread. The open still
     * depends on the visible, running and surfaceReady flags.
     */
    @WorkerThread
    fun reopenCamera() {
        ThreadChecks.ensureNotMainThread()
        Log.error(TAG, "reopenCamera")
        activity.runOnUiThread {
            setPreviewAlpha(false)
            setButtonsEnabled(false)
        }
        stopCamera()
        cameraCtrl.makeupCtrl?.resetPreview()
        openCamera()
    }

    /**
     * Called on the main thread. It clears the capture flag and any countdown, then queues
     * reopenCamera on the camera executor.
     */
    fun restartCamera() {
        resetFaceRegion()
        LiveMakeupCtrl.setCapturing(false)
        cancelCountdown()
        cameraWorker.reopen()
    }

    /**
     * Leaves the buttons visible but not clickable. They become usable again when camera setup
     * calls setCameraReady, or when openCamera finds the camera already open.
     */
    fun cancelCountdown() {
        countdownTimer?.stop()
        countdownTimer = null
        setButtonsEnabled(false)
        setButtonVisibility(true)
    }

    /**
     * Disabling also clears the pressed state, so a button held during a state change does not
     * stay drawn as pressed.
     */
    fun setButtonsEnabled(enabled: Boolean) {
        val buttons = ViewSet.ofViews(backButton, facingButton)
        if (!enabled) {
            buttons.setPressed(false)
        }
        buttons.setClickable(enabled)
    }

    fun setButtonVisibility(visible: Boolean) {
        if (visible) {
            backButton.visibility = View.VISIBLE
            facingButton.visibility = View.VISIBLE
        } else {
            backButton.visibility = View.INVISIBLE
            facingButton.visibility = View.INVISIBLE
        }
    }

    /**
     * Hides the preview with zero alpha instead of visibility, which keeps the GL surface and its
     * callbacks alive while the camera restarts.
     */
    fun setPreviewAlpha(alpha: Boolean) {
        if (alpha) {
            cameraGLSurfaceView.alpha = 1.0f
        } else {
            cameraGLSurfaceView.alpha = 0.0f
        }
    }

    fun setFaceWarningVisible(visible: Boolean) {
        if (visible) {
            faceCenterWarningText.visibility = View.VISIBLE
        } else {
            faceCenterWarningText.visibility = View.INVISIBLE
        }
    }

    /**
     * Does nothing when no camera is open. The rotation comes from the display rotation combined
     * with the current camera id.
     */
    private fun updateDisplayOrientation() {
        val rotation = CameraIdUtils.getDisplayOrientation(
            display.rotation,
            cameraId
        )
        val targetCamera = camera
        targetCamera?.setDisplayOrientation(rotation)
    }

    /**
     * Chooses the preview size from the stored benchmark preferences and applies it to the open
     * camera. It sets the NV21 format, a matching picture size and a focus mode, and tells the
     * filter and makeup controller the frame size. It returns null when no camera is open.
     */
    private fun setupPreviewSize(): Camera.Size? {
        val localCamera = camera
        val params = localCamera?.parameters

        val sizesList = params?.supportedPreviewSizes
        // Example: a saved device resolution that does not match 16:9 switches the target to 4:3.
        // With no saved resolution (width or height 0), the ratio is ignored and the selectors
        // below that don't use a ratio are chosen.
        var aspectRatio = AspectRatio.RATIO_16_TO_9
        val resolution = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getDeviceResolution()

        val hasResolution = resolution.width > 0 && resolution.height > 0
        if (hasResolution && !aspectRatio.matches(resolution.width, resolution.height)) {
            aspectRatio = AspectRatio.RATIO_4_TO_3
        }

        val fps = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getFps()
        val resSize = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getResolution()

        Log.debug(
            TAG, "setupPreviewSize(): benchmark from = ${
                QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getBenchmarkDataSource()
            }"
        )

        // Preferences that came from a benchmark pick a size by frame rate, capped by
        // benchmarkLimit. Any other source just picks the size closest to the stored resolution.
        benchmarkResult = if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getBenchmarkDataSource() ==
            "from_benchmark"
        ) {
            if (hasResolution) {
                LiveMakeupBenchmark.selectFrameRateByRatioFromSizes(
                    aspectRatio,
                    sizesList,
                    fps,
                    (resSize.width * resSize.height).toFloat(),
                    benchmarkLimit
                )
            } else {
                LiveMakeupBenchmark.selectFrameRateFromSizes(
                    sizesList,
                    fps,
                    (resSize.width * resSize.height).toFloat(),
                    benchmarkLimit
                )
            }
        } else {
            if (hasResolution) {
                LiveMakeupBenchmark.selectPreviewByRatioFromSizes(
                    aspectRatio,
                    sizesList,
                    resSize.width,
                    resSize.height,
                    false
                )
            } else {
                LiveMakeupBenchmark.selectClosestPreviewFromSizes(
                    sizesList,
                    resSize.width,
                    resSize.height,
                    false
                )
            }
        }

        Log.debug(
            TAG,
            "setupPreviewSize(): result width = ${benchmarkResult.size.width}, benchmarkResult.size.height = ${benchmarkResult.size.height}"
        )

        var optimalSize: Camera.Size? = null
        if (localCamera != null) {
            // The chosen size is wrapped as a Camera.Size of the open camera, so it can be passed
            // to the makeup controller.
            optimalSize = localCamera.Size(
                benchmarkResult.size.width,
                benchmarkResult.size.height
            )
        }

        if (params != null) {
            if (optimalSize != null) {
                cameraCtrl.makeupCtrl.filter.setFrameSize(optimalSize.width, optimalSize.height)
                params.setPreviewSize(optimalSize.width, optimalSize.height)
                params.previewFormat = ImageFormat.NV21
            }

            val pictureSizes = params.supportedPictureSizes
            // A picture size is set only when one of the supported picture sizes equals the
            // preview size exactly. Otherwise the camera keeps its current picture size.
            for (pictureSize in pictureSizes) {
                if (optimalSize != null &&
                    pictureSize.width == optimalSize.width &&
                    pictureSize.height == optimalSize.height
                ) {
                    params.setPictureSize(optimalSize.width, optimalSize.height)
                }
            }

            val focusModes = params.supportedFocusModes
            // Auto focus is preferred here over continuous-picture. openCamera may switch to
            // continuous-picture afterwards when the demo config enables focus mode.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            }

            camera?.parameters = params
        }

        cameraCtrl.makeupCtrl.setPreviewSize(optimalSize)

        // Example: a 640x480 result always marks the preview as low-res; any other size is low-res
        // only when the benchmark frame rate is negative.
        if (benchmarkResult.size.width == 640 && benchmarkResult.size.height == 480) {
            lowResPreview = true
        } else {
            lowResPreview = benchmarkResult.frameRate < 0.0f
        }

        return optimalSize
    }

    /**
     * Synchronized with stopCamera, so opening and releasing never overlap. It only opens when no
     * camera is held and the visible, running and surfaceReady flags are all true. If a camera is
     * already held, it just re-enables the buttons.
     */
    @WorkerThread
    @Synchronized
    fun openCamera() {
        ThreadChecks.ensureNotMainThread()
        val surfaceReady = surfaceReady.get()
        val shouldOpenCamera =
            surfaceReady && visible.get() && running.get()

        if (camera == null && shouldOpenCamera) {
            try {
                // The facing flag passed in is the inverse of frontFacing. The id that
                // CameraIdUtils returns for it becomes cameraId.
                setFacing(if (frontFacing) 0 else 1)
                try {
                    camera = Camera.open(cameraId)
                } catch (e: Exception) {
                    // Any partly opened handle is released and cleared before the user is told, so
                    // a later attempt starts from null.
                    camera?.let {
                        try {
                            it.release()
                        } catch (ignored: Exception) {
                        }
                    }
                    camera = null
                    // The check for certain enabled packages or device makers only changes the log
                    // line. Both branches show the same camera permission toast before closing the
                    // screen.
                    if (PackageUtils.isPackageEnabled(
                            Globals.getContext(),
                            "com.huawei.pmplus"
                        ) ||
                        PackageUtils.isPackageEnabled(
                            Globals.getContext(),
                            "com.lbe.security.miui"
                        ) ||
                        "Xiaomi".equals(
                            Build.MANUFACTURER,
                            ignoreCase = true
                        ) ||
                        "HUAWEI".equals(
                            Build.MANUFACTURER,
                            ignoreCase = true
                        )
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
                    finishScreen()
                    return
                }
                // A successful open clears the failure flag, so analysis callbacks are handled
                // again.
                cameraFailed.set(false)
                setupPreviewSize()
                // Recomputed from the opened id, because setFacing above may have chosen an id
                // whose facing differs from the old flag.
                frontFacing = CameraIdUtils.getFacing(cameraId) == 0
                // Parameters are read again here, so the values that setupPreviewSize just applied
                // are the base for the focus changes below.
                val params = camera?.parameters
                updateDisplayOrientation()

                // With focus mode enabled, continuous-picture focus is used when supported; the
                // focus-move callback is attached only for a front camera. Otherwise auto focus is
                // used when supported.
                if (LiveDemoConfigHelper.getInstance().isFocusModeEnabled()) {
                    if (CameraIdUtils.supportsContinuousPicture(params)) {
                        params?.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                        if (frontFacing) {
                            camera?.setAutoFocusMoveCallback(AutoFocusMoveListener())
                        }
                    } else if (CameraIdUtils.supportsAutoFocus(params)) {
                        if (params != null) {
                            params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                        }
                    }
                }

                camera?.parameters = params

                val previewWidth = benchmarkResult.size.width
                val previewHeight = benchmarkResult.size.height

                // A new frame callback is created for each open, sized from the benchmark preview
                // size. This resets its first-frame state, so the listener is attached again after
                // every reopen.
                camera?.setPreviewCallback(PreviewFrameCallback(previewWidth, previewHeight))
                cameraCtrl.makeupCtrl.setCamera(camera, cameraId)

                setupFilter()

                // Camera setup continues on the main thread in CameraSetupTask with the same
                // preview dimensions.
                scheduleCameraSetup(previewWidth, previewHeight)
                return
            } catch (e: Exception) {
                // Any failure during setup releases the camera and closes the screen with a "no
                // camera" toast on the UI thread.
                camera?.let {
                    it.release()
                    camera = null
                }
                activity.runOnUiThread { showNoCameraAvailable() }
            }
        } else if (camera != null) {
            activity.runOnUiThread { setButtonsEnabled(true) }
        }
    }

    /**
     * Returns at once if no camera is held. Rendering stops before the preview, and the makeup
     * controller hears of the stop before the release. Each camera call is guarded, so a failing
     * stopPreview still reaches release and the handle is always cleared.
     */
    @Synchronized
    fun stopCamera() {
        if (camera == null) {
            return
        }

        Log.error(TAG, "stopCamera")
        cameraGLSurfaceView.setRenderFrameRateListener(null)
        cameraCtrl.makeupCtrl.stopRendering()
        try {
            camera?.stopPreview()
        } catch (e: Exception) {
            Log.errorThrowable(TAG, "stopCamera", e)
        }

        cameraCtrl.makeupCtrl.onCameraStopped()
        try {
            camera?.release()
        } catch (e: Exception) {
            Log.errorThrowable(TAG, "stopCamera", e)
        }

        camera = null
    }

    /**
     * Fails at once with IllegalStateException when no camera is open, and with
     * CameraBusyException while the makeup controller is unavailable. Otherwise it disables the
     * buttons, plays a sound, and mirrors the takePicture future, which runs on the capture
     * executor.
     */
    fun captureStill(): ListenableFuture<LiveMakeupCtrl.CaptureResult> {
        val camera = this.camera
        return if (camera != null) {
            if (LiveMakeupCtrl.isAvailable(
                    false,
                    true
                )
            ) {
                val future =
                    SettableFuture.create<LiveMakeupCtrl.CaptureResult>()
                setButtonsEnabled(false)
                soundPlayer.play(2)
                cameraCtrl.executor.execute {
                    // setFuture makes the returned future follow takePicture's result, including
                    // its cancellation when the camera output is not ready.
                    future.setFuture(takePicture())
                }
                future
            } else {
                Futures.immediateFailedFuture(
                    CameraBusyException()
                )
            }
        } else {
            Futures.immediateFailedFuture(
                IllegalStateException("Camera is closed.")
            )
        }
    }

    /**
     * Runs on the camera executor. The camera is closed here. The facing flag is flipped on the
     * main thread, and the normal start flow then reopens with the new facing.
     */
    @WorkerThread
    fun changeCameraFacing() {
        ThreadChecks.ensureNotMainThread()
        Log.debug(TAG, "changeCameraFacing")
        activity.runOnUiThread { setPreviewAlpha(false) }
        stopCamera()
        cameraCtrl.makeupCtrl?.resetPreview()
        Globals.runOnMainThread(Runnable {
            frontFacing = !frontFacing
            cameraWorker.checkBipaAndStart()
        })
    }

    /**
     * Treats the smaller crop side as the width. Example: a 1280x720 crop in a 1080-pixel-wide
     * parent gives 720x1280 and scaledHeight = 1280*1080/720 = 1920 (integer division).
     */
    fun setupPreviewLayout(cropWidth: Int, cropHeight: Int) {
        val parentView = cameraArea.parent as ViewGroup
        val parentWidth = parentView.width
        val parentHeight = parentView.height

        val normalizedCropWidth = minOf(cropWidth, cropHeight)
        val normalizedCropHeight = maxOf(cropWidth, cropHeight)

        val scaledHeight = (normalizedCropHeight * parentWidth) / normalizedCropWidth

        val r = MakeupCamBaseCtrl.computeCropRect(
            normalizedCropWidth,
            normalizedCropHeight,
            parentWidth,
            parentHeight,
            scaledHeight,
            scaledHeight
        )
        applyPadding(cameraArea, r)

        // This one-shot listener removes itself on the first layout change after requestLayout and
        // signals changeSubject, so subscribers can act once the GL view has its new size.
        cameraGLSurfaceView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                changeSubject.onNext(this)
            }
        })
        cameraGLSurfaceView.requestLayout()
    }

    /**
     * A non-empty brand path shows that image and hides the default watermark; an empty or null
     * path shows the default watermark instead.
     */
    fun updateWatermark() {
        val brandLogoPath = QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandWatermarkPath()
        if (!TextUtils.isEmpty(brandLogoPath)) {
            brandWatermark.setImageURI(Uri.parse(brandLogoPath))
            brandWatermark.visibility = View.VISIBLE
            defaultWatermark.visibility = View.GONE
        } else {
            brandWatermark.visibility = View.GONE
            defaultWatermark.visibility = View.VISIBLE
        }
    }

    /**
     * Binds every lateinit view. It has to run before any method that touches them, including
     * resume and the countdown.
     */
    private fun bindViews() {
        cameraArea = findViewById(R.id.CameraArea)
        focusAreaView = findViewById(R.id.focusAreaView)
        facingButton = findViewById(R.id.cameraFacingButton)
        backButton = findViewById(R.id.cameraBackButton)
        defaultWatermark = findViewById(R.id.consultation_watermark)
        brandWatermark = findViewById(R.id.consultation_watermark_with_brand)
        faceCenterWarningText = findViewById(R.id.faceCenterWarningText)
        faceCenterRegion = findViewById(R.id.faceCenterRegion)
        countdownTextView = findViewById(R.id.countdownTextView)
        takePhotoInView = findViewById(R.id.takePhotoText)
        photoImageView = findViewById(R.id.photoImageView)
        updateWatermark()
    }

    /**
     * Must be the first call after construction. It binds the views, registers the surface
     * callback and buttons, and syncs the benchmark preferences. It also clears shared status,
     * disables the makeup focus control and features, and enables analysis two seconds later.
     */
    fun initialize() {
        display = activity.windowManager.defaultDisplay

        soundPlayer = SoundPlayer(activity)

        bindViews()
        setupListeners()
        checkGpuBenchmark()

        CameraIdUtils.initScreen(activity)
        Log.debug(TAG, "setIntentFromCamera to false")
        StatusManager.getDefault().setIntentFromCamera(false)
        StatusManager.getDefault().setRestoring(false)
        StatusManager.getDefault().setFaces(Collections.emptyList())
        cameraCtrl.makeupCtrl.setFocusCtrl(null)
        cameraCtrl.makeupCtrl.setFeatureFlags(false, false, false, false)
        // Overrides the FIT_XY scale type set in the init block.
        cameraGLSurfaceView.gpuImage.setScaleType(GPUImage.ScaleType.CENTER_CROP_CAMERA_YUV_BUFFER)
        // Until this runs, both skin-care callbacks drop their reports, so no countdown can begin
        // in the first two seconds.
        mainHandler.postDelayed({
            analysisEnabled = true
            faceCenterWarningText.text =
                Globals.getContext()
                    .getString(R.string.skin_care_keep_your_face_inside_the_circle)
        }, 2000)
    }

    /**
     * Public entry to the same consent-gated start path that resume and surfaceCreated use.
     */
    fun startPreviewFlow() {
        cameraWorker.checkBipaAndStart()
    }

    private fun applyPadding(view: View, rect: Rect) {
        view.setPadding(0, 0, 0, 0)
    }

    private fun setupListeners() {
        cameraGLSurfaceView.setKeepScreenOn(true)
        cameraGLSurfaceView.holder.addCallback(this)
        // Switching facing and leaving both need the makeup controller to be available, so taps
        // made during a capture are ignored.
        facingButton.setOnClickListener(throttler.throttleClick { view: View ->
            if (LiveMakeupCtrl.isAvailable(
                    false,
                    true
                )
            ) {
                setButtonsEnabled(false)
                cameraWorker.switchFacing()
            }
        })
        backButton.setOnClickListener(throttler.throttleClick { view: View ->
            if (LiveMakeupCtrl.isAvailable(
                    false,
                    true
                )
            ) {
                finishScreen()
            }
        })
    }

    /**
     * Posts CameraSetupTask to the main handler with the preview width and height.
     */
    private fun scheduleCameraSetup(cameraWidth: Int, cameraHeight: Int) {
        mainHandler.post(CameraSetupTask(this, cameraWidth, cameraHeight))
    }

    /**
     * Runs on the GL view's queue, so filter setup happens where the filter is rendered. The demo
     * config must be applied before initFilter.
     */
    private fun setupFilter() {
        cameraCtrl.queueOnView(Runnable {
            val activeFilter = cameraCtrl.makeupCtrl.filter
            if (LiveDemoConfigHelper.getInstance().isDemoMode()) {
                activeFilter.setDemoConfig(LiveDemoConfigHelper.getInstance().getFilterConfig())
            }
            cameraCtrl.makeupCtrl.initFilter()
            cameraCtrl.makeupCtrl.setSmoothLevel(50)
            cameraCtrl.makeupCtrl.setFilterEnabled(filterEnabled)
            cameraCtrl.makeupCtrl.setFaceMeteringEnabled(faceMetering)
            // Installs an OutputSizeListener wrapper around the active filter as the view's filter
            // unless currentFilter is already the view's filter.
            if (currentFilter == null || currentFilter !== cameraGLSurfaceView.filter) {
                val wrapper = OutputSizeListener(this)
                wrapper.wrap(activeFilter)
                cameraGLSurfaceView.filter = wrapper
            }
        })
    }

    private fun setFacing(facingFlag: Int) {
        cameraId = CameraIdUtils.getCameraId(facingFlag)
    }

    private fun setFaceRegionVisible(visible: Boolean) {
        faceCenterRegion.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Unchecked cast: a view whose type differs from the declared one fails with
     * ClassCastException where the result is assigned.
     */
    @Suppress("UNCHECKED_CAST")
    fun <V : View> findViewById(@IdRes id: Int): V {
        return rootView.findViewById<View>(id) as V
    }

    /**
     * Runs on the main thread. A complete report with a good face, no paused state and no timer
     * starts a three-step countdown. Any later report or check that makes the face unacceptable
     * stops it and shows the face circle again.
     */
    private fun handleAnalysisReport(report: SkinCare.SkinAnalysisReport?) {
        mainHandler.post {
            if (cameraFailed.get()) return@post
            if (countdownTimer == null &&
                isReportComplete(report) &&
                faceOk.get() &&
                !paused
            ) {
                countdownTimer = ShotAndCountdownTimer()
                countdownTimer!!.start(3)
            }
            // The circle is hidden only while the report is complete and the face is acceptable.
            // Example: the face drifts out, faceOk turns false, the circle reappears and a running
            // countdown is cancelled.
            val shouldShowFaceCircle = !(isReportComplete(report) && faceOk.get())
            if (countdownTimer != null && shouldShowFaceCircle) {
                countdownTimer!!.stop()
                countdownTimer = null
            }
            setFaceRegionVisible(shouldShowFaceCircle)
        }
    }

    /**
     * Upper limit passed to the benchmark frame-rate selectors in setupPreviewSize.
     */
    val benchmarkLimit: Float
        get() = 15.0f

    /**
     * Returns the same session holder that destroy() closes.
     */
    fun getLoadingDialog(): Session.SessionHolder = sessionHolder

    fun finishScreen() {
        cameraCtrlListener.onFinish()
    }

    /**
     * Always consumes the back press and hands closing to the listener.
     */
    fun onBackPressed(): Boolean {
        finishScreen()
        return true
    }

    /**
     * Checks the camera and internet permissions listed by requiredPermissions.
     */
    fun hasCameraPermission(): Boolean {
        return PermissionRequest.hasPermissions(activity, requiredPermissions())
    }

    /**
     * Shows a toast, then asks the listener to finish the screen.
     */
    private fun showNoCameraAvailable() {
        ToastUtils.createBuilder().setMessage(ResourceUtils.getString(R.string.launcherNoCameraAvailable))
            .show()
        finishScreen()
    }

    /**
     * Implemented by the host to close the screen; every exit path of this controller goes through
     * onFinish.
     */
    interface CameraCtrlListener {
        fun onFinish()
    }

    /**
     * Returns false, so sent messages fall through to the Handler's own handling. Posted Runnables
     * never pass through it.
     */
    private inner class HandlerCallback : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            return false
        }
    }

    /**
     * Counts down on screen and then captures a photo. It is created on the main thread by
     * handleAnalysisReport, and the owner sets it back to null after stop().
     */
    inner class ShotAndCountdownTimer {

        private var remaining = 0
        private var task: CountdownRunnable? = null
        /**
         * The no-argument Handler binds to the looper of the thread that builds the timer, which
         * is the main thread here.
         */
        private val handler = Handler()

        /**
         * Cancels any earlier countdown first, then shows the first digit at once.
         */
        fun start(seconds: Int) {
            stop()
            remaining = seconds
            task = CountdownRunnable()
            task!!.startCountdown()
        }

        /**
         * On the main thread, shows the captured original image and saves it. If a file path comes
         * back, it opens the scan screen with that path and finishes this activity. The returned
         * future completes with null either way, once the posted work runs.
         */
        fun finishCapture(result: LiveMakeupCtrl.CaptureResult?): ListenableFuture<Void?> {
            val future = SettableFuture.create<Void?>()

            val aliveHandle = HangupListeners.activityAlive(activity)
            // The posted work is wrapped with an activity-alive handle from HangupListeners.
            mainHandler.post(HangupListeners.filterRunnable(aliveHandle, Runnable {
                pendingResult = result
                if (result?.originalImage != null) {
                    photoImageView.setImageBitmap(result.originalImage)
                    AiBaUtils.setSourceBitmap(result.originalImage)
                    // Save image file
                    val filePath = AiBaUtils.saveBitmapToFile(result.originalImage)
                    // An empty path means saving failed; the screen then stays on the camera with
                    // the photo shown.
                    if (!TextUtils.isEmpty(filePath)) {
                        // Jump to photo scan activity
                        activity.startActivity(
                            Intent(activity, AiBaPhotoScanActivity::class.java)
                                .putExtra("AI_BA_IMAGE_PATH", filePath)
                                .putExtra("AI_BA_BACK_TO_CAMERA", true)
                                .putExtra("AI_BA_IS_SAMPLE_PHOTO", false)
                                .putExtra(
                                    "CONSULTATION_AI_BA_NO_NEED_TO_SHOW_BIPA",
                                    true
                                )
                        )
                        // Zero animations make the switch to the scan screen immediate.
                        activity.overridePendingTransition(0, 0)
                        activity.finish()
                    }
                }
                future.set(null)
            }))

            return future
        }

        fun showCount(text: CharSequence, textSize: Float) {
            countdownTextView.visibility = View.VISIBLE
            countdownTextView.text = text
            countdownTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            takePhotoInView.visibility = View.VISIBLE
        }

        /**
         * Clearing the active flag stops the digit loop. The pending runnable's future fails with
         * the inner Exception, which is a CancellationException.
         */
        fun stop() {
            countdownActive = false
            if (task != null) {
                task!!.future().setException(Exception())
                handler.removeCallbacks(task!!)
                task = null
            }
            countdownTextView.visibility = View.GONE
            takePhotoInView.visibility = View.GONE
        }

        /**
         * Runs captureStill on the capture executor. An invalid result completes the future with
         * null and restarts the camera; a null result restarts it as well. A valid result is
         * passed on to finishCapture. A capture failure finishes the screen and fails the returned
         * future.
         */
        fun captureAsync(): ListenableFuture<Void?> {
            val returned = SettableFuture.create<Void?>()
            cameraCtrl.executor.execute(Runnable {
                FutureCallbacks.addCallback(
                    captureStill(),
                    object : DefaultFutureCallback<LiveMakeupCtrl.CaptureResult>() {
                        override fun onSuccess(result: LiveMakeupCtrl.CaptureResult?) {
                            if (result != null) {
                                if (!result.isValid) {
                                    returned.set(null)
                                    mainHandler.post { restartCamera() }
                                    return
                                }
                                FutureCallbacks.addCallback(
                                    finishCapture(result),
                                    object : DefaultFutureCallback<Void?>() {
                                        override fun onSuccess(aVoid: Void?) {
                                            returned.set(aVoid)
                                        }

                                        override fun onFailure(t: Throwable) {
                                            returned.setException(t)
                                        }
                                    })
                            } else {
                                restartCamera()
                            }
                        }

                        override fun onFailure(t: Throwable) {
                            mainHandler.post { finishScreen() }
                            returned.setException(IllegalStateException("OnError"))
                        }
                    })
            })
            return returned
        }

        /**
         * Owns the countdown's future, which ends up following the capture, or fails when the
         * timer is stopped.
         */
        private inner class CountdownRunnable : Runnable {
            private val future: SettableFuture<Void?> = SettableFuture.create()

            fun startCountdown() {
                countdownActive = true
                run()
            }

            fun future(): SettableFuture<Void?> {
                return future
            }

            /**
             * Each tick shows the current number, reschedules itself 700 ms later, plays a sound
             * if enabled, then decrements. Example with 3: digits 3, 2 and 1 appear at 0, 700 and
             * 1400 ms, and at 2100 ms the count reaches 0, the text is cleared and capture starts.
             */
            override fun run() {
                if (remaining > 0 && countdownActive) {
                    val scale = ResourceUtils.getDimension(
                        if (remaining > 0) {
                            R.dimen.t126dp
                        } else {
                            R.dimen.t47dp
                        }
                    )
                    showCount(remaining.toString(), scale)
                    handler.postDelayed(this, 700)
                    if (soundEnabled) {
                        soundPlayer.play(1)
                    }
                    --remaining
                } else {
                    countdownTextView.text = null
                    takePhotoInView.visibility = View.GONE
                    // Capture starts only after the countdown ends. The flag is cleared afterwards
                    // so a stray reschedule cannot capture twice.
                    future.setFuture(captureAsync())
                    deactivate()
                }
            }

            private fun deactivate() {
                countdownActive = false
            }
        }

        /**
         * Marks a countdown cancelled by stop(); building one writes an error log line.
         */
        inner class Exception : CancellationException() {
            init {
                Log.error(TAG, "ShotAndCountdownTimer#Exception")
            }
        }
    }

    /**
     * Receives NV21 preview frames and crops them to the render aspect. It reports size changes to
     * the makeup controller, then hands each frame on for processing. A new instance is made for
     * each opened camera.
     */
    private inner class PreviewFrameCallback(
        private val previewWidth: Int,
        private val previewHeight: Int
    ) :
        Camera.PreviewCallback {

        /**
         * True only for the first frame of this camera session, which schedules the skin-care
         * listener and is marked in the frame data.
         */
        private var firstFrame = true
        private var ready = true
        private val displayRatio = computeDisplayRatio()
        private val previewRatio = previewWidth.toFloat() / previewHeight.toFloat()
        private val frameRatio: Float = previewRatio
        private val ratioRange: Range<Float> = Range.open(
            frameRatio - FRAME_RECT_ALLOWED_DELTA, frameRatio + FRAME_RECT_ALLOWED_DELTA
        )

        /**
         * Last output size given to the makeup controller. It starts at the preview size, so an
         * uncropped frame causes no update.
         */
        private var outWidth = previewWidth
        private var outHeight = previewHeight

        private fun computeDisplayRatio(): Float {
            val p = Point()
            display.getSize(p)
            return p.y.toFloat() / p.x.toFloat()
        }

        /**
         * Builds the frame from the raw preview and crops it when the preview aspect differs from
         * the render aspect. If the camera info can't be read, the uncropped frame is returned.
         */
        fun buildFrame(
            d: ByteArray,
            previewWidth: Int,
            previewHeight: Int,
            imageWidth: Int,
            imageHeight: Int
        ): LiveMakeupCtrl.FrameData {
            val frame = LiveMakeupCtrl.FrameData()
            frame.data = d
            frame.width = previewWidth
            frame.height = previewHeight
            frame.firstFrame = firstFrame

            val info: Camera.CameraInfo
            try {
                info = CameraIdUtils.getCameraInfo(cameraId)
            } catch (e: Exception) {
                Log.errorThrowable(TAG, "onApplyOnPreview", e)
                return frame
            }

            // Turns the display rotation into degrees and combines it with the camera's mounting
            // orientation.
            val degrees: Int = rotationToDegrees(display.rotation)
            var result: Int
            // Example: a back camera at 90 with display at 0 gives (90+0)%360 = 90, then
            // (360-90)%360 = 270. A front camera at 270 with display at 90 gives (270-90+360)%360
            // = 180.
            if (!frontFacing) {
                result = (info.orientation + degrees) % 360
                result = (360 - result) % 360
            } else {
                result = (info.orientation - degrees + 360) % 360
            }
            val rotation = toRotation(result)

            var imageWidth = imageWidth
            var imageHeight = imageHeight
            // For 0 or 180 the render width and height are swapped, so both ratios below are
            // compared in the same orientation.
            if (rotation != Rotation.ROTATION_270 && rotation != Rotation.ROTATION_90) {
                val temp = imageWidth
                imageWidth = imageHeight
                imageHeight = temp
            }
            // Example: a 1280x720 preview gives 720/1280 = 0.5625. A 1080x1920 image also gives
            // 0.5625, so no crop happens; a square image (1.0) does crop. The ratios are compared
            // exactly as floats.
            val previewRatio = previewHeight.toFloat() / previewWidth.toFloat()
            val imageRatio = imageWidth.toFloat() / imageHeight.toFloat()

            if (previewRatio != imageRatio) {
                val r = MakeupCamBaseCtrl.computeCropRect(
                    previewWidth, previewHeight, previewRatio, imageRatio
                )

                CameraIdUtils.crop(d, previewWidth, previewHeight, r)

                frame.data = d
                frame.width = r.width()
                frame.height = r.height()
            }

            return frame
        }

        /**
         * Any angle other than 90, 180 or 270 maps to NORMAL.
         */
        fun toRotation(result: Int): Rotation {
            when (result) {
                90 -> return Rotation.ROTATION_90
                180 -> return Rotation.ROTATION_180
                270 -> return Rotation.ROTATION_270
                0 -> return Rotation.NORMAL
            }
            return Rotation.NORMAL
        }

        /**
         * After building the frame, reports a new output size only when it differs from the last
         * one. Example: the first crop from 1280x720 to 720x720 updates the preview and filter
         * sizes once, and later 720x720 frames skip the update.
         */
        fun buildFrameForCamera(
            d: ByteArray,
            camera: Camera?,
            imageWidth: Int,
            imageHeight: Int
        ): LiveMakeupCtrl.FrameData {
            val frame = buildFrame(d, previewWidth, previewHeight, imageWidth, imageHeight)
            if (frame.width != outWidth || frame.height != outHeight) {
                outWidth = frame.width
                outHeight = frame.height
                camera?.let {
                    cameraCtrl.makeupCtrl.setPreviewSize(it.Size(outWidth, outHeight))
                }
                cameraCtrl.makeupCtrl.filter.setFrameSize(outWidth, outHeight)
            }
            return frame
        }

        /**
         * Null data is dropped. The start time is passed to FrameTimingListener with the frame, so
         * timing covers the full processing.
         */
        override fun onPreviewFrame(bs: ByteArray?, camera: Camera?) {
            val rangeNightCounter = System.currentTimeMillis()
            if (bs == null ) return
            try {
                if (firstFrame) {
                    mainHandler.postDelayed(attachFilterRunnable, 1000)
                }

                // The render size is read from the GL renderer for every frame, so cropping
                // follows any change in the view's frame size.
                val w = cameraGLSurfaceView.gpuImage.renderer.frameWidth
                val h = cameraGLSurfaceView.gpuImage.renderer.frameHeight
                ready = true

                val frame = buildFrameForCamera(bs, camera, w, h)
                frame.onProcessed = FrameTimingListener(rangeNightCounter, this@AiBaCameraCtrl)

                cameraCtrl.makeupCtrl.processFrame(
                    frame
                )
            } finally {
                // Runs even if processing throws, so the listener-attach post happens only once
                // per camera session.
                firstFrame = false
            }
        }

        /**
         * Unknown rotation values count as 0 degrees.
         */
        fun rotationToDegrees(rotation: Int): Int {
            var degrees = 0
            when (rotation) {
                Surface.ROTATION_0 -> degrees = 0
                Surface.ROTATION_90 -> degrees = 90
                Surface.ROTATION_180 -> degrees = 180
                Surface.ROTATION_270 -> degrees = 270
            }
            return degrees
        }
    }

    /**
     * A surface created while paused is ignored and surfaceReady stays false, so resume then waits
     * for the next surfaceCreated.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.debug(TAG, "surfaceCreated")
        if (visible.get() && running.get()) {
            surfaceReady.set(true)
            cameraWorker.checkBipaAndStart()
        }
    }

    /**
     * Clears surfaceReady first, so openCamera refuses to reopen. The camera release is queued on
     * the executor.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.debug(TAG, "surfaceDestroyed")
        surfaceReady.set(false)
        cameraWorker.stopCamera()
        setPreviewAlpha(false)
    }

    /**
     * Keeps a copy of each accepted report. The copy from copyReport is never null.
     */
    override fun onSkinAnalysisReport(report: SkinCare.SkinAnalysisReport?) {
        mainHandler.post {
            if (cameraFailed.get()) return@post
            if (!analysisEnabled) return@post
            lastReport = copyReport(report)
            handleAnalysisReport(report)
        }
    }

    /**
     * Maps each quality score to a bucket and shows one warning, checked in a fixed order: missing
     * face or any zero score, then lighting, then pose, then size. Only when every check passes is
     * faceOk set true and the warning cleared.
     */
    override fun onSkinCareChecked(checkResult: SkinCare.SkinCareCheckResult?) {
        mainHandler.post {
            if (cameraFailed.get() || !analysisEnabled || checkResult == null) return@post

            var lightBad = false
            var frontBad = false
            var sizeBad = false

            // Lighting: 0 is bad, 2 and 3 pass, and any other value (such as 1) becomes the
            // warning bucket 1.
            val light = when (checkResult.m_lighting_quality) {
                0 -> {
                    lightBad = true
                    0
                }

                2 -> 2
                3 -> 3
                else -> 1
            }

            // Pose: 0 is bad, 2 passes (mapped to 3), and any other value becomes 1.
            val front = when (checkResult.m_face_frontal_quality) {
                0 -> {
                    frontBad = true
                    0
                }

                2 -> 3
                else -> 1
            }

            // Size: 0 is bad, only 3 passes, and any other value becomes 1. Example: lighting 3,
            // pose 2 and area 2 still fail on size.
            val size = when (checkResult.m_face_area_quality) {
                0 -> {
                    sizeBad = true
                    0
                }

                3 -> 3
                else -> 1
            }

            if (!checkResult.m_is_face_detected || frontBad || lightBad || sizeBad) {
                faceOk.set(false)
                faceCenterWarningText.text = Globals.getContext()
                    .getString(R.string.skin_care_keep_your_face_inside_the_circle)
            } else if (1 == light) {
                faceOk.set(false)
                faceCenterWarningText.text = Globals.getContext()
                    .getString(R.string.skin_care_light_warning)
            } else if (1 == front) {
                faceOk.set(false)
                faceCenterWarningText.text = Globals.getContext()
                    .getString(R.string.skin_care_frontal_face_warning)
            } else if (1 == size) {
                faceOk.set(false)
                // An area score of 1 shows the too-far warning. Other failing scores, such as 2,
                // ask the user to keep the face inside the circle.
                if (checkResult.m_face_area_quality == 1) {
                    faceCenterWarningText.text = Globals.getContext()
                        .getString(R.string.skin_care_too_far_away)
                } else {
                    faceCenterWarningText.text = Globals.getContext()
                        .getString(R.string.skin_care_keep_your_face_inside_the_circle)
                }
            } else {
                faceOk.set(true)
                faceCenterWarningText.text = ""
            }
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.debug(TAG, "surfaceChanged")
    }

    /**
     * Without the camera permission nothing is done. If a benchmark already ran, only the low-end
     * flag is refreshed. Otherwise a cloud result, when present, is saved as preferences, which
     * setupPreviewSize later reads.
     */
    fun checkGpuBenchmark() {
        if (!hasCameraPermission()) return

        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark()) {
            CameraFeatureFlags.updateLowEndDevice()
            return
        }

        val result = CloudBenchmark.getResult()
        if (result != null) {
            // The stored source is what setupPreviewSize compares with "from_benchmark" when
            // choosing its selectors.
            QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setBenchmarkDataSource(result.source)

            val model = result.model
            val deviceResolution = ToastPadding(
                model.res_width,
                model.res_height
            )
            // Pixel area used for the estimates. Example: 1080x1920 gives 2073600.0.
            val frameResolution = (deviceResolution.width *
                    deviceResolution.height).toFloat()
            val bestMatchFps = CameraIdUtils.estimatePreviewConfig(
                Camera.CameraInfo.CAMERA_FACING_FRONT,
                model.fps,
                frameResolution
            )
            val backMatchFps = CameraIdUtils.estimatePreviewConfig(
                Camera.CameraInfo.CAMERA_FACING_BACK,
                model.fps,
                frameResolution
            )
            CameraCtrl.applyBenchmarkResult(
                GpuBenchmarkActivity.BenchmarkResult.Builder().fitSize(
                    deviceResolution
                )
                    .cpuFps(model.cpu_fps)
                    .gpuFps(model.fps)
                    .frontCamera(CameraIdUtils.describe(bestMatchFps))
                    .backCamera(CameraIdUtils.describe(backMatchFps))
                    .build()
            )
            // Saves the resolution that setupPreviewSize reads through getDeviceResolution, then
            // records that the result was sent.
            QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.saveDeviceResolution(deviceResolution)
            QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.markBenchmarkResultSent()
        }
    }

    companion object {
        private const val TAG = "AiBaCameraCtrl"
        /**
         * Half-width of the open range kept around the preview ratio in PreviewFrameCallback.
         */
        private const val FRAME_RECT_ALLOWED_DELTA = 0.1f

        // What the helpers split out of this class (CameraSetupTask, CameraCloseAction,
        // ParameterSetupConsumer, FrameTimingListener, FocusResetRunnable, OutputSizeListener,
        // CaptureFutureCallback) reach through.
        fun setPreviewSize(ctrl: AiBaCameraCtrl, width: Int, height: Int) = ctrl.setupPreviewLayout(width, height)

        fun setCameraReady(ctrl: AiBaCameraCtrl, ready: Boolean) = ctrl.setButtonsEnabled(ready)

        fun setCameraBusy(ctrl: AiBaCameraCtrl, visible: Boolean) = ctrl.setPreviewAlpha(visible)

        /**
         * Gates takePicture: until this is set true, captures are returned as cancelled.
         */
        fun setOutputSizeReady(ctrl: AiBaCameraCtrl, ready: Boolean) {
            ctrl.cameraReady = ready
        }

        fun getFirstFrameSubject(ctrl: AiBaCameraCtrl): PublishSubject<Long> = ctrl.timerSubject

        fun getOnCameraViewLaidOut(ctrl: AiBaCameraCtrl): PublishSubject<Any> = ctrl.changeSubject

        /**
         * The stored disposable is disposed by pause().
         */
        fun setSetupDisposable(ctrl: AiBaCameraCtrl, disposable: io.reactivex.disposables.Disposable) {
            ctrl.disposable = disposable
        }

        fun getCameraHolder(ctrl: AiBaCameraCtrl): MakeupCameraController = ctrl.cameraCtrl

        fun getMainHandler(ctrl: AiBaCameraCtrl): Handler = ctrl.mainHandler

        /**
         * Calls openCamera directly, so the caller must be off the main thread and is subject to
         * the same open conditions.
         */
        fun resetAutoFocus(ctrl: AiBaCameraCtrl) = ctrl.openCamera()

        fun getShotHandler(ctrl: AiBaCameraCtrl): CameraWorker = ctrl.cameraWorker

        /**
         * Copies the six score fields into a new report; a null input gives an empty report.
         */
        private fun copyReport(report: SkinCare.SkinAnalysisReport?): SkinCare.SkinAnalysisReport {
            val tw = SkinCare.SkinAnalysisReport()
            if (report != null) {
                tw.wrinkle_report = report.wrinkle_report
                tw.spot_report = report.spot_report
                tw.texture_report = report.texture_report
                tw.dark_circle_report = report.dark_circle_report
                tw.total_score = report.total_score
                tw.skin_age = report.skin_age
            }
            return tw
        }

        /**
         * Returns a new mutable list on each call, holding the camera and internet permissions.
         */
        fun requiredPermissions(): Collection<String> {
            val permissions: MutableList<String> =
                ArrayList()
            permissions.add(Manifest.permission.CAMERA)
            permissions.add(Manifest.permission.INTERNET)
            return permissions
        }

        /**
         * A report counts as complete only when none of its six fields is zero; null is never
         * complete.
         */
        private fun isReportComplete(report: SkinCare.SkinAnalysisReport?): Boolean {
            return report != null &&
                    report.skin_age != 0 &&
                    report.total_score != 0 &&
                    report.spot_report != 0 &&
                    report.wrinkle_report != 0 &&
                    report.texture_report != 0 &&
                    report.dark_circle_report != 0
        }
    }

    /**
     * Queues every camera operation on the shared camera executor, so opening, closing and
     * switching run one at a time off the main thread. Each method does nothing if the controller
     * has been collected.
     */
    class CameraWorker(cameraCtrl: AiBaCameraCtrl) {
        private val executor = MakeupCameraController.CAMERA_EXECUTOR
        private val bipaConsent = BipaConsentManager()
        private val ctrlRef: WeakReference<AiBaCameraCtrl> = WeakReference(cameraCtrl)

        /**
         * With consultation off, the start is skipped while the consent manager says its prompt
         * should show. With consultation on and BIPA data not yet prepared, isBipaOn is checked on
         * the IO scheduler and the preview starts on the main thread only if BIPA is off or the
         * check fails. Any other case starts at once.
         */
        fun checkBipaAndStart() {
            val ctrl = ctrlRef.get() ?: return
            if(!QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationEnabled() && bipaConsent.shouldShow()) return
            if (QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationEnabled() && !ConsultationBipaDataModel.isPreparedBipaData) {
                val future = Single.fromCallable {
                    ConsultationBipaDataModel.isBipaOn()
                }.subscribeOn(IoScheduler.io())
                    .observeOn(SchedulerProvider.mainThread())
                    .subscribe({ isBipaOn ->
                        Log.debug(
                            TAG,
                            "isBipaOn = $isBipaOn"
                        )
                        if (!isBipaOn) {
                            schedulePreviewStart(ctrl)
                        }
                    }, { throwable ->
                        Log.errorThrowable(
                            TAG,
                            "bipa checking error",
                            throwable
                        )
                        schedulePreviewStart(ctrl)
                    })
                // The subscription is tied to the host activity's disposables when it is an
                // ActivityHost, so it is dropped with the activity.
                if (ctrl.activity is ActivityHost) {
                    (ctrl.activity as ActivityHost).addDisposable(future)
                }
            } else {
                schedulePreviewStart(ctrl)
            }
        }

        /**
         * Buttons are disabled before FocusResetRunnable is queued on the executor.
         */
        private fun schedulePreviewStart(ctrl: AiBaCameraCtrl) {
            ctrl.setButtonsEnabled(false)
            executor.execute(FocusResetRunnable(ctrl))
        }

        fun switchFacing() {
            val ctrl = ctrlRef.get() ?: return
            executor.execute { ctrl.changeCameraFacing() }
        }

        fun reopen() {
            val ctrl = ctrlRef.get() ?: return
            executor.execute { ctrl.reopenCamera() }
        }

        fun stopCamera() {
            val ctrl = ctrlRef.get() ?: return
            executor.execute { ctrl.stopCamera() }
        }

        /**
         * Starts the preview on the executor when a camera is held. If startPreview throws, the
         * camera is released and cleared.
         */
        fun startPreviewAsync() {
            executor.execute {
                val ctrl = ctrlRef.get()
                if (ctrl?.camera != null) {
                    try {
                        ctrl.camera?.startPreview()
                    } catch (exception: Exception) {
                        try {
                            ctrl.camera?.release()
                        } catch (ignore: Exception) {
                        }
                        ctrl.camera = null
                    }
                    // Preview state 1 is set after the start attempt, even when the camera was
                    // released.
                    ctrl.cameraCtrl.makeupCtrl.setPreviewState(1)
                }
            }
        }
    }

    /**
     * Returned by captureStill while the makeup controller reports it is unavailable.
     */
    class CameraBusyException : RuntimeException("Camera is busy.")
}
