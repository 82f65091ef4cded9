/*
 * Runs a camera screen that checks the live preview for face framing and lighting, counts down,
 * captures one frame, sends it for eye-shape detection and then opens a result web page. Lifecycle
 * calls (initCameraUi, resume, pause, destroy) and the surface callbacks set three flags, and
 * startCamera opens the device only when all three are true. CameraDispatcher queues opening,
 * stopping and facing changes on a shared camera executor, while view updates are posted to
 * mainHandler. Preview frames are cropped to the renderer's ratio and passed to the makeup
 * controller. Its skin-care callbacks update the hint panels and start or cancel a countdown,
 * which ends in startTakeShotMode, captureSingleFrame, analyzeWithShape, showAnalyzingEye and
 * finally onDetectionComplete.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Camera
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.TypedValue
import android.view.Display
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.GpuBenchmarkActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.VellezoAIResultWebViewActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKFaceAttributeCamEvent
import com.pf.makeupcam.camera.FocusCtrl as FocusController
import app.makeup.background.SkinCareListener
import app.makeup.background.SoundPlayer
import app.share.EyeShapeListener
import com.airbnb.lottie.LottieAnimationView
import com.torletro.clgpuimage.CLMakeupLiveFilter
import com.torletro.clgpuimage.FilterGroup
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
import com.pf.common.utility.NetworkUtils
import com.pf.makeupcam.camera.CaptureSettings
import com.pf.makeupcam.camera.FocusAreaView
import com.pf.makeupcam.camera.GPUImageCameraView
import com.pf.makeupcam.camera.LiveMakeupCtrl
import com.pf.makeupcam.camera.MakeupCameraController
import com.pf.makeupcam.camera.SkinCare.SkinAnalysisReport
import com.pf.makeupcam.camera.SkinCare.SkinCareCheckResult
import com.pf.makeupcam.utility.AspectRatio
import com.pf.makeupcam.utility.CameraIdUtils
import com.pf.makeupcam.utility.LiveMakeupBenchmark
import com.pf.ymk.model.BeautyMode
import consent.BipaConsentManager
import app.editflow.CloudBenchmark
import app.editflow.Session
import app.futures.DefaultFutureCallback
import app.futures.FutureCallbacks
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.PublishSubject
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import permissions.PermissionRequest
import app.faceshape.EyePredictHolder
import app.share.CameraFeatureFlags
import app.share.StringPairListener
import app.ids.ActivityHost
import app.threading.ThreadChecks
import app.content.ToastUtils
import app.util.HangupListeners
import app.util.ResourceUtils
import app.util.ViewSet
import app.util.ViewThrottler
import w.ToastPadding
import w.dialogs.AlertDialog

/**
 * Holds the camera handle, the preview callback and the screen state for one activity.
 * initCameraUi must run before resume or any callback, because bindViews fills the lateinit views
 * and initCameraUi creates the soundPlayer that later methods use.
 */
class VellezoAIDetectCameraCtrl(
    val activity: FragmentActivity,
    private val baseSupport: ActivityHost,
    rootView: View,
    val cameraGLSurfaceView: GPUImageCameraView,
    val cameraCtrlListener: CameraCtrlListener
) : SurfaceHolder.Callback, SkinCareListener {
    /**
     * onBack is called from goBackAndFinish, which runs for the back button, handleBackPress, the
     * network dialog's OK button and camera-open failures.
     */
    interface CameraCtrlListener {
        fun onBack()
    }

    private val rootView: View
    /**
     * Assigned in initCameraUi; applyDisplayOrientation and the rotation math in
     * PreviewFrameCallback read it, so neither may run earlier.
     */
    private lateinit var display: Display
    private lateinit var cameraArea: View
    private lateinit var focusAreaView: FocusAreaView
    private lateinit var facingButton: View
    private lateinit var backButton: View
    private lateinit var detectRegion: View
    private lateinit var faceCenterRegion: View
    private lateinit var faceCenterWarningText: TextView
    private lateinit var soundPlayer: SoundPlayer
    /**
     * Chosen by setupPreviewSize each time a camera opens; startCamera reads its size immediately
     * afterwards to build the PreviewFrameCallback.
     */
    private lateinit var benchmarkResult: LiveMakeupBenchmark.PreviewConfig
    /**
     * Open device handle, or null when closed. startCamera and stopCamera are synchronized on this
     * controller, so an open and a release cannot interleave; dispatchStartPreview also nulls it
     * when starting the preview fails.
     */
    private var camera: Camera? = null
    private var cameraId = 0
    /**
     * Toggled on the main thread by changeCameraFacing, then overwritten in startCamera from the
     * facing the opened camera reports.
     */
    private var isFrontCamera = false
    private var preferLowResolution = false
    /**
     * Works as a guard for the network dialog: set while the dialog is showing, so repeated
     * showNetworkErrorDialog calls do not stack dialogs, and cleared by the dialog's dismiss
     * listener.
     */
    private var isCountingDown = false
    /**
     * True from the start of a countdown until it is cancelled or ends; CountdownRunnable keeps
     * ticking only while this is true.
     */
    private var isShotAllowed = false

    /**
     * Written by FrameDoneCallback once the makeup controller has processed a frame, and read by
     * captureSingleFrame on a worker thread, so it needs cross-thread visibility.
     */
    @Volatile
    private var isCameraReady = false
    /**
     * isViewAttached, isResumeReady and isSurfaceCreated together gate startCamera. resume sets
     * the first two, surfaceCreated sets the third only when the first two are already true, and
     * pause clears all three.
     */
    private val isViewAttached = AtomicBoolean(false)
    private val isResumeReady = AtomicBoolean(false)
    private val isSurfaceCreated = AtomicBoolean(false)
    /**
     * Set to false whenever a camera opens; onSkinCareChecked, onSkinAnalysisReport and
     * postSkinReport drop their work while it is true.
     */
    private val isDestroyed = AtomicBoolean(false)
    /**
     * Cleared by onSkinCareChecked whenever a warning is shown and set again when no hint needs
     * attention. postSkinReport needs it true to start a countdown, and updateDetectRegion needs
     * it true to show the detect region.
     */
    private val isAnalysisEnabled = AtomicBoolean(true)
    /**
     * These three preferences are read once when the controller is built; configureFilterCallback
     * passes the first and third to the makeup controller, and the countdown checks the second.
     */
    private val isPreviewMirrored = PreferenceHelper.isCameraSettingFilter()
    private val isSoundEnabled = PreferenceHelper.isCameraSettingSound()
    private val isEyeHintEnabled = PreferenceHelper.isCameraSettingFaceMetering()
    /**
     * Group installed on the surface view by configureFilterCallback; it is kept so a later call
     * can skip rewrapping when the same group is still installed.
     */
    private var beautyFilter: FilterGroup? = null
    /**
     * Set by onDetectionComplete before the result page opens; the next resume then recreates the
     * activity instead of restarting the camera.
     */
    private var shouldRecreate = false
    private var isPaused = false
    /**
     * Non-null from the moment a countdown starts until it is cancelled. After a countdown has
     * fired it stays set, so postSkinReport starts no new countdown until resetCountdownAndHints
     * or pause clears it.
     */
    private var countdownTimer: ShotAndCountdownTimer? = null
    /**
     * countdownSubject receives per-frame processing time in milliseconds from FrameDoneCallback;
     * resultSubject receives one item after the surface view's next layout. Both are reachable
     * only through the companion getters.
     */
    private val countdownSubject = PublishSubject.create<Long>()
    private val resultSubject = PublishSubject.create<Any>()
    @get:JvmName("shotResourcesField")
    val shotResources = Session.SessionHolder()
    /**
     * The ids come from intent extras. The URLs are filled asynchronously by
     * initParametersFromIntent or AnalyzeWithShapeCallback, and analyzeWithShape reuses them once
     * both are non-empty.
     */
    private var resultPromotionPageId = ""
    private var tryOnPromotionPageId = ""
    private var resultPromotionPageUrl = ""
    private var tryOnPromotionPageUrl = ""
    private lateinit var analyzeEyeAnimationContainer: View
    private lateinit var analyzeEyeAnimation: LottieAnimationView
    private lateinit var countdownTextView: TextView
    private lateinit var takePhotoText: TextView
    /**
     * Stays false for the first 2000 ms after initCameraUi; skin-care callbacks are ignored until
     * then, so no hint replaces the intro text early.
     */
    private var isIntroFinished = false
    /**
     * Detached copy made by copyReport, so later changes to the controller's report object do not
     * reach it.
     */
    private var skinAnalysisReport: SkinAnalysisReport? = null

    private lateinit var hintLightingViews: HintViews
    private lateinit var hintFrontalFaceViews: HintViews
    private lateinit var hintFaceInViews: HintViews
    private var focusController: FocusController? = null

    /**
     * Ensures the first-face-detected event is logged once per resume; resume clears it.
     */
    private val isFaceReportedOnce = AtomicBoolean(false)
    /**
     * Every view update from camera or frame threads is posted here; MessageCallback declines all
     * messages, so only posted runnables do work.
     */
    private val mainHandler = Handler(Looper.getMainLooper(), MessageCallback())
    private val throttle: ViewThrottler
    private val cameraDispatcher: CameraDispatcher
    private val liveMakeupHost: MakeupCameraController

    init {
        this.rootView = rootView

        // Reuses the host's throttler when it has one, so clicks here share throttling with the
        // rest of the screen; otherwise a private throttler is created.
        val throttle: ViewThrottler
        if (baseSupport.getThrottler() != null) {
            throttle = baseSupport.getThrottler()
        } else {
            throttle = ViewThrottler()
        }
        this.throttle = throttle

        // The dispatcher holds only a weak reference back to this controller.
        this.cameraDispatcher = CameraDispatcher(this)

        this.liveMakeupHost = MakeupCameraController(
            this.cameraGLSurfaceView,
            CLMakeupLiveFilter(),
            GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER,
            activity.getSupportFragmentManager()
        )

        // This scale type holds only until initCameraUi, which switches the same GPUImage to
        // centre-crop.
        this.cameraGLSurfaceView.getGPUImage()
            .setScaleType(GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER)

        // Skin care is enabled and a skin-toner configuration is submitted before any camera
        // opens, so the first processed frames already run the skin checks.
        this.liveMakeupHost.getMakeupCtrl().setSkinCareEnabled(true)
        this.liveMakeupHost.submit(
            this.liveMakeupHost.getFilterCtrl()
                .newConfiguration(BeautyMode.SKIN_TONER)
                .build()
        )

        // Starts the promotion-URL query as soon as the controller exists so the URLs can be
        // cached; if they are still empty when a shot finishes, analyzeWithShape queries again.
        this.initParametersFromIntent()
    }

    /**
     * Starts already disposed, so pause can dispose it safely even when the companion
     * setDisposable was never called.
     */
    private var disposable = Disposables.disposed()

    /**
     * Posted 1000 ms after the first preview frame of each opened camera. Skin-care callbacks are
     * registered only once frames are flowing; pause removes a pending post and unregisters the
     * listener.
     */
    private val attachFilterRunnable: Runnable = object : Runnable {
        override fun run() {
            liveMakeupHost.getMakeupCtrl().setSkinCareListener(this@VellezoAIDetectCameraCtrl)
        }
    }

    /**
     * The sound plays on the calling thread, then the capture is started on the makeup host's
     * executor. The returned future completes only after captureSingleFrame's future settles,
     * failing with its error or succeeding with null.
     */
    fun startTakeShot(): ListenableFuture<Void> {
        soundPlayer.play(2)

        val future = SettableFuture.create<Void>()
        liveMakeupHost.getExecutor().execute {

            FutureCallbacks.addCallback(
                captureSingleFrame(), object : DefaultFutureCallback<Void>() {
                    // On failure the global action lock is released and the camera reopened, so
                    // the user can try again without leaving the screen.
                    override fun onFailure(t: Throwable) {
                        Log.errorThrowable("VellezoAICameraCtrl", "[takeShot] - onFailure: ", t)
                        LiveMakeupCtrl.setActionLocked(false)
                        cameraDispatcher.dispatchReopenCamera()
                        future.setException(t)
                    }

                    // cleanup completes the outer future with null; when onFailure has already set
                    // an exception, this set has no effect and the failure is what callers see.
                    override fun cleanup() {
                        Log.error("VellezoAICameraCtrl", "[takeShot] - onFinish")
                        future.set(null)
                    }
                }
            )
        }

        return future
    }

    fun startTakeShotMode(): ListenableFuture<Void> {
        Log.debug("VellezoAICameraCtrl", "takeShotModeStart")
        // Fails fast when no camera is open or the makeup controller rejects new actions, so no
        // sound plays and no capture is queued.
        if (camera == null || !LiveMakeupCtrl.isActionAllowed(false, true)) {
            return Futures.immediateFailedFuture(IllegalStateException("Camera is not ready"))
        } else {
            // Buttons are disabled through mainHandler because this runs on the makeup executor
            // when called from TakeShotRunnable.
            mainHandler.post { setNavButtonsEnabledFlag(false) }
            return startTakeShot()
        }
    }

    /**
     * Uses the preview size in portrait order: the smaller side is treated as the width. Example:
     * preview 1280×720 in a parent 1080 px wide gives width 720, height 1280 and a scaled value of
     * 1280×1080/720 = 1920, passed as both of the last two crop arguments.
     */
    fun applyCameraAreaPadding(
        previewWidth: Int,
        previewHeight: Int
    ) {
        val cameraAreaParentView = cameraArea.parent as ViewGroup
        val parentViewWidth = cameraAreaParentView.width
        val parentViewHeight = cameraAreaParentView.height

        val previewResolutionWidth: Int
        val previewResolutionHeight: Int
        if (previewWidth > previewHeight) {
            previewResolutionWidth = previewHeight
            previewResolutionHeight = previewWidth
        } else {
            previewResolutionWidth = previewWidth
            previewResolutionHeight = previewHeight
        }
        // Integer arithmetic truncates, so a non-integral result is rounded down.
        val scaledPreviewWidth = previewResolutionHeight * parentViewWidth / previewResolutionWidth
        val cropRect = MakeupCamBaseCtrl.computeCropRect(
            previewResolutionWidth,
            previewResolutionHeight,
            parentViewWidth,
            parentViewHeight,
            scaledPreviewWidth,
            scaledPreviewWidth
        )
        applyLayoutPadding(cameraArea, cropRect)
        // One-shot listener: it removes itself on the first layout change and then signals
        // resultSubject, so each call yields exactly one emission after the requested layout.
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
                resultSubject.onNext(this)
            }
        })
        cameraGLSurfaceView.requestLayout()
    }

    fun goBackAndFinish() {
        Log.debug("VellezoAICameraCtrl", "goBackAndFinish")

        // Logs the back event with the current time as its end before the host handles navigation.
        YMKFaceAttributeCamEvent.Builder(YMKFaceAttributeCamEvent.Operation.BACK)
            .end(System.currentTimeMillis())
            .log()
        cameraCtrlListener.onBack()
    }

    /**
     * Completes at once when both promotion URLs are cached; otherwise it queries them again, and
     * AnalyzeWithShapeCallback caches the pair, starts the animation and completes or fails the
     * future.
     */
    fun analyzeWithShape(eyeShape: EyeShape): ListenableFuture<Void> {
        val future = SettableFuture.create<Void>()
        if (resultPromotionPageUrl.length > 0 && tryOnPromotionPageUrl.length > 0) {
            showAnalyzingEye(resultPromotionPageUrl, tryOnPromotionPageUrl, eyeShape)
            future.set(null)
            return future
        }

        VellezoAIHelper.queryPromotionPageUrls(
            activity,
            baseSupport,
            resultPromotionPageId,
            tryOnPromotionPageId,
            AnalyzeWithShapeCallback(future, this, eyeShape)
        )
        return future
    }

    /**
     * Does nothing before bindViews has created the focus controller.
     */
    fun updateFocusController() {
        focusController?.let {
            it.setCamera(camera)
            it.setBackCamera(isFrontCamera)
        }
    }

    /**
     * State 0 disables each hint panel and clears its text.
     */
    fun resetHintViews() {
        hintLightingViews.setHintState(0)
        hintFrontalFaceViews.setHintState(0)
        hintFaceInViews.setHintState(0)
    }

    fun initParametersFromIntent() {
        // Missing extras become empty strings, so the query below always receives non-null ids.
        if (activity.getIntent() != null) {
            val intent = activity.getIntent()
            resultPromotionPageId = intent.getStringExtra("resultPromotionPageId") ?: ""
            tryOnPromotionPageId = intent.getStringExtra("tryOnPromotionPageId") ?: ""
        }

        // Only onResult changes state; errors are logged and leave the URLs empty, so
        // analyzeWithShape will query again later.
        VellezoAIHelper.queryPromotionPageUrls(
            activity,
            baseSupport,
            resultPromotionPageId,
            tryOnPromotionPageId,
            object : StringPairListener {
                override fun onResult(resultUrl: String, tryOnUrl: String) {
                    Log.debug(
                        "VellezoAICameraCtrl",
                        "[initParametersFromIntent] - queryPromotionPageUrls onSuccess resultPromotionPageUrl: $resultUrl, tryOnPromotionPageUrl: $tryOnUrl"
                    )
                    resultPromotionPageUrl = resultUrl
                    tryOnPromotionPageUrl = tryOnUrl
                }

                override fun onComplete() {}

                override fun onError(th: Throwable) {
                    Log.errorThrowable(
                        "VellezoAICameraCtrl",
                        "[initParametersFromIntent] - queryPromotionPageUrls onError: ",
                        th
                    )
                }
            })
    }

    /**
     * The detect region shows only when all six report fields are non-zero and analysis is
     * enabled; otherwise the face-centre region shows instead.
     */
    fun updateDetectRegion(report: SkinAnalysisReport?) {
        val isReportComplete = isReportComplete(report)
        setDetectRegionVisible(isReportComplete && isAnalysisEnabled.get())
    }

    /**
     * Must run after soundPlayer is assigned, because the focus controller is built from it here.
     */
    fun bindViews() {
        cameraArea = findViewById(R.id.CameraArea)
        focusAreaView = findViewById(R.id.focusAreaView)
        facingButton = findViewById(R.id.cameraFacingButton)
        backButton = findViewById(R.id.cameraBackButton)
        detectRegion = findViewById(R.id.skinDetectRegion)
        faceCenterRegion = findViewById(R.id.faceCenterRegion)
        faceCenterWarningText = findViewById(R.id.faceCenterWarningText)
        countdownTextView = findViewById(R.id.countdownTextView)
        takePhotoText = findViewById(R.id.takePhotoText)
        focusController = FocusController(soundPlayer, focusAreaView)
        analyzeEyeAnimationContainer = findViewById(R.id.analyzeEyeAnimationContainer)
        analyzeEyeAnimation = findViewById(R.id.analyzeEyeAnimation)
        // Each HintViews looks up its panel and text in its constructor, so these must be created
        // after the root view is inflated.
        hintLightingViews = HintViews(R.id.detectLightingPanel, R.id.detectLighting)
        hintFrontalFaceViews = HintViews(R.id.detectFacePanel, R.id.detectFace)
        hintFaceInViews = HintViews(R.id.detectFaceInCirclePanel, R.id.detectFaceInCircle)
    }

    /**
     * The detect region and the face-centre region are always shown as opposites.
     */
    fun setDetectRegionVisible(isVisible: Boolean) {
        detectRegion.setVisibility(if (isVisible) View.VISIBLE else View.GONE)
        setFaceCenterRegionVisible(!isVisible)
    }

    /**
     * Registers this controller for surface events; both buttons are throttled and act only while
     * the makeup controller allows actions.
     */
    fun bindListeners() {
        cameraGLSurfaceView.setKeepScreenOn(true)
        cameraGLSurfaceView.getHolder().addCallback(this)
        facingButton.setOnClickListener(
            throttle.throttleClick {
                if (LiveMakeupCtrl.isActionAllowed(
                        false,
                        true
                    )
                ) {
                    // Buttons stay disabled until the new camera is up; startCamera re-enables
                    // them when it finds a camera already open.
                    setNavButtonsEnabledFlag(false)
                    cameraDispatcher.dispatchChangeFacing()
                }
            })
        backButton.setOnClickListener(
            throttle.throttleClick {
                if (LiveMakeupCtrl.isActionAllowed(
                        false,
                        true
                    )
                ) {
                    goBackAndFinish()
                }
            })
    }

    /**
     * Runs only with camera and internet permissions. When a GPU benchmark has already run it just
     * refreshes the low-end flag; otherwise it converts a cloud benchmark result, if any, into
     * stored preferences, and with no result it does nothing.
     */
    fun startQuickBenchmark() {
        if (!hasRequiredPermissions()) {
            return
        }
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark()) {
            CameraFeatureFlags.updateLowEndDevice()
            return
        }
        val benchmarkResult = CloudBenchmark.getResult()
        if (benchmarkResult != null) {
            QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setBenchmarkDataSource(benchmarkResult.source)
            val benchmarkModel = benchmarkResult.model
            val toastPadding = ToastPadding(
                benchmarkModel.res_width,
                benchmarkModel.res_height
            )
            // Resolution is expressed as a pixel area, for example 1280×720 = 921600.
            val resolutionArea = (toastPadding.getWidth() * toastPadding.getHeight()).toFloat()
            // Estimates are made for facing values 1 and 0 from the same fps and area, then
            // described and stored together in one payload.
            val frontConfig = CameraIdUtils.estimateBenchmark(
                1,
                benchmarkModel.fps,
                resolutionArea
            )
            val backConfig = CameraIdUtils.estimateBenchmark(
                0,
                benchmarkModel.fps,
                resolutionArea
            )
            val benchmarkPayload = GpuBenchmarkActivity.BenchmarkResult.Builder()
                .fitSize(toastPadding)
                .cpuFps(benchmarkModel.cpu_fps)
                .gpuFps(benchmarkModel.fps)
                .frontCamera(CameraIdUtils.describe(frontConfig))
                .backCamera(CameraIdUtils.describe(backConfig))
                .build()
            CameraCtrl.applyBenchmarkResult(benchmarkPayload)
            QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.saveDeviceResolution(toastPadding)
            QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.markBenchmarkResultSent()
        }
    }

    /**
     * Order matters: display and soundPlayer first, then views, then listeners, because bindViews
     * and the later calls read them.
     */
    fun initCameraUi() {
        display = activity.getWindowManager().getDefaultDisplay()
        this.soundPlayer = SoundPlayer(activity)
        this.bindViews()
        this.bindListeners()

        this.startQuickBenchmark()
        CameraIdUtils.initForActivity(this@VellezoAIDetectCameraCtrl.activity)
        Log.debug("VellezoAICameraCtrl", "setIntentFromCamera to false")
        // Clears saving, restoring and face state left over in the shared status manager.
        StatusManager.getDefault().setSaving(false)
        StatusManager.getDefault().setRestoring(false)
        StatusManager.getDefault().setFaces(java.util.Collections.emptyList())

        // All four detection flags are turned off here; only the skin-care path added in init
        // stays active.
        liveMakeupHost.getMakeupCtrl().setFocusController(this.focusController)
        liveMakeupHost.getMakeupCtrl().setDetectionFlags(false, false, false, false)
        // Replaces the fit-to-bounds scale type set in init with centre-crop.
        cameraGLSurfaceView.getGPUImage().setScaleType(
            GPUImage.ScaleType.CENTER_CROP_CAMERA_YUV_BUFFER
        )
        // After 2000 ms the intro ends: skin-care callbacks start being handled and the warning
        // text is set to the keep-inside-circle prompt.
        mainHandler.postDelayed({
            isIntroFinished = true
            faceCenterWarningText.setText(
                Globals.getAppContext().getString(R.string.skin_care_keep_your_face_inside_the_circle)
            )
        }, 2000L)
    }

    /**
     * Releases the sound player, resets detection and the makeup controller, and closes the shot
     * session holder.
     */
    fun destroy() {
        Log.debug("VellezoAICameraCtrl", "Destroy")
        soundPlayer.release()
        resetDetectionUi()
        liveMakeupHost.getMakeupCtrl().release()
        shotResources.close()
    }

    /**
     * Order matters: the listener is detached and the camera stop queued first, then the gating
     * flags are cleared so no new setup can start, and finally pending frames and the countdown
     * are dropped.
     */
    fun pause() {
        Log.debug("VellezoAICameraCtrl", "Pause")
        this.mainHandler.removeCallbacks(attachFilterRunnable)
        this.liveMakeupHost.getMakeupCtrl().setSkinCareListener(null)
        this.cameraDispatcher.dispatchStopCamera()
        this.isViewAttached.set(false)
        this.isResumeReady.set(false)
        this.isSurfaceCreated.set(false)
        // Hides the preview so the last frame is not visible while the camera is stopping.
        setPreviewAlpha(false)
        this.liveMakeupHost.getMakeupCtrl().clearPendingFrames()
        this.liveMakeupHost.getMakeupCtrl().onPause()
        this.disposable.dispose()
        this.isPaused = true
        if (this.countdownTimer != null) {
            this.countdownTimer!!.cancelCountdown()
            this.countdownTimer = null
        }
    }

    fun resume() {
        Log.error("VellezoAICameraCtrl", "Resume")
        // After the result page opens on the one device model that sets shouldRecreate, the
        // activity is rebuilt instead of resumed; the flag is cleared so this happens once.
        if (shouldRecreate) {
            Log.error("VellezoAICameraCtrl", "Recreate")
            activity.recreate()
            shouldRecreate = false
            return
        }
        isPaused = false
        // Clears the global action lock that a failed or unfinished shot may have left set.
        LiveMakeupCtrl.setActionLocked(false)
        setNavButtonsEnabledFlag(false)
        isViewAttached.set(true)
        isResumeReady.set(true)
        resetCountdownAndHints()
        // With a single camera there is nothing to switch to, so the facing button is hidden but
        // keeps its space.
        val cameraCount = Camera.getNumberOfCameras()
        if (cameraCount == 1) {
            facingButton.setVisibility(View.INVISIBLE)
        }
        this.setFaceCenterWarningVisible(true)
        this.faceCenterWarningText.setText(
            Globals.getAppContext().getString(R.string.skin_care_keep_your_face_inside_the_circle)
        )
        liveMakeupHost.getMakeupCtrl().onResume()
        // Since pause clears isSurfaceCreated, the usual path after a pause is the else branch:
        // the surface view's visibility is toggled, and setup then comes from surfaceCreated now
        // that the other two flags are true.
        if (this.isSurfaceCreated.get()) {
            this.cameraDispatcher.dispatchCameraSetup()
        } else {
            this.setPreviewAlpha(false)
            cameraGLSurfaceView.setVisibility(View.INVISIBLE)
            cameraGLSurfaceView.setVisibility(View.VISIBLE)
        }

        // Sets the timing start for the page-view and later events and re-arms the once-per-resume
        // face report.
        YMKFaceAttributeCamEvent.startMillis = System.currentTimeMillis()
        isFaceReportedOnce.set(false)
        YMKFaceAttributeCamEvent.Builder(YMKFaceAttributeCamEvent.Operation.PAGE_VIEW).log()
    }

    fun start() {
        Log.debug("VellezoAICameraCtrl", "Start")
        focusAreaView.loadBitmaps()
    }

    fun stop() {
        Log.debug("VellezoAICameraCtrl", "Stop")
        focusAreaView.recycleBitmaps()
    }

    /**
     * Returns a cancelled future and re-enables the nav buttons when no frame has been processed
     * yet. Otherwise it captures with makeup and original image, sends the original bitmap to
     * eye-shape detection, and the returned future follows that chain.
     */
    @WorkerThread
    fun captureSingleFrame(): ListenableFuture<Void> {
        if (!isCameraReady) {
            mainHandler.post { setNavButtonsEnabledFlag(true) }
            return Futures.immediateCancelledFuture()
        }

        // The capture is configured to keep the original image and apply makeup for the current
        // facing.
        val returnDelegate = SettableFuture.create<Void>()
        val builder = CaptureSettings.Builder()
        builder.setFrontCamera(isFrontCamera)
            .setSaveOriginal(true)
            .setApplyMakeup(true)
        liveMakeupHost.getMakeupCtrl().capture(
            builder.build(), null, object : LiveMakeupCtrl.CaptureCallback {
                override fun onCaptured(result: LiveMakeupCtrl.LiveMakeupResult?) {
                    // A new empty session is opened for the analysis; CaptureAnalysisCallback
                    // closes it when detection completes.
                    val session = getBaseSupport().createEmptyAction()
                    val image: Bitmap = result!!.originalResultImage
                    VellezoAIHelper.detectEyeShape(
                        getBaseSupport(),
                        image,
                        CaptureAnalysisCallback(returnDelegate, this@VellezoAIDetectCameraCtrl, session)
                    )
                }

                // A failed capture stops the camera and fails the future, which leads
                // startTakeShot to unlock actions and reopen the camera.
                override fun onCaptureFailed() {
                    cameraDispatcher.dispatchStopCamera()
                    returnDelegate.setException(IllegalStateException("Capture failed"))
                }
            })
        return returnDelegate
    }

    /**
     * Shows the face-centre region and resets the makeup controller's skin-care state.
     */
    fun resetDetectionUi() {
        setFaceCenterRegionVisible(true)
        liveMakeupHost.getMakeupCtrl().resetSkinCare()
    }

    @WorkerThread
    fun reopenCamera() {
        // Must run off the main thread; the UI changes are handed back to the UI thread first so
        // the preview is hidden while the camera restarts.
        ThreadChecks.ensureNotMainThread()
        Log.error("VellezoAICameraCtrl", "reopenCamera")
        activity.runOnUiThread(Runnable {
            setPreviewAlpha(false)
            setNavButtonsEnabledFlag(false)
        })
        // Stop, clear pending frames, then start: stale frames from the old camera never reach the
        // filter.
        stopCamera()
        val makeupCtrl = liveMakeupHost.getMakeupCtrl()
        makeupCtrl?.clearPendingFrames()
        startCamera()
    }

    /**
     * Used by the network dialog's retry button: resets UI and locks, cancels any countdown and
     * queues a camera reopen.
     */
    fun restartDetection() {
        resetDetectionUi()
        LiveMakeupCtrl.setActionLocked(false)
        resetCountdownAndHints()
        cameraDispatcher.dispatchReopenCamera()
    }

    fun resetCountdownAndHints() {
        // Cancelling also hides the countdown text and disallows shots; the timer is then dropped
        // so postSkinReport can start a fresh one.
        if (countdownTimer != null) {
            countdownTimer?.cancelCountdown()
        }
        countdownTimer = null
        setNavButtonsEnabledFlag(false)
        setNavButtonsVisible(true)
        resetHintViews()
        hideAnalyzeEyeAnimation()
        setDetectRegionVisible(false)
    }

    /**
     * Queues camera setup through the dispatcher; it does not capture anything itself.
     */
    fun triggerShot() {
        cameraDispatcher.dispatchCameraSetup()
    }

    fun applyLayoutPadding(view: View, rect: Rect) {
        view.setPadding(0, 0, 0, 0)
    }

    /**
     * When disabling, the pressed state is cleared as well, so a button held during the change
     * does not stay highlighted.
     */
    fun setNavButtonsEnabledFlag(isEnabled: Boolean) {
        val viewSet = ViewSet.ofViews(backButton, facingButton)
        if (!isEnabled) {
            viewSet.setPressed(false)
        }
        viewSet.setClickable(isEnabled)
    }

    fun setNavButtonsVisible(isVisible: Boolean) {
        if (isVisible) {
            backButton.setVisibility(View.VISIBLE)
            facingButton.setVisibility(View.VISIBLE)
        } else {
            backButton.setVisibility(View.INVISIBLE)
            facingButton.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Only fully opaque or fully transparent; the preview is hidden while cameras open or close.
     */
    fun setPreviewAlpha(value: Boolean) {
        if (value) {
            cameraGLSurfaceView.setAlpha(1.0f)
        } else {
            cameraGLSurfaceView.setAlpha(0.0f)
        }
    }

    fun setShotAllowed(isShotAllowed: Boolean) {
        this.isShotAllowed = isShotAllowed
    }

    fun setFaceCenterWarningVisible(isVisible: Boolean) {
        if (isVisible) {
            faceCenterWarningText.setVisibility(View.VISIBLE)
        } else {
            faceCenterWarningText.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Runs VellezoSetupTask on the main thread with the size chosen for the opened camera.
     */
    fun postCameraStarted(previewWidth: Int, previewHeight: Int) {
        mainHandler.post(VellezoSetupTask(this, previewWidth, previewHeight))
    }

    /**
     * Combines the display's current rotation with the selected camera id; it does nothing when no
     * camera is open.
     */
    fun applyDisplayOrientation() {
        val displayOrientation = CameraIdUtils.getDisplayOrientation(display.getRotation(), cameraId)
        camera?.setDisplayOrientation(displayOrientation)
    }

    /**
     * Fixed value passed as the last argument to both frame-rate selectors in setupPreviewSize.
     */
    fun previewThreshold(): Float {
        return 15.0f
    }

    fun showNetworkErrorDialog() {
        // Shows the dialog only when the activity is still alive and no such dialog is already up.
        if (HangupListeners.activityAlive(activity).isAlive() && !isCountingDown) {
            isCountingDown = true
            val alertDialog =
                AlertDialog.StyledBuilder(activity)
                    .setNoTitle()
                    .setMessage(R.string.network_not_available)
                    .setPositiveButton(
                        R.string.dialog_Ok
                    ) { dialogInterface, i ->
                        dialogInterface?.dismiss()
                        // OK leaves the screen; Retry restarts detection and reopens the camera.
                        goBackAndFinish()
                    }
                    .setNegativeButton(
                        R.string.more_retry
                    ) { dialogInterface, i ->
                        restartDetection()
                        dialogInterface?.dismiss()
                    }
                    .create()
            alertDialog.setOnDismissListener { isCountingDown = false }
            alertDialog.show()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.debug("VellezoAICameraCtrl", "surfaceCreated")
        if (isViewAttached.get() && isResumeReady.get()) {
            isSurfaceCreated.set(true)
            cameraDispatcher.dispatchCameraSetup()
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.debug("VellezoAICameraCtrl", "surfaceDestroyed")
        isSurfaceCreated.set(false)
        cameraDispatcher.dispatchStopCamera()
        setPreviewAlpha(false)
    }

    /**
     * must call from camera thread
     */
    @WorkerThread
    fun changeCameraFacing() {
        // The facing flag is flipped on the main thread after the old camera is stopped here, and
        // setup is then queued back onto the camera executor.
        ThreadChecks.ensureNotMainThread()
        Log.debug("VellezoAICameraCtrl", "changeCameraFacing")
        // The preview is hidden before stopping, so the last frame of the old camera is not shown.
        activity.runOnUiThread(Runnable { setPreviewAlpha(false) })
        stopCamera()
        val makeupCtrl = liveMakeupHost.getMakeupCtrl()
        makeupCtrl?.clearPendingFrames()

        Globals.runOnMainThread {
            isFrontCamera = !isFrontCamera
            cameraDispatcher.dispatchCameraSetup()
        }
    }

    /**
     * Logs completion, then either shows the network dialog and stops, or opens the result page
     * when the activity is still alive.
     */
    fun onDetectionComplete(resultUrl: String, tryOnUrl: String, eyeShape: EyeShape) {
        YMKFaceAttributeCamEvent.Builder(YMKFaceAttributeCamEvent.Operation.COMPLETE_DETECTION)
            .end(System.currentTimeMillis()).log()
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetworkErrorDialog()
            return
        }
        if (HangupListeners.isActivityAlive(activity)) {
            val intent: Intent? = activity.getIntent()
            // The skip flag from the incoming intent is forwarded to the result page, defaulting
            // to false when absent.
            val skipClearSessionAndBuffer =
                intent != null && intent.getBooleanExtra("SKIP_CLEAR_SESSION_AND_BUFFER", false)
            val parentActivity = activity
            val resultIntent =
                Intent(parentActivity, VellezoAIResultWebViewActivity::class.java).putExtra(
                    "RedirectUrl",
                    resultUrl
                )
                    .putExtra(
                        "Title", Globals.getAppContext().getString(R.string.vellezo_ai_result_page_title)
                    )
                    .putExtra("TRY_ON_PROMOTION_PAGE_URL", tryOnUrl)
                    .putExtra("EYE_SHAPE", eyeShape.shape)
            resultIntent.putExtra("SKIP_CLEAR_SESSION_AND_BUFFER", skipClearSessionAndBuffer)
            // Marks the next resume for activity recreation on one device model only.
            shouldRecreate = isPixel4Google()
            activity.startActivity(resultIntent)
        }
    }

    /**
     * Old listeners are removed first, so a repeated call cannot complete twice. The first
     * animation repeat cancels it, and the cancel handler removes itself and calls
     * onDetectionComplete, so the result page opens after one full cycle.
     */
    fun showAnalyzingEye(resultUrl: String, tryOnUrl: String, eyeShape: EyeShape) {
        analyzeEyeAnimation.removeAllAnimatorListeners()
        analyzeEyeAnimation.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator?) {
                analyzeEyeAnimation.removeAllAnimatorListeners()
                onDetectionComplete(resultUrl, tryOnUrl, eyeShape)
            }

            override fun onAnimationRepeat(animation: Animator?) {
                if (animation != null) {
                    animation.cancel()
                }
            }
        })
        analyzeEyeAnimationContainer.setVisibility(View.VISIBLE)
        analyzeEyeAnimation.setVisibility(View.VISIBLE)
        analyzeEyeAnimation.playAnimation()
    }

    /**
     * must call from camera thread
     */
    @WorkerThread
    @Synchronized
    fun startCamera() {
        // Opens a camera only when none is open and all three gating flags are set. On success it
        // sizes the preview, sets orientation and focus, attaches the frame callback and filter,
        // then posts UI setup; when a camera is already open it only re-enables the nav buttons.
        Log.debug("VellezoAICameraCtrl", "startCamera start")
        ThreadChecks.ensureNotMainThread()

        val isCameraAvailable =
            isSurfaceCreated.get() && isViewAttached.get() && isResumeReady.get()

        val currentCamera = camera
        if (currentCamera == null && isCameraAvailable) {
            try {
                // The facing value passed here is derived from isFrontCamera, then mapped to a
                // camera id by CameraIdUtils.
                setCameraFacing(if (isFrontCamera) 0 else 1)
                try {
                    camera = Camera.open(cameraId)
                } catch (e: Exception) {
                    // An open failure shows the same permission toast on every branch and leaves
                    // the screen; the package and manufacturer checks change only the log message.
                    try {
                        if (camera != null) {
                            camera?.release()
                        }
                    } catch (ignored: Exception) {
                    }
                    Log.errorThrowable("VellezoAICameraCtrl", "Camera.open failed", e)
                    camera = null
                    if (PackageUtils.isPackageEnabled(
                            Globals.getAppContext(),
                            "com.huawei.pmplus"
                        ) || PackageUtils.isPackageEnabled(Globals.getAppContext(), "com.lbe.security.miui")
                        || "Xiaomi".equals(
                            Build.MANUFACTURER,
                            ignoreCase = true
                        ) || "HUAWEI".equals(
                            Build.MANUFACTURER,
                            ignoreCase = true
                        )
                    ) {
                        Log.debug(
                            "VellezoAICameraCtrl",
                            "Open Camera failed: com.huawei.pmplus or com.lbe.security.miui package is installed."
                        )
                        ToastUtils.showRes(R.string.camera_permission_warning_message)
                    } else {
                        Log.debug("VellezoAICameraCtrl", "Open Camera failed: Permission denied.")
                        ToastUtils.showRes(R.string.camera_permission_warning_message)
                    }
                    goBackAndFinish()
                    return
                }
                // A successful open clears isDestroyed, so the skin-care callbacks start being
                // handled again.
                isDestroyed.set(false)
                // Must run before the frame callback is built, because it assigns benchmarkResult,
                // which is read below.
                setupPreviewSize()
                isFrontCamera = CameraIdUtils.getFacing(cameraId) == 0

                val parameters = camera?.getParameters()
                applyDisplayOrientation()

                // Applied only when the demo config enables autofocus. Continuous-picture is
                // preferred over auto here, which overrides the auto mode that setupPreviewSize
                // may have set, and only the front camera gets a focus-move callback.
                if (LiveDemoConfigHelper.getInstance().isAutoFocusEnabled()) {
                    if (CameraIdUtils.isContinuousPictureSupported(parameters)) {
                        parameters?.setFocusMode("continuous-picture")
                        if (isFrontCamera) {
                            camera?.setAutoFocusMoveCallback(AutoFocusMoveCallbackImpl())
                        }
                    } else if (CameraIdUtils.isAutoFocusSupported(
                            parameters
                        )
                    ) {
                        parameters?.setFocusMode("auto")
                    }
                }
                camera?.setParameters(parameters)

                val previewWidth = benchmarkResult.size.width
                val previewHeight = benchmarkResult.size.height
                // A new PreviewFrameCallback per opened camera resets isFirstFrame, so
                // attachFilterRunnable is posted again after each open.
                camera?.setPreviewCallback(PreviewFrameCallback(previewWidth, previewHeight))

                liveMakeupHost.getMakeupCtrl().onCameraOpened(
                    camera, cameraId
                )

                // The filter is configured on the GL view queue, and VellezoSetupTask then runs on
                // the main thread.
                configureFilterCallback()
                postCameraStarted(previewWidth, previewHeight)
            } catch (ex: Exception) {
                // Any failure after the open releases the device and reports on the UI thread
                // before leaving the screen.
                if (camera != null) {
                    camera?.release()
                    camera = null
                }
                Log.errorThrowable("VellezoAICameraCtrl", "start camera failed", ex)
                activity.runOnUiThread(Runnable {
                    ToastUtils.createBuilder().setMessage(
                        ResourceUtils.getString(R.string.launcherNoCameraAvailable)
                    ).show()
                    goBackAndFinish()
                })
            }
            Log.debug("VellezoAICameraCtrl", "startCamera end")
            return
        }
        // When the camera was already open this call is only a re-entry, so the buttons disabled
        // by dispatchCameraSetup are re-enabled.
        if (currentCamera != null) {
            activity.runOnUiThread(Runnable { setNavButtonsEnabledFlag(true) })
        }
    }

    @Synchronized
    fun stopCamera() {
        // Calling this with no camera open does nothing, so repeated stop requests are harmless.
        if (camera == null) {
            return
        }
        Log.error("VellezoAICameraCtrl", "stopCamera")
        // Order: render-rate listener off, makeup controller told it is stopping, preview stopped,
        // controller told it has stopped, then the device released. Each device call logs its
        // failure and carries on, so the handle always ends up null.
        cameraGLSurfaceView.setRenderFrameRateListener(null)
        liveMakeupHost.getMakeupCtrl().onCameraStopping()
        try {
            camera?.stopPreview()
        } catch (e: Exception) {
            Log.errorThrowable("VellezoAICameraCtrl", "stopCamera", e)
        }

        liveMakeupHost.getMakeupCtrl().onCameraStopped()
        try {
            camera?.release()
        } catch (e: Exception) {
            Log.errorThrowable("VellezoAICameraCtrl", "stopCamera", e)
        }

        camera = null
    }

    fun getGpuCameraView(): GPUImageCameraView {
        return cameraGLSurfaceView
    }

    fun getCameraId(): Int {
        return cameraId
    }

    fun getLiveMakeupHost(): MakeupCameraController {
        return liveMakeupHost
    }

    /**
     * All work is posted to the main thread and skipped before the intro ends or while isDestroyed
     * is set. Lighting, frontal and area qualities are mapped to hint states 0 to 3, and the first
     * quality that maps to 1 decides the warning text and disables analysis.
     */
    override fun onSkinCareChecked(result: SkinCareCheckResult?) {
        mainHandler.post {
            if (!isDestroyed.get() && isIntroFinished) {
                if (result != null) {
                    // The first detected face after a resume is logged once.
                    if (result.m_is_face_detected && !isFaceReportedOnce.get()) {
                        isFaceReportedOnce.set(true)
                        YMKFaceAttributeCamEvent.Builder(
                            YMKFaceAttributeCamEvent.Operation.FIRST_FACE_DETECTED
                        )
                            .end(System.currentTimeMillis())
                            .log()
                    }
                    val lightingQuality = result.m_lighting_quality
                    var resetViewFlag = false
                    // Lighting quality 0 maps to hint 0 and requests a reset; 2 and 3 keep their
                    // value; any other value maps to 1.
                    val lightingHint = when (lightingQuality) {
                        0 -> {
                            resetViewFlag = true
                            0
                        }
                        2 -> 2
                        3 -> 3
                        else -> 1
                    }
                    val faceQuality = result.m_face_frontal_quality
                    // Frontal quality 2 maps to hint 3, 0 and 1 keep their value, and other values
                    // map to 1; quality 0 also requests a reset.
                    val faceHint = when (faceQuality) {
                        2 -> 3
                        0 -> 0
                        1 -> 1
                        else -> 1
                    }
                    resetViewFlag = resetViewFlag || faceQuality == 0
                    val areaQuality = result.m_face_area_quality
                    // Area quality 0 maps to 0, 1 and 2 map to 1, 3 maps to 3, and anything else
                    // maps to 1.
                    val areaHint = when (areaQuality) {
                        0 -> 0
                        1, 2 -> 1
                        3 -> 3
                        else -> 1
                    }

                    // When area quality is 0 or a reset was requested, all three panels go to
                    // state 0. Example: lighting 3, frontal 1, area 3 gives hints 3, 1, 3 with no
                    // reset, so the frontal-face warning shows and analysis is disabled.
                    val isLightingOk = areaQuality == 0 || resetViewFlag
                    hintLightingViews.setHintState(if (isLightingOk) 0 else lightingHint)
                    hintFrontalFaceViews.setHintState(if (isLightingOk) 0 else faceHint)
                    hintFaceInViews.setHintState(if (isLightingOk) 0 else areaHint)

                    if (result.m_is_face_detected && !isLightingOk) {
                        if (1 == lightingHint) {
                            isAnalysisEnabled.set(false)
                            faceCenterWarningText.setText(
                                Globals.getAppContext().getString(R.string.skin_care_light_warning)
                            )
                        } else if (1 == faceHint) {
                            isAnalysisEnabled.set(false)
                            faceCenterWarningText.setText(
                                Globals.getAppContext().getString(R.string.skin_care_frontal_face_warning)
                            )
                        } else if (1 == areaHint) {
                            isAnalysisEnabled.set(false)
                            // Area quality 1 gives the too-far text; quality 2 also maps to hint 1
                            // but gets the keep-inside-circle text.
                            if (result.m_face_area_quality == 1) {
                                faceCenterWarningText.setText(
                                    Globals.getAppContext().getString(R.string.skin_care_too_far_away)
                                )
                            } else {
                                faceCenterWarningText.setText(
                                    Globals.getAppContext()
                                        .getString(R.string.skin_care_keep_your_face_inside_the_circle)
                                )
                            }
                        } else {
                            // With no hint at 1, analysis is re-enabled, the warning is cleared
                            // and every panel goes back to state 0.
                            isAnalysisEnabled.set(true)
                            faceCenterWarningText.setText("")
                            resetHintViews()
                        }
                    } else {
                        // With no face detected, or with panels reset, analysis is disabled and
                        // the keep-inside-circle prompt shows.
                        isAnalysisEnabled.set(false)
                        faceCenterWarningText.setText(
                            Globals.getAppContext().getString(R.string.skin_care_keep_your_face_inside_the_circle)
                        )
                    }
                }

            }
        }
    }

    fun getShotResources(): Session.SessionHolder {
        return shotResources
    }

    /**
     * Maps a facing value to a camera id through CameraIdUtils; startCamera calls it just before
     * Camera.open.
     */
    fun setCameraFacing(cameraFacing: Int) {
        cameraId = CameraIdUtils.getCameraId(cameraFacing)
    }

    fun hideAnalyzeEyeAnimation() {
        analyzeEyeAnimationContainer.setVisibility(View.GONE)
    }

    fun setFaceCenterRegionVisible(isVisible: Boolean) {
        faceCenterRegion.setVisibility(if (isVisible) View.VISIBLE else View.GONE)
    }

    fun postSkinReport(report: SkinAnalysisReport?) {
        // Runs on the main thread. A complete report with analysis enabled starts a countdown from
        // 3 when none exists and the screen is not paused. A report that is incomplete, or arrives
        // with analysis disabled, cancels any running countdown, so the user must hold a good pose
        // throughout.
        mainHandler.post {
            if (isDestroyed.get()) {
                return@post
            }
            if (countdownTimer == null && isReportComplete(report) && isAnalysisEnabled.get()
                && !isPaused
            ) {
                countdownTimer = ShotAndCountdownTimer()
                countdownTimer?.startCountdown(3)
            }
            val isNeedCancel = !(isReportComplete(report) && isAnalysisEnabled.get())
            if (countdownTimer != null && isNeedCancel) {
                Log.debug("VellezoAICameraCtrl", "stopCountdown")
                countdownTimer?.cancelCountdown()
                countdownTimer = null
            }
            updateDetectRegion(report)
        }
    }

    fun isShotAllowed(): Boolean {
        return isShotAllowed
    }

    inner class MessageCallback : Handler.Callback {
        /**
         * Returning false declines every message, so the handler falls back to its default
         * handling; posted runnables are not affected.
         */
        override fun handleMessage(msg: Message): Boolean {
            return false
        }
    }

    /**
     * Both the camera and internet permissions from getRequiredPermissions must be granted.
     */
    fun hasRequiredPermissions(): Boolean {
        return PermissionRequest.hasPermissions(
            activity,
            getRequiredPermissions()
        )
    }

    /**
     * Registered for the front camera in continuous-picture mode; it ignores focus movement.
     */
    inner class AutoFocusMoveCallbackImpl : Camera.AutoFocusMoveCallback {
        override fun onAutoFocusMoving(isStarted: Boolean, camera: Camera?) {
        }
    }

    /**
     * True only for one model and manufacturer pair, both compared without case;
     * onDetectionComplete uses it to set shouldRecreate.
     */
    fun isPixel4Google(): Boolean {
        return "Pixel 4 XL".equals(
            Build.MODEL,
            ignoreCase = true
        ) && "Google".equals(Build.MANUFACTURER, ignoreCase = true)
    }

    /**
     * Picks a preview configuration from the stored benchmark and the camera's supported sizes,
     * applies it to the camera parameters and the makeup filter, and returns the size, or null
     * when no camera is open.
     */
    fun setupPreviewSize(): Camera.Size? {
        val parameters = camera?.getParameters()
        val supportedPreviewSizes = parameters?.getSupportedPreviewSizes()
        var aspectRatio = AspectRatio.RATIO_16_TO_9
        var requestedResolution = false
        val deviceResolution = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getDeviceResolution()
        // A stored device resolution with a non-positive side means no aspect constraint;
        // otherwise 16:9 is used when it matches and 4:3 when it does not.
        if (deviceResolution.getWidth() <= 0 || deviceResolution.getHeight() <= 0) {
            requestedResolution = false
        } else {
            if (!aspectRatio.matches(deviceResolution.getWidth(), deviceResolution.getHeight())) {
                aspectRatio = AspectRatio.RATIO_4_TO_3
            }
            requestedResolution = true
        }
        val deviceFps = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getFps()
        val benchmarkResolution = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getResolution()
        Log.debug(
            "VellezoAICameraCtrl",
            "setupPreviewSize(): benchmark from = ${QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getBenchmarkDataSource()}"
        )
        // With benchmark data from a local run, the selectors pick by frame rate using the stored
        // fps and pixel area (for example 1280×720 = 921600); otherwise they pick the size closest
        // to the stored resolution.
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getBenchmarkDataSource() == "from_benchmark") {
            val resolution = (benchmarkResolution.getWidth() * benchmarkResolution.getHeight()).toFloat()
            this.benchmarkResult = if (requestedResolution) {
                LiveMakeupBenchmark.selectFrameRateByRatioFromSizes(
                    aspectRatio,
                    supportedPreviewSizes,
                    deviceFps,
                    resolution,
                    previewThreshold()
                )
            } else {
                LiveMakeupBenchmark.selectFrameRateFromSizes(
                    supportedPreviewSizes,
                    deviceFps,
                    resolution,
                    previewThreshold()
                )
            }
        } else {
            this.benchmarkResult = if (requestedResolution) {
                LiveMakeupBenchmark.selectPreviewByRatioFromSizes(
                    aspectRatio,
                    supportedPreviewSizes,
                    benchmarkResolution.getWidth(),
                    benchmarkResolution.getHeight(),
                    false
                )
            } else {
                LiveMakeupBenchmark.selectClosestPreviewFromSizes(
                    supportedPreviewSizes,
                    benchmarkResolution.getWidth(),
                    benchmarkResolution.getHeight(),
                    false
                )
            }
        }
        Log.debug(
            "VellezoAICameraCtrl",
            "setupPreviewSize(): result width = ${benchmarkResult.size.width}, benchmarkResult.size.height = ${benchmarkResult.size.height}"
        )
        // The Size is built from the chosen configuration, not looked up in the supported list,
        // and is null when the camera is closed.
        val previewSize = camera?.let {
            it.Size(
                this.benchmarkResult.size.width,
                this.benchmarkResult.size.height
            )
        }
        if (parameters != null) {
            if (previewSize != null) {
                this.liveMakeupHost.getMakeupCtrl()
                    .getFilter().setFrameSize(previewSize.width, previewSize.height)
                parameters.setPreviewSize(previewSize.width, previewSize.height)
                parameters.setPreviewFormat(17)
            }
            // The picture size is changed only when a supported picture size exactly equals the
            // preview size; otherwise the camera default stays.
            val supportedPictureSizes = parameters.getSupportedPictureSizes()
            for (next in supportedPictureSizes) {
                if (previewSize != null && (next.width == previewSize.width) && (next.height == previewSize.height)) {
                    parameters.setPictureSize(previewSize.width, previewSize.height)
                }
            }
            // Here auto focus is preferred over continuous-picture; startCamera may override this
            // choice right afterwards.
            val supportedFocusModes = parameters.getSupportedFocusModes()
            if (supportedFocusModes.contains("auto")) {
                parameters.setFocusMode("auto")
            } else if (supportedFocusModes.contains("continuous-picture")) {
                parameters.setFocusMode("continuous-picture")
            }
            camera?.setParameters(parameters)
        }
        this.liveMakeupHost.getMakeupCtrl().setPreviewSize(previewSize)
        // Low resolution is flagged for exactly 640×480 or when the selector reports a negative
        // frame rate.
        this.preferLowResolution =
            benchmarkResult.size.width == 640 && benchmarkResult.size.height == 480 || benchmarkResult.frameRate < 0.0f
        return previewSize
    }

    /**
     * Always consumes the back press after leaving through goBackAndFinish.
     */
    fun handleBackPress(): Boolean {
        goBackAndFinish()
        return true
    }

    fun configureFilterCallback() {
        // Runs on the GL view queue. The live filter is initialised and configured each time, but
        // when the current beauty group is still the surface's filter it is not wrapped again.
        liveMakeupHost.queueOnView(Runnable {
            val makeupLiveFilter: CLMakeupLiveFilter = liveMakeupHost.getMakeupCtrl().getFilter()

            if (LiveDemoConfigHelper.getInstance().isDemoMode()) {
                makeupLiveFilter.setDemoConfig(
                    LiveDemoConfigHelper.getInstance().getFilterConfig()
                )
            }

            liveMakeupHost.getMakeupCtrl().initFilter()
            // Fixed intensity of 50; the mirroring and eye-hint preferences captured at
            // construction are applied each time a camera opens.
            liveMakeupHost.getMakeupCtrl().setIntensity(50)
            liveMakeupHost.getMakeupCtrl().setCameraSettingFilter(this@VellezoAIDetectCameraCtrl.isPreviewMirrored)
            liveMakeupHost.getMakeupCtrl().setCameraSettingFaceMetering(isEyeHintEnabled)

            if (beautyFilter != null) {
                if (beautyFilter == cameraGLSurfaceView.getFilter()) {
                    return@Runnable
                }
            }
            beautyFilter = ShotBeautyFilter(this)
            beautyFilter?.addFilter(makeupLiveFilter)
            cameraGLSurfaceView.setFilter(this.beautyFilter)
        })
    }

    override fun onSkinAnalysisReport(skinAnalysisReport: SkinAnalysisReport?) {
        // Stores a copy for later reads, then forwards the original report; postSkinReport posts
        // once more, so the countdown decision runs one main-loop turn later.
        mainHandler.post {
            if (!isDestroyed.get() && isIntroFinished) {
                this.skinAnalysisReport = copyReport(skinAnalysisReport)
                postSkinReport(skinAnalysisReport)
            }
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.debug("VellezoAICameraCtrl", "surfaceChanged")
    }

    /**
     * Created per opened camera with the chosen preview size. Each frame is cropped to the
     * renderer's aspect ratio, sizes are resynchronised when the crop changes, and the frame is
     * queued to the makeup controller with a completion callback.
     */
    inner class PreviewFrameCallback(
        val previewWidth: Int,
        val previewHeight: Int
    ) : Camera.PreviewCallback {

        /**
         * The first frame schedules the skin-care listener attachment; the flag is cleared in a
         * finally block, so this happens at most once per callback instance.
         */
        private var isFirstFrame = true
        private var isFrameReady = true
        private val screenRatio = computeScreenRatio()
        private val frameRatio = previewWidth.toFloat() / previewHeight
        private val previewRatio = frameRatio
        private val ratioRange =
            Range.open(previewRatio - 0.1f, previewRatio + 0.1f)

        /**
         * Last size sent downstream; starts at the full preview size and is updated whenever a
         * crop changes it.
         */
        private var lastPreviewWidth = previewWidth
        private var lastPreviewHeight = previewHeight

        private fun computeScreenRatio(): Float {
            val size = Point()
            display.getSize(size)
            return size.y.toFloat() / size.x
        }

        /**
         * Returns the frame uncropped when camera info cannot be read. Otherwise it computes the
         * sensor-to-display rotation and compares the preview's height/width ratio with the
         * renderer's requested ratio, cropping the YUV data when they differ.
         */
        private fun buildFrameResult(
            inputData: ByteArray,
            previewWidth: Int,
            previewHeight: Int,
            resultWidth: Int,
            resultHeight: Int
        ): LiveMakeupCtrl.FrameData {
            val result = LiveMakeupCtrl.FrameData()
            result.data = inputData
            result.width = previewWidth
            result.height = previewHeight
            result.firstFrame = isFirstFrame

            val cameraInfo: Camera.CameraInfo
            try {
                val cameraId = getCameraId()
                cameraInfo = CameraIdUtils.getCameraInfo(cameraId)
            } catch (e: Exception) {
                Log.errorThrowable("VellezoAICameraCtrl", "onApplyOnPreview", e)
                return result
            }

            val displayDegrees = toDegrees(display.getRotation())
            // Back camera: orientation 90 at display rotation 0 gives (360 − 90) % 360 = 270.
            // Front camera: orientation 270 at display 90 gives (270 − 90 + 360) % 360 = 180.
            val rotation = toRotation(
                if (!isFrontCamera) {
                    (360 - (cameraInfo.orientation + displayDegrees) % 360) % 360
                } else {
                    (cameraInfo.orientation - displayDegrees + 360) % 360
                }
            )

            // For quarter-turn rotations the renderer's width/height is used, otherwise
            // height/width. Example: renderer 1080×1920 at 270 gives 0.5625, which equals
            // 720/1280, so a 1280×720 preview is not cropped, while 640×480 (0.75) is.
            val requestedRatio = if (rotation == Rotation.ROTATION_270 ||
                rotation == Rotation.ROTATION_90
            ) {
                resultWidth.toFloat() / resultHeight
            } else {
                resultHeight.toFloat() / resultWidth
            }

            if ((previewHeight.toFloat() / previewWidth) != requestedRatio) {
                val cropRect = MakeupCamBaseCtrl.computeFitRect(
                    previewWidth,
                    previewHeight,
                    previewHeight.toFloat() / previewWidth,
                    requestedRatio
                )

                CameraIdUtils.cropYuv(
                    inputData,
                    previewWidth,
                    previewHeight,
                    cropRect
                )
                // The result keeps the same array, and its width and height are taken from the
                // crop rectangle.
                result.data =
                    inputData

                result.width = cropRect.width()

                result.height = cropRect.height()
            }
            return result
        }

        private fun adjustFrame(
            data: ByteArray,
            camera: Camera?,
            frameWidth: Int,
            frameHeight: Int
        ): LiveMakeupCtrl.FrameData {
            val result = buildFrameResult(
                data, previewWidth, previewHeight,
                frameWidth, frameHeight
            )
            // The makeup controller's preview size and the filter's frame size are updated only
            // when the output size changes, so both always match the frames they receive.
            if (lastPreviewWidth != result.width || (lastPreviewHeight != result.height)) {
                lastPreviewWidth = result.width
                lastPreviewHeight = result.height
                if (camera != null) {
                    liveMakeupHost.getMakeupCtrl().setPreviewSize(
                        camera.Size(
                            lastPreviewWidth,
                            lastPreviewHeight
                        )
                    )
                }
                liveMakeupHost.getMakeupCtrl().getFilter()
                    .setFrameSize(lastPreviewWidth, lastPreviewHeight)
            }
            return result
        }

        override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
            val startTime = System.currentTimeMillis()
            // Null frames are ignored without touching the first-frame flag.
            if (data == null) {
                return
            }
            try {
                if (isFirstFrame) {
                    mainHandler.postDelayed(attachFilterRunnable, 1000L)
                }

                // The renderer's current frame size is read on every frame, so a size change in
                // the GL view takes effect on the next frame.
                val frameWidth = cameraGLSurfaceView.getGPUImage().getRenderer().getFrameWidth()
                val frameHeight = cameraGLSurfaceView.getGPUImage().getRenderer().getFrameHeight()

                isFrameReady = true
                val result = adjustFrame(data, camera, frameWidth, frameHeight)

                // When processing finishes, FrameDoneCallback marks the camera ready and reports
                // the elapsed time since this frame arrived.
                result.frameListener = LiveMakeupCtrl.FrameListener(FrameDoneCallback(startTime, this@VellezoAIDetectCameraCtrl)::run)

                liveMakeupHost.getMakeupCtrl().processFrame(
                    result
                )
            } finally {
                isFirstFrame = false
            }
        }

        /**
         * Only exact 90, 180 and 270 map to rotations; any other value is treated as no rotation.
         */
        fun toRotation(value: Int): Rotation {
            return when (value) {
                90 -> Rotation.ROTATION_90
                180 -> Rotation.ROTATION_180
                270 -> Rotation.ROTATION_270
                else -> Rotation.NORMAL
            }
        }

        /**
         * Display rotation values 1, 2 and 3 become 90, 180 and 270 degrees; anything else becomes
         * 0.
         */
        fun toDegrees(degrees: Int): Int {
            return when (degrees) {
                1 -> 90
                2 -> 180
                3 -> 270
                else -> 0
            }
        }

    }

    /**
     * Views are looked up once at construction; when either is missing, setHintState only records
     * the state.
     */
    inner class HintViews(hintResId: Int, textResId: Int) {
        private var hintState: Int = 0
        private var panelView: View? = findViewById(hintResId)
        private var textView: TextView? = findViewById(textResId)

        fun setHintState(state: Int) {
            hintState = state
            val currentPanelRef = panelView
            val currentTextRef = textView
            if (currentPanelRef == null || currentTextRef == null) {
                return
            }
            // The panel is re-enabled first so states 1 to 3 show, and state 0 disables it again;
            // values outside 0 to 3 leave the panel enabled with its earlier look.
            currentPanelRef.setEnabled(true)
            when (state) {
                0 -> {
                    currentPanelRef.setEnabled(false)
                    currentTextRef.setText("")
                }

                1 -> {
                    currentPanelRef.setSelected(false)
                    currentPanelRef.setActivated(false)
                    currentTextRef.setText(R.string.skin_care_detect_result_not_good)
                }

                2 -> {
                    currentPanelRef.setSelected(false)
                    currentPanelRef.setActivated(true)
                    currentTextRef.setText(R.string.skin_care_detect_result_ok)
                }

                3 -> {
                    currentPanelRef.setSelected(true)
                    currentPanelRef.setActivated(true)
                    currentTextRef.setText(R.string.skin_care_detect_result_good)
                }
            }
        }
    }

    /**
     * Created inside a mainHandler post, so its no-argument Handler is bound to the main looper,
     * and every tick and view change runs there.
     */
    inner class ShotAndCountdownTimer {
        private var countdownValue: Int = 0
        private var countdownRunnable: CountdownRunnable? = null
        private val handler: Handler = Handler()

        /**
         * Cancels any earlier run first, so at most one CountdownRunnable is pending per timer.
         */
        fun startCountdown(seconds: Int) {
            Log.debug("VellezoAICameraCtrl", "countdownShot")

            cancelCountdown()
            this.countdownValue = seconds

            val runnable = CountdownRunnable()
            this.countdownRunnable = runnable

            runnable.startCountdownRun()
        }

        /**
         * Disallows shots and fails the pending runnable's future with a cancellation before
         * removing its callbacks; a later setFuture on that future then has no effect.
         */
        fun cancelCountdown() {
            Log.debug("VellezoAICameraCtrl", "removeCallbacks")
            setShotAllowed(false)
            if (this.countdownRunnable != null) {
                countdownRunnable?.getFuture()
                    ?.setException(Exception())
                handler.removeCallbacks(countdownRunnable!!)
                countdownRunnable = null
            }
            countdownTextView.setVisibility(View.GONE)
            takePhotoText.setVisibility(View.GONE)
        }

        fun showCountdownHint(hint: CharSequence, textSize: Float) {
            Log.debug("VellezoAICameraCtrl", "showCountDownHint")
            countdownTextView.setVisibility(View.VISIBLE)
            countdownTextView.setText(hint)
            countdownTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            takePhotoText.setVisibility(View.VISIBLE)
        }

        /**
         * The shot is handed to the makeup executor through TakeShotRunnable, and the returned
         * future follows startTakeShotMode.
         */
        fun takeShot(): ListenableFuture<Void> {
            val future = SettableFuture.create<Void>()
            Log.debug("VellezoAICameraCtrl", "takeShot")
            val executor = getLiveMakeupHost().getExecutor()
            executor.execute(TakeShotRunnable(future, this@VellezoAIDetectCameraCtrl))
            return future
        }

        /**
         * A CancellationException subtype that logs when created, so every countdown cancellation
         * shows up in the log.
         */
        inner class Exception : CancellationException() {
            init {
                Log.error(
                    "VellezoAICameraCtrl",
                    "ShotAndCountdownTimer#Exception"
                )
            }
        }

        /**
         * Each run shows the current number, schedules itself 700 ms later and decrements. Example
         * from 3: shows 3, 2 and 1 at 0, 700 and 1400 ms, and at 2100 ms the count is 0, so the
         * shot is taken.
         */
        inner class CountdownRunnable : Runnable {
            private val future: SettableFuture<Void> = SettableFuture.create()

            fun onCountdownEnd() {
                Log.debug("VellezoAICameraCtrl", "end countdown")
                setShotAllowed(false)
            }

            fun getFuture(): SettableFuture<Void> {
                return this.future
            }

            fun startCountdownRun() {
                Log.debug("VellezoAICameraCtrl", "start countdown")
                // Shots are allowed before the first run, since run continues counting only while
                // they are allowed.
                setShotAllowed(true)
                run()
            }

            override fun run() {
                if (countdownValue > 0 && isShotAllowed()) {
                    showCountdownHint(
                        countdownValue.toString(),
                        ResourceUtils.getDimension(if (countdownValue > 0) R.dimen.t126dp else R.dimen.t47dp)
                    )
                    handler.postDelayed(this@CountdownRunnable, 700L)
                    if (isSoundEnabled) {
                        soundPlayer.play(1)
                    }
                    countdownValue--
                    return
                }
                // The countdown text is cleared but the view is not hidden; the take-photo label
                // is hidden before the shot starts.
                countdownTextView.setText(null)
                takePhotoText.setVisibility(View.GONE)
                // The shot's future is attached before onCountdownEnd disallows shots, so ending
                // the countdown does not cancel the capture chain.
                this.future.setFuture(takeShot())
                onCountdownEnd()
            }
        }
    }

    inner class AnalyzeWithShapeCallback(
        private val future: SettableFuture<Void>,
        private val controller: VellezoAIDetectCameraCtrl,
        private val eyeShape: EyeShape
    ) : StringPairListener {
        /**
         * Caches both URLs on the controller so later analyses skip the query, then starts the
         * animation and completes the future.
         */
        override fun onResult(resultUrl: String, tryOnUrl: String) {
            controller.resultPromotionPageUrl = resultUrl
            controller.tryOnPromotionPageUrl = tryOnUrl
            controller.showAnalyzingEye(
                resultUrl, tryOnUrl, this.eyeShape
            )
            this.future.set(null)
        }

        override fun onComplete() {}

        override fun onError(th: Throwable) {
            this.future.setException(th)
        }
    }

    inner class CaptureAnalysisCallback(
        private val future: SettableFuture<Void>,
        private val controller: VellezoAIDetectCameraCtrl,
        private val session: Session
    ) : EyeShapeListener {
        /**
         * Closes the session opened in captureSingleFrame once detection completes.
         */
        override fun onComplete() = session.close()

        /**
         * The detection chain continues into analyzeWithShape, so the capture future settles only
         * once the URLs are available or the query fails.
         */
        override fun onResult(holder: EyePredictHolder?, eyeShape: EyeShape) {
            this.future.setFuture(controller.analyzeWithShape(eyeShape))
        }

        override fun onError(th: Throwable) {
            this.future.setException(th)
        }
    }

    inner class TakeShotRunnable(
        private val future: SettableFuture<Void>,
        private val controller: VellezoAIDetectCameraCtrl
    ) : Runnable {
        /**
         * Runs on the makeup executor; the outer future mirrors startTakeShotMode's result,
         * including its immediate failure when no camera is open.
         */
        override fun run() {
            this.future.setFuture(controller.startTakeShotMode())
        }
    }

    inner class FrameDoneCallback(
        private val startTime: Long,
        private val controller: VellezoAIDetectCameraCtrl
    ) : Runnable {
        override fun run() {
            // Marks the camera ready for captureSingleFrame and emits this frame's processing time
            // in milliseconds.
            controller.isCameraReady = true
            controller.countdownSubject.onNext(System.currentTimeMillis() - startTime)
        }
    }

    inner class ShotBeautyFilter(private val controller: VellezoAIDetectCameraCtrl) : FilterGroup()

    /**
     * Runs camera work on the shared camera executor and holds the controller only weakly; each
     * dispatch method, except dispatchStartPreview, returns without queueing anything once the
     * controller is gone.
     */
    class CameraDispatcher(controller: VellezoAIDetectCameraCtrl) {
        private val executor: Executor
        private val controllerRef: Reference<VellezoAIDetectCameraCtrl>
        private val operationGate: BipaConsentManager

        init {
            this.executor = MakeupCameraController.CAMERA_EXECUTOR
            this.controllerRef = WeakReference(controller)
            this.operationGate = BipaConsentManager()
        }

        fun dispatchChangeFacing() {
            val controller = controllerRef.get() ?: return
            executor.execute(Runnable {
                controller.changeCameraFacing()
            })
        }

        fun dispatchReopenCamera() {
            val controller = controllerRef.get() ?: return
            executor.execute(Runnable {
                controller.reopenCamera()
            })
        }

        fun dispatchCameraSetup() {
            val controller = controllerRef.get() ?: return

            // When the consent gate reports it should show, setup is not queued and the buttons
            // keep their state.
            if (this.operationGate.shouldShow()) {
                return
            }
            // Buttons are disabled before setup is queued; startCamera re-enables them if it finds
            // a camera already open.
            controller.setNavButtonsEnabledFlag(false)
            executor.execute(VellezoResetLiveMakeupTask(controller))
        }

        fun dispatchStartPreview() {
            // The controller is looked up when the task runs, not when it is queued. A failed
            // preview start releases and nulls the camera, but the preview state is still set
            // afterwards.
            executor.execute(Runnable {
                Log.debug("VellezoAICameraCtrl", "startPreview start")
                val controller = controllerRef.get()
                if (controller == null || controller.camera == null) {
                    return@Runnable
                }
                try {
                    controller.camera?.startPreview()
                } catch (e: Exception) {
                    try {
                        controller.camera?.release()
                    } catch (ignored: Exception) {
                    }

                    controller.camera = null
                    Log.errorThrowable("VellezoAICameraCtrl", "startPreview failed", e)
                }

                controller.liveMakeupHost.getMakeupCtrl().setPreviewState(1)
                Log.debug("VellezoAICameraCtrl", "startPreview end")
            })
        }

        fun dispatchStopCamera() {
            val controller = this.controllerRef.get() ?: return
            executor.execute(Runnable {
                controller.stopCamera()
            })
        }
    }

    class CameraSetupRunnable(private val controller: VellezoAIDetectCameraCtrl) : Runnable {
        override fun run() {
            controller.startCamera()
        }
    }

    inner class PostCameraStartedRunnable(
        private val controller: VellezoAIDetectCameraCtrl,
        private val previewWidth: Int,
        private val previewHeight: Int
    ) : Runnable {
        override fun run() {
            controller.applyCameraAreaPadding(previewWidth, previewHeight)
        }
    }

    /**
     * Unchecked cast: the caller's expected view type must match the inflated view, or a
     * ClassCastException is thrown at the call site.
     */
    @Suppress("UNCHECKED_CAST")
    fun <V : View> findViewById(@IdRes viewId: Int): V {
        return this.rootView.findViewById<View>(viewId) as V
    }

    fun getBaseSupport(): ActivityHost {
        return baseSupport
    }

    companion object {
        // What the helpers split out of this class (VellezoSetupTask, VellezoCloseTask,
        // VellezoResultConsumer, VellezoResetLiveMakeupTask, VellezoFrameListener,
        // VellezoEyeShapeListener, VellezoPromotionListener, VellezoSizeFilter) reach through.
        fun layoutCameraAreaOf(ctrl: VellezoAIDetectCameraCtrl, width: Int, height: Int) = ctrl.applyCameraAreaPadding(width, height)

        fun applyCameraParamsOf(ctrl: VellezoAIDetectCameraCtrl) = ctrl.updateFocusController()

        fun setNavButtonsEnabled(ctrl: VellezoAIDetectCameraCtrl, enabled: Boolean) = ctrl.setNavButtonsEnabledFlag(enabled)

        fun getCameraCtrl(ctrl: VellezoAIDetectCameraCtrl): CameraDispatcher = ctrl.cameraDispatcher

        fun setPreviewVisible(ctrl: VellezoAIDetectCameraCtrl, visible: Boolean) = ctrl.setPreviewAlpha(visible)

        fun getCountdownSubject(ctrl: VellezoAIDetectCameraCtrl): PublishSubject<Long> = ctrl.countdownSubject

        fun getResultSubject(ctrl: VellezoAIDetectCameraCtrl): PublishSubject<Any> = ctrl.resultSubject

        fun setDisposable(ctrl: VellezoAIDetectCameraCtrl, disposable: io.reactivex.disposables.Disposable) {
            ctrl.disposable = disposable
        }

        fun getCameraHost(ctrl: VellezoAIDetectCameraCtrl): MakeupCameraController = ctrl.liveMakeupHost

        fun getHandler(ctrl: VellezoAIDetectCameraCtrl): Handler = ctrl.mainHandler

        fun resumeCameraOf(ctrl: VellezoAIDetectCameraCtrl) = ctrl.startCamera()

        fun analyzeEyeShape(ctrl: VellezoAIDetectCameraCtrl, eyeShape: EyeShape): ListenableFuture<Void> = ctrl.analyzeWithShape(eyeShape)

        fun showNetworkErrorDialogOf(ctrl: VellezoAIDetectCameraCtrl) = ctrl.showNetworkErrorDialog()

        fun showAnalyzingEyeOf(ctrl: VellezoAIDetectCameraCtrl, resultUrl: String, tryOnUrl: String, eyeShape: EyeShape) =
            ctrl.showAnalyzingEye(resultUrl, tryOnUrl, eyeShape)

        fun setCameraReady(ctrl: VellezoAIDetectCameraCtrl, ready: Boolean) {
            ctrl.isCameraReady = ready
        }

        /**
         * A null report yields a fresh default report; otherwise only the six score fields are
         * copied.
         */
        private fun copyReport(report: SkinAnalysisReport?): SkinAnalysisReport {
            val copy = SkinAnalysisReport()
            if (report != null) {
                copy.wrinkle_report = report.wrinkle_report
                copy.spot_report = report.spot_report
                copy.texture_report = report.texture_report
                copy.dark_circle_report = report.dark_circle_report
                copy.total_score = report.total_score
                copy.skin_age = report.skin_age
            }
            return copy
        }

        /**
         * A new list on each call, so callers may change it.
         */
        fun getRequiredPermissions(): Collection<String> {
            val required = ArrayList<String>()
            required.add("android.permission.CAMERA")
            required.add("android.permission.INTERNET")
            return required
        }

        /**
         * Complete means every one of the six fields is non-zero; for example a report with
         * skin_age 0 is incomplete, whatever the other scores are.
         */
        private fun isReportComplete(report: SkinAnalysisReport?): Boolean {
            return report != null && report.skin_age != 0 && report.total_score != 0 && report.spot_report != 0
                    && report.wrinkle_report != 0 && report.texture_report != 0 && report.dark_circle_report != 0
        }
    }
}
