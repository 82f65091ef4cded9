/*
 * Runs a camera screen that waits until a face passes lighting, frontal-pose and in-circle checks,
 * counts down, captures a photo and sends it off for aging. Lifecycle calls and SurfaceHolder
 * callbacks set the resumed, active and surfaceReady flags, and CameraHandle then opens and stops
 * the Camera on MakeupCameraController.EXECUTOR, with openCamera and stopCamera synchronized on
 * the controller. PreviewCallback crops each preview frame to the GL output ratio and hands it to
 * the live makeup controller. Its skin-care results return through onSkinCareChecked and
 * onSkinAnalysisReport on the main handler. A complete report with passing quality starts
 * ShotAndCountdownTimer, which leads through startShot and capture to uploadForAging, and from
 * there to openAgingResult or to a dialog that restarts detection.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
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
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.GpuBenchmarkActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKAgingCamEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.AiAgingUtils

import com.torletro.clgpuimage.CLMakeupLiveFilter
import com.torletro.clgpuimage.FilterGroup
import com.torletro.clgpuimage.GPUImage
import com.torletro.clgpuimage.Rotation
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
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
import com.pf.makeupcam.camera.LiveSettings
import com.pf.makeupcam.camera.MakeupCameraController
import com.pf.makeupcam.camera.SkinCare.SkinAnalysisReport
import com.pf.makeupcam.camera.SkinCare.SkinCareCheckResult
import com.pf.makeupcam.utility.AspectRatio
import com.pf.makeupcam.utility.CameraIdUtils as CameraUtils
import com.pf.makeupcam.utility.LiveMakeupBenchmark
import com.pf.ymk.model.BeautyMode

import com.pf.makeupcam.camera.FocusCtrl as FaceDetector
import app.makeup.background.SkinCareListener
import app.makeup.background.SoundPlayer
import app.share.CameraFeatureFlags
import app.content.ToastUtils
import app.editflow.CloudBenchmark
import app.editflow.Session
import app.futures.DefaultFutureCallback
import app.futures.FutureCallbacks
import app.ids.ActivityHost
import intents.ActivityLauncher
import consent.BipaConsentManager
import permissions.PermissionRequest
import tracking.SessionIds
import app.threading.ThreadChecks
import app.util.BitmapUtils
import app.util.HangupListeners
import app.util.ResourceUtils
import app.util.ViewSet
import app.util.ViewThrottler
import w.ToastPadding
import w.dialogs.AlertDialog
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.PublishSubject

import java.io.File
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Takes the hosting activity, the root view used for every view lookup, the GL surface that
 * renders the preview, and a listener told when the screen should close. The callers must call
 * onCreate before any other lifecycle method, because the lateinit views and the sound player are
 * assigned there.
 */
class FaceAgingDetectCameraCtrl(
        val activity: FragmentActivity,
        private val baseSupport: ActivityHost,
        private var rootView: View,
        val cameraGLSurfaceView: GPUImageCameraView,
        private val cameraCtrlListener: CameraListener
) : SurfaceHolder.Callback, SkinCareListener {

    private lateinit var display: Display
    private lateinit var cameraArea: View
    private lateinit var focusAreaView: FocusAreaView
    private lateinit var facingButton: View
    private lateinit var backButton: View
    private lateinit var detectRegion: View
    private lateinit var faceCenterRegion: View
    private lateinit var faceCenterWarningText: TextView
    private lateinit var soundPlayer: SoundPlayer
    private lateinit var countdownTextView: TextView
    private lateinit var takePhotoInView: TextView
    private lateinit var benchmarkResult: LiveMakeupBenchmark.PreviewConfig
    private lateinit var resultImage: ImageView
    private lateinit var hintLightingViews: HintPanel
    private lateinit var hintFrontalFaceViews: HintPanel
    private lateinit var hintFaceInViews: HintPanel
    /**
     * Non-null only between a successful Camera.open in openCamera and the release in stopCamera
     * or in a failed startPreview.
     */
    private var camera: Camera? = null
    /**
     * Created in initViews with the sound player and focus view, then handed to the live
     * controller in onCreate.
     */
    private var faceDetector: FaceDetector? = null
    /**
     * Set by setupPreviewSize when the chosen preview is exactly 640x480 or the chosen frame rate
     * is negative.
     */
    private var lowResolution: Boolean = false
    /**
     * Set by onPause and cleared by onResume; handleReport will not start a countdown while it is
     * true.
     */
    private var paused: Boolean = false
    /**
     * Non-null only while a countdown is pending; each path that drops it calls cancel first, so
     * the shown text is hidden.
     */
    private var countdownTimer: ShotAndCountdownTimer? = null
    private var liveFilter: FilterGroup? = null
    private var skinReport: SkinAnalysisReport? = null
    /**
     * Chooses the camera to open: openCamera passes 0 to setCameraFacing when true and 1
     * otherwise. After opening, it is recomputed from the facing of the camera that actually
     * opened.
     */
    private var backFacing: Boolean = false
    var cameraId: Int = 0
        private set
    /**
     * Gates both skin-care callbacks. It is enabled two seconds after onCreate, on resume when no
     * dialog is showing, and again by restartDetection.
     */
    private var detectionEnabled: Boolean = false
    /**
     * Set while an error or network dialog is up, so that onResume keeps detection off instead of
     * resetting the shot state under the dialog.
     */
    private var dialogShowing: Boolean = false
    /**
     * Written by the frame listener on the rendering side and read by capture on the executor,
     * hence volatile; it stays false until the first frame has been processed.
     */
    @Volatile
    private var ready: Boolean = false
    private var countdownActive: Boolean = false

    /**
     * resumed, active and surfaceReady together decide whether openCamera may open; onPause clears
     * all three so that queued opens do nothing.
     */
    private val resumed: AtomicBoolean = AtomicBoolean(false)
    private val active: AtomicBoolean = AtomicBoolean(false)
    private val surfaceReady: AtomicBoolean = AtomicBoolean(false)
    /**
     * Skin-care callbacks and handleReport ignore results while this is set; openCamera clears it
     * once a camera has opened.
     */
    private val cameraPending: AtomicBoolean = AtomicBoolean(false)
    /**
     * Starts true. onSkinCareChecked sets it for the latest frame, and together with a complete
     * report it decides whether the countdown runs.
     */
    private val qualityPassed: AtomicBoolean = AtomicBoolean(true)
    /**
     * These three camera preferences are read once, when the controller is constructed, and later
     * changes to them are not seen until a new instance is made.
     */
    private val highQualityPreview: Boolean = PreferenceHelper.isCameraSettingFilter()
    private val soundEnabled: Boolean = PreferenceHelper.isCameraSettingSound()
    private val meteringEnabled: Boolean = PreferenceHelper.isCameraSettingFaceMetering()
    /**
     * Emits, for each processed frame, the milliseconds between that frame arriving in
     * onPreviewFrame and its frame listener firing.
     */
    private val timerTicks: PublishSubject<Long> = PublishSubject.create<Long>()
    /**
     * Emits once after the GL view lays out following adjustPreviewLayout; the value emitted is
     * the layout listener itself.
     */
    private val layoutChangeSubject: PublishSubject<Any> = PublishSubject.create<Any>()
    /**
     * Closed in onDestroy.
     */
    val busyState: Session.SessionHolder = Session.SessionHolder()
    private var stateText1: String = ""
    private var stateText2: String = ""
    private var stateText3: String = ""
    private var stateText4: String = ""
    private val firstFaceDetected: AtomicBoolean = AtomicBoolean(false)
    /**
     * Bound to the main looper, so everything posted here (skin-care handling, the preview setup
     * task, enabling detection) runs on the UI thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper(), HandlerCallback())
    /**
     * Uses the host's throttler when it has one, so the screen's clicks share its throttling;
     * otherwise it uses its own.
     */
    private val throttle: ViewThrottler =
            if (baseSupport.getThrottler() != null) baseSupport.getThrottler() else ViewThrottler()
    /**
     * Holds this controller weakly and runs camera work on the shared executor.
     */
    private val cameraHandle: CameraHandle = CameraHandle(this)
    val cameraController: MakeupCameraController = MakeupCameraController(
            cameraGLSurfaceView,
            CLMakeupLiveFilter(),
            GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER,
            activity.supportFragmentManager
    )

    /**
     * Sets a first scale type, turns effects on with a skin-toner configuration and resets the
     * shared live settings. onCreate later switches the scale type to CENTER_CROP before the
     * preview starts.
     */
    init {
        cameraGLSurfaceView.gpuImage.setScaleType(GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER)
        cameraController.liveCtrl.setEffectsEnabled(true)
        cameraController.applyEffect(cameraController.getApplyEffectCtrl().newConfiguration(BeautyMode.SKIN_TONER).build())
        LiveSettings.getInstance().reset()
    }

    /**
     * Starts as an already-disposed instance, so the dispose call in onPause is harmless before
     * setDisposable has stored a real subscription.
     */
    private var disposable: Disposable = Disposables.disposed()
    /**
     * Registers this controller for skin-care callbacks. It is posted one second after the first
     * preview frame, and onPause removes it before clearing the listener so that it cannot
     * re-register afterwards.
     */
    private val skinCareListenerTask: Runnable = Runnable { cameraController.liveCtrl.setSkinCareListener(this) }

    /**
     * Proceeds only when a camera is open and the global busy flag moves from false to true, so a
     * second shot cannot start while one is running. Any other case returns an already-failed
     * future.
     */
    private fun startShot(): ListenableFuture<Void> {
        if (camera != null && LiveMakeupCtrl.compareAndSetBusy(false, true)) {
            setButtonsEnabled(false)
            return takeShot()
        }
        return Futures.immediateFailedFuture(IllegalStateException("Camera is not ready"))
    }

    /**
     * Puts the preview's long and short sides in order, whatever the camera orientation, and
     * scales the long side to the parent width. For example, a 1280x720 preview in a parent 1080
     * wide gives 1280*1080/720 = 1920. The product is computed first in Int arithmetic.
     */
    private fun adjustPreviewLayout(previewWidth: Int, previewHeight: Int) {
        val parent = cameraArea.parent as ViewGroup
        val width = parent.width
        val height = parent.height
        var longSide = previewWidth
        val shortSide: Int
        if (previewWidth > previewHeight) {
            shortSide = previewHeight
        } else {
            shortSide = previewWidth
            longSide = previewHeight
        }
        val scaledHeight = longSide * width / shortSide
        val padding = MakeupCamBaseCtrl.computeCropRect(shortSide, longSide, width, height, scaledHeight, scaledHeight)
        applyPadding(cameraArea, padding)
        // A one-shot listener: it removes itself on the first layout change and then reports that
        // layout through layoutChangeSubject.
        cameraGLSurfaceView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                layoutChangeSubject.onNext(this)
            }
        })
        cameraGLSurfaceView.requestLayout()
    }

    /**
     * Does nothing if initViews has not yet created the detector. Otherwise it points the detector
     * at the current camera, which may be null after stopCamera.
     */
    private fun updateFocusHelper() {
        val detector = faceDetector
        if (detector != null) {
            detector.setCamera(camera)
            detector.setBackCamera(backFacing)
        }
    }

    /**
     * Logs the back event with an end time before telling the listener, so the event is sent even
     * if the listener closes the activity.
     */
    private fun goBack() {
        YMKAgingCamEvent.Builder(YMKAgingCamEvent.Operation.BACK).setEndMilliseconds(System.currentTimeMillis()).send()
        cameraCtrlListener.onBack()
    }

    /**
     * Level 0 disables each panel and clears its text.
     */
    private fun resetHints() {
        hintLightingViews.setLevel(0)
        hintFrontalFaceViews.setLevel(0)
        hintFaceInViews.setLevel(0)
    }

    /**
     * Must run after soundPlayer is assigned in onCreate, because the face detector is built from
     * it. The HintPanel constructors also look up their views here.
     */
    private fun initViews() {
        cameraArea = findViewById(R.id.CameraArea)
        focusAreaView = findViewById(R.id.focusAreaView)
        facingButton = findViewById(R.id.cameraFacingButton)
        backButton = findViewById(R.id.cameraBackButton)
        detectRegion = findViewById(R.id.skinDetectRegion)
        faceCenterWarningText = findViewById(R.id.faceCenterWarningText)
        faceCenterRegion = findViewById(R.id.faceCenterRegion)
        countdownTextView = findViewById(R.id.countdownTextView)
        takePhotoInView = findViewById(R.id.takePhotoText)
        faceDetector = FaceDetector(soundPlayer, focusAreaView)
        resultImage = findViewById(R.id.resultImage)
        hintLightingViews = HintPanel(R.id.detectLightingPanel, R.id.detectLighting)
        hintFrontalFaceViews = HintPanel(R.id.detectFacePanel, R.id.detectFace)
        hintFaceInViews = HintPanel(R.id.detectFaceInCirclePanel, R.id.detectFaceInCircle)
    }

    /**
     * A null or incomplete report, or a failed quality check, keeps the detect region and the face
     * circle visible.
     */
    private fun updateDetectRegion(report: SkinAnalysisReport?) {
        showReportState(isReportComplete(report) && qualityPassed.get())
    }

    /**
     * Both buttons take the global busy flag before they act, so a tap is ignored while a shot, a
     * facing change or a back action holds it. The facing change releases the flag elsewhere,
     * through the reopen and resume paths.
     */
    private fun initListeners() {
        cameraGLSurfaceView.keepScreenOn = true
        cameraGLSurfaceView.holder.addCallback(this)
        facingButton.setOnClickListener(throttle.throttleClick(View.OnClickListener {
            if (LiveMakeupCtrl.compareAndSetBusy(false, true)) {
                setButtonsEnabled(false)
                cameraHandle.changeFacing()
            }
        }))
        backButton.setOnClickListener(throttle.throttleClick(View.OnClickListener {
            if (LiveMakeupCtrl.compareAndSetBusy(false, true)) {
                goBack()
            }
        }))
    }

    /**
     * True hides both the detect region and the face-center circle; false shows them.
     */
    private fun showReportState(complete: Boolean) {
        detectRegion.visibility = if (complete) View.GONE else View.VISIBLE
        setFaceCenterRegionVisible(!complete)
    }

    /**
     * Returns early without camera permissions. If a GPU benchmark has run before, it only
     * refreshes the low-end flag. Otherwise it turns a cloud benchmark result into stored
     * settings, and when there is no cloud result it does nothing.
     */
    fun applyQuickLaunchBenchmark() {
        if (!hasPermissions()) {
            return
        }
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark()) {
            CameraFeatureFlags.updateLowEndDevice()
            return
        }
        val result = CloudBenchmark.getResult()
        if (result != null) {
            QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setBenchmarkDataSource(result.source)
            val spec = result.model
            val resolution = ToastPadding(spec.res_width, spec.res_height)
            // For example, a 1920x1080 spec gives 2,073,600 pixels. The product is taken in Int
            // before conversion, and both camera estimates use the same pixel count and fps.
            val pixels = (resolution.width * resolution.height).toFloat()
            // The first argument is the facing flag: 1 estimates the front camera and 0 the back
            // camera, matching the values openCamera uses.
            val frontConfig = CameraUtils.estimateBenchmark(1, spec.fps, pixels)
            val backConfig = CameraUtils.estimateBenchmark(0, spec.fps, pixels)
            CameraCtrl.saveBenchmarkInfo(GpuBenchmarkActivity.BenchmarkResult.Builder()
                    .fitSize(resolution)
                    .cpuFps(spec.cpu_fps)
                    .gpuFps(spec.fps)
                    .frontCamera(CameraUtils.describe(frontConfig))
                    .backCamera(CameraUtils.describe(backConfig))
                    .build())
            QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.saveDeviceResolution(resolution)
            QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.markBenchmarkResultSent()
        }
    }

    /**
     * Order matters: display and soundPlayer are needed by initViews, and initViews must run
     * before initListeners touches the buttons. Detection stays off until the delayed post two
     * seconds later.
     */
    fun onCreate() {
        display = activity.windowManager.defaultDisplay
        soundPlayer = SoundPlayer(activity)
        initViews()
        initListeners()
        applyQuickLaunchBenchmark()
        CameraUtils.setupWindow(activity)
        Log.debug("FaceAgingDetectCameraCtrl", "setIntentFromCamera to false")
        StatusManager.getInstance().setIntentFromCamera(false)
        StatusManager.getInstance().setFromLiveCamera(false)
        StatusManager.getInstance().setSessionId(SessionIds.newId())
        cameraController.liveCtrl.setFaceDetector(faceDetector)
        // Turns off the four live-controller features before the preview starts.
        cameraController.liveCtrl.setFeatures(false, false, false, false)
        cameraGLSurfaceView.gpuImage.setScaleType(GPUImage.ScaleType.CENTER_CROP_CAMERA_YUV_BUFFER)
        mainHandler.postDelayed({
            detectionEnabled = true
            faceCenterWarningText.text = Globals.getContext()
                    .getString(R.string.skin_care_keep_your_face_inside_the_circle)
        }, 2000L)
    }

    /**
     * Stops any skin-care state through resetDetection before releasing the live controller, then
     * closes the session holder.
     */
    fun onDestroy() {
        Log.debug("FaceAgingDetectCameraCtrl", "Destroy")
        soundPlayer.release()
        resetDetection()
        cameraController.liveCtrl.release()
        busyState.close()
    }

    /**
     * Removes the pending listener registration before clearing the listener. The camera stop is
     * queued on the executor, and the flags are cleared so a queued open will not proceed. Rx work
     * and any countdown are then dropped.
     */
    fun onPause() {
        Log.debug("FaceAgingDetectCameraCtrl", "Pause")
        mainHandler.removeCallbacks(skinCareListenerTask)
        cameraController.liveCtrl.setSkinCareListener(null)
        cameraHandle.stop()
        resumed.set(false)
        active.set(false)
        surfaceReady.set(false)
        setPreviewVisible(false)
        cameraController.liveCtrl.clearFrames()
        cameraController.liveCtrl.onPause()
        disposable.dispose()
        paused = true
        if (countdownTimer != null) {
            countdownTimer?.cancel()
            countdownTimer = null
        }
    }

    /**
     * Clears the busy flag and disables the buttons; openCamera re-enables them once a camera
     * exists. With a dialog still up, detection stays off and the result image is left as it is.
     */
    fun onResume() {
        Log.info("FaceAgingDetectCameraCtrl", "Resume")
        paused = false
        LiveMakeupCtrl.setBusy(false)
        setButtonsEnabled(false)
        resumed.set(true)
        active.set(true)
        if (!dialogShowing) {
            resetShotState()
            resultImage.visibility = View.GONE
            detectionEnabled = true
        } else {
            detectionEnabled = false
        }
        // With only one camera there is nothing to switch to, so the facing button is hidden but
        // keeps its layout space.
        if (Camera.getNumberOfCameras() == 1) {
            facingButton.visibility = View.INVISIBLE
        }
        setWarningVisible(true)
        faceCenterWarningText.text = Globals.getContext()
                .getString(R.string.skin_care_keep_your_face_inside_the_circle)
        cameraController.liveCtrl.onResume()
        // When the surface is already there, the camera starts now. Otherwise the preview is
        // hidden and starting is left to surfaceCreated.
        if (surfaceReady.get()) {
            cameraHandle.start()
        } else {
            setPreviewVisible(false)
            cameraGLSurfaceView.visibility = View.INVISIBLE
            cameraGLSurfaceView.visibility = View.VISIBLE
        }
        // Stores the start time that later events use with their own end times.
        YMKAgingCamEvent.setStartMilliseconds(System.currentTimeMillis())
        YMKAgingCamEvent.Builder(YMKAgingCamEvent.Operation.PAGE_VIEW).send()
    }

    fun onStart() {
        Log.debug("FaceAgingDetectCameraCtrl", "Start")
        // Paired with onStop, which recycles the same bitmaps.
        focusAreaView.loadBitmaps()
    }

    fun onStop() {
        Log.debug("FaceAgingDetectCameraCtrl", "Stop")
        focusAreaView.recycleBitmaps()
    }

    /**
     * Returns a cancelled future when no frame has been processed yet, after posting the buttons
     * back to enabled. Otherwise it requests a front- or back-facing capture that keeps the
     * original and applies makeup, and completes the future in onCaptured whether or not a result
     * arrived.
     */
    @WorkerThread
    private fun capture(): ListenableFuture<Void> {
        if (!ready) {
            mainHandler.post { setButtonsEnabled(true) }
            return Futures.immediateCancelledFuture<Void>()
        }
        val future = SettableFuture.create<Void>()
        val builder = CaptureSettings.Builder()
        builder.setFrontCamera(!backFacing).setKeepOriginal(true).setApplyMakeup(true)
        cameraController.makeupCtrl.capture(builder.build(), null, object : LiveMakeupCtrl.CaptureCallback {
            override fun onCaptured(result: LiveMakeupCtrl.LiveMakeupResult?) {
                // The displayed image is result.bitmap, while the upload uses originalResultImage,
                // the copy kept by setKeepOriginal.
                if (HangupListeners.isActivityAlive(activity) && result != null) {
                    val bitmap = result.originalResultImage
                    resultImage.visibility = View.VISIBLE
                    resultImage.setImageBitmap(result.bitmap)
                    YMKAgingCamEvent.Builder(YMKAgingCamEvent.Operation.COMPLETE_CAPTURE)
                            .setEndMilliseconds(System.currentTimeMillis()).send()
                    uploadForAging(bitmap)
                }
                future.set(null)
            }

            // Without network it shows the network dialog, whose Retry calls this again with the
            // same bitmap. Otherwise it saves the bitmap, decodes the saved file, skin-smooths it
            // and writes an ARGB_8888 copy as a JPEG. It then emits the saved path and the
            // smoothed path as a pair.
            fun uploadForAging(bitmap: Bitmap) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    showNetworkErrorDialog(Runnable { uploadForAging(bitmap) })
                    return
                }
                // A busy action held for the whole upload chain; doFinally closes it on success,
                // on error and on disposal.
                val busy = (activity as BaseFragmentActivity).createAction(0L, 0)
                val subscription = AiAgingUtils.saveAgingBitmap(bitmap)
                        .flatMap { uploadPhoto ->
                            val sourceBitmap = BitmapFactory.decodeFile(File(uploadPhoto).canonicalPath)
                            Single.just(AiAgingUtils.applySkinSmooth(sourceBitmap)).map { wrapper ->
                                val smoothBitmap = Bitmap.createBitmap(wrapper.width.toInt(),
                                        wrapper.height.toInt(), Bitmap.Config.ARGB_8888)
                                wrapper.copyToBitmap(smoothBitmap)
                                // The nanosecond timestamp in the name keeps repeated captures
                                // from overwriting each other inside the aging folder.
                                val path = DownloadFolderHelper.getAiAgingFolder() + "/" + System.nanoTime() + "_skinsmooth.jpg"
                                BitmapUtils.dumpBitmap(smoothBitmap, Bitmap.CompressFormat.JPEG, path)
                                Pair(uploadPhoto, path)
                            }
                        }
                        .doFinally { busy.close() }
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(io.reactivex.functions.Consumer<Pair<String, String>> { pair ->
                            openAgingResult(pair.first, pair.second)
                        }, io.reactivex.functions.Consumer<Throwable> { e ->
                            Log.errorThrowable("FaceAgingDetectCameraCtrl", "error!", e)
                            // Only AgingUploadException is shown to the user; other errors
                            // restart detection.
                            if (e is AiAgingUtils.AgingUploadException) {
                                showErrorDialog(e.message)
                            } else {
                                restartDetection()
                            }
                        })
                (activity as BaseFragmentActivity).addDisposable(subscription)
            }

            // Stopping the camera at the shutter freezes detection while the capture is processed;
            // restartDetection or a resume reopens it.
            override fun onShutter() {
                cameraHandle.stop()
            }
        })
        return future
    }

    /**
     * Shows the face circle again and clears the live controller's skin-care state, so the next
     * report starts from scratch.
     */
    private fun resetDetection() {
        setFaceCenterRegionVisible(true)
        cameraController.liveCtrl.resetSkinCare()
    }

    /**
     * Must run off the main thread. The UI changes are posted, then the camera is stopped, old
     * frames are cleared and openCamera runs on this thread. The open still needs the surface,
     * resumed and active flags.
     */
    @WorkerThread
    private fun reopenCamera() {
        ThreadChecks.assertNotMainThread()
        Log.info("FaceAgingDetectCameraCtrl", "reopenCamera")
        activity.runOnUiThread {
            setPreviewVisible(false)
            setButtonsEnabled(false)
        }
        stopCamera()
        cameraController.liveCtrl?.clearFrames()
        openCamera()
    }

    /**
     * Restores the detection state after a dialog or a failed upload. The busy flag is cleared
     * before the camera reopens, so the buttons can act once openCamera enables them.
     */
    private fun restartDetection() {
        detectionEnabled = true
        resetDetection()
        LiveMakeupCtrl.setBusy(false)
        resetShotState()
        cameraHandle.reopen()
    }

    /**
     * Leaves the buttons visible but disabled; openCamera enables them once a camera is open.
     */
    private fun resetShotState() {
        if (countdownTimer != null) {
            countdownTimer?.cancel()
            countdownTimer = null
        }
        setButtonsEnabled(false)
        setButtonsVisible(true)
        resetHints()
        showReportState(false)
        resultImage.visibility = View.GONE
    }

    /**
     * Clears the pressed state before disabling, so a button that was being touched does not stay
     * drawn as pressed.
     */
    private fun setButtonsEnabled(enabled: Boolean) {
        val views = ViewSet.ofViews(backButton, facingButton)
        if (!enabled) {
            views.setPressed(false)
        }
        views.setEnabled(enabled)
    }

    private fun setButtonsVisible(visible: Boolean) {
        if (visible) {
            backButton.visibility = View.VISIBLE
            facingButton.visibility = View.VISIBLE
        } else {
            backButton.visibility = View.INVISIBLE
            facingButton.visibility = View.INVISIBLE
        }
    }

    /**
     * Uses alpha rather than visibility, so the GL surface and its SurfaceHolder stay alive while
     * the preview is hidden.
     */
    private fun setPreviewVisible(visible: Boolean) {
        if (visible) {
            cameraGLSurfaceView.alpha = 1.0f
        } else {
            cameraGLSurfaceView.alpha = 0.0f
        }
    }

    private fun setWarningVisible(visible: Boolean) {
        if (visible) {
            faceCenterWarningText.visibility = View.VISIBLE
        } else {
            faceCenterWarningText.visibility = View.INVISIBLE
        }
    }

    /**
     * Computes the orientation from the current display rotation and the chosen camera id; with no
     * camera open nothing happens.
     */
    private fun setupDisplayOrientation() {
        val orientation = CameraUtils.getDisplayOrientation(display.rotation, cameraId)
        camera?.setDisplayOrientation(orientation)
    }

    /**
     * Picks a preview size from stored benchmark data, applies it with a matching picture size and
     * a focus mode, and returns the size, which is null when no camera is open.
     */
    private fun setupPreviewSize(): Camera.Size? {
        val parameters = camera?.parameters
        val supportedPreviewSizes = parameters?.supportedPreviewSizes
        // Defaults to 16:9 and falls back to 4:3 when a stored device resolution does not match
        // 16:9. Without a stored resolution, selection ignores the ratio.
        var ratio = AspectRatio.RATIO_16_TO_9
        val cameraResolution = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getDeviceResolution()
        val hasRatio: Boolean
        if (cameraResolution.width > 0 && cameraResolution.height > 0) {
            if (!ratio.matches(cameraResolution.width, cameraResolution.height)) {
                ratio = AspectRatio.RATIO_4_TO_3
            }
            hasRatio = true
        } else {
            hasRatio = false
        }
        val fps = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getFps()
        val resolution = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getResolution()
        Log.debug("FaceAgingDetectCameraCtrl",
                "setupPreviewSize(): benchmark from = " + QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getBenchmarkDataSource())
        // Results whose source is from_benchmark choose by frame rate against the 15 fps
        // threshold; any other source chooses the size closest to the stored resolution.
        benchmarkResult = if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getBenchmarkDataSource() == "from_benchmark") {
            // from old
            val pixels = (resolution.width * resolution.height).toFloat()
            if (hasRatio) {
                LiveMakeupBenchmark.selectFrameRateByRatioFromSizes(ratio, supportedPreviewSizes, fps, pixels, getBenchmarkThreshold())
            } else {
                LiveMakeupBenchmark.selectFrameRateFromSizes(supportedPreviewSizes, fps, pixels, getBenchmarkThreshold())
            }
        } else {
            // from new
            if (hasRatio) {
                LiveMakeupBenchmark.selectPreviewByRatioFromSizes(ratio, supportedPreviewSizes, resolution.width, resolution.height, false)
            } else {
                LiveMakeupBenchmark.selectClosestPreviewFromSizes(supportedPreviewSizes, resolution.width, resolution.height, false)
            }
        }
        Log.debug("FaceAgingDetectCameraCtrl", "setupPreviewSize(): result width = " + benchmarkResult.size.width
                + ", benchmarkResult.size.height = " + benchmarkResult.size.height)
        val currentCamera = camera
        val size: Camera.Size? = if (currentCamera != null) {
            currentCamera.Size(benchmarkResult.size.width, benchmarkResult.size.height)
        } else {
            null
        }
        if (parameters != null) {
            if (size != null) {
                cameraController.liveCtrl.filter.setFrameSize(size.width, size.height)
                parameters.setPreviewSize(size.width, size.height)
                parameters.previewFormat = 17
            }
            // Sets a picture size only when the camera supports one exactly equal to the preview
            // size; otherwise the camera keeps its default picture size.
            for (pictureSize in parameters.supportedPictureSizes) {
                if (size != null && pictureSize.width == size.width && pictureSize.height == size.height) {
                    parameters.setPictureSize(size.width, size.height)
                }
            }
            val supportedFocusModes = parameters.supportedFocusModes
            // Prefers auto over continuous-picture here; openCamera may override this afterwards
            // when the demo config enables focus mode.
            if (supportedFocusModes.contains("auto")) {
                parameters.focusMode = "auto"
            } else if (supportedFocusModes.contains("continuous-picture")) {
                parameters.focusMode = "continuous-picture"
            }
            camera?.parameters = parameters
        }
        cameraController.liveCtrl.setCameraPreviewSize(size)
        lowResolution = (benchmarkResult.size.width == 640 && benchmarkResult.size.height == 480)
                || benchmarkResult.frameRate < 0.0f
        return size
    }

    /**
     * Marks a dialog as showing so onResume leaves detection off. OK restarts detection, and
     * dismissal clears the flag.
     */
    private fun showErrorDialog(message: String?) {
        if (HangupListeners.activityAlive(activity).isAlive()) {
            dialogShowing = true
            AlertDialog.StyledBuilder(activity).setNoTitle()
                    .setMessage(message ?: "")
                    .setPositiveButton(R.string.dialog_Ok) { _, _ -> restartDetection() }
                    .setOnDismissListener { dialogShowing = false }
                    .show()
        }
    }

    /**
     * OK does nothing itself, so detection restarts in the dismiss listener. Retry sets
     * isClickRetry before running the runnable, so the dismiss listener skips the restart while
     * the retried step runs.
     */
    private fun showNetworkErrorDialog(runnable: Runnable?) {
        if (HangupListeners.activityAlive(activity).isAlive()) {
            dialogShowing = true
            var isClickRetry = false
            AlertDialog.StyledBuilder(activity).setNoTitle()
                    .setMessageRes(R.string.network_not_available)
                    // Detection is restarted by the dismiss listener below.
                    .setPositiveButton(R.string.dialog_Ok) { _, _ -> }
                    .setNegativeButton(R.string.more_retry) { _, _ ->
                        isClickRetry = true
                        runnable?.run()
                    }
                    .setOnDismissListener {
                        if (!isClickRetry) {
                            restartDetection()
                            isClickRetry = false
                            dialogShowing = false
                        }
                    }
                    .show()
        }
    }

    /**
     * The surface only counts as ready while the controller is resumed and active.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.debug("FaceAgingDetectCameraCtrl", "surfaceCreated")
        if (resumed.get() && active.get()) {
            surfaceReady.set(true)
            cameraHandle.start()
        }
    }

    /**
     * Clears the flag first, so an open already queued will not proceed without a surface, then
     * queues the stop and hides the preview.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.debug("FaceAgingDetectCameraCtrl", "surfaceDestroyed")
        surfaceReady.set(false)
        cameraHandle.stop()
        setPreviewVisible(false)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.debug("FaceAgingDetectCameraCtrl", "surfaceChanged")
    }

    /**
     * Stops the camera on the worker thread, then flips backFacing and restarts on the UI thread,
     * so the next openCamera picks the other camera id.
     */
    @WorkerThread
    private fun changeCameraFacing() {
        ThreadChecks.assertNotMainThread()
        Log.debug("FaceAgingDetectCameraCtrl", "changeCameraFacing")
        activity.runOnUiThread { setPreviewVisible(false) }
        stopCamera()
        cameraController.liveCtrl?.clearFrames()
        Globals.runOnUiThread {
            backFacing = !backFacing
            cameraHandle.start()
        }
    }

    /**
     * Synchronized with stopCamera, so an open and a stop queued back to back cannot interleave.
     * It opens only when no camera is open and the surface, resumed and active flags are all set.
     */
    @WorkerThread
    @Synchronized
    private fun openCamera() {
        ThreadChecks.assertNotMainThread()
        val canOpen = surfaceReady.get() && resumed.get() && active.get()
        if (camera == null && canOpen) {
            try {
                setCameraFacing(if (backFacing) 0 else 1)
                try {
                    // On failure, every branch below shows the same permission toast; only the log
                    // text depends on the installed packages and the manufacturer. The screen then
                    // closes through goBack.
                    camera = Camera.open(cameraId)
                } catch (e: Exception) {
                    try {
                        camera?.release()
                    } catch (ignored: Exception) {
                    }
                    camera = null
                    if (!PackageUtils.isPackageInstalled(Globals.getContext(), "com.huawei.pmplus")
                            && !PackageUtils.isPackageInstalled(Globals.getContext(), "com.lbe.security.miui")) {
                        val manufacturer = Build.MANUFACTURER
                        if (!"Xiaomi".equals(manufacturer, ignoreCase = true)
                                && !"HUAWEI".equals(manufacturer, ignoreCase = true)) {
                            Log.debug("FaceAgingDetectCameraCtrl", "Open Camera failed: Permission denied.")
                            ToastUtils.showRes(R.string.camera_permission_warning_message)
                        } else {
                            Log.debug("FaceAgingDetectCameraCtrl",
                                    "Open Camera failed: com.huawei.pmplus or com.lbe.security.miui package is installed.")
                            ToastUtils.showRes(R.string.camera_permission_warning_message)
                        }
                    } else {
                        Log.debug("FaceAgingDetectCameraCtrl",
                                "Open Camera failed: com.huawei.pmplus or com.lbe.security.miui package is installed.")
                        ToastUtils.showRes(R.string.camera_permission_warning_message)
                    }
                    goBack()
                    return
                }
                // Everything after this point depends on the order of steps: the preview size must
                // be chosen before the parameters are read back, and backFacing is refreshed from
                // the opened camera before the orientation and focus are set.
                cameraPending.set(false)
                setupPreviewSize()
                backFacing = CameraUtils.getFacing(cameraId) == 0
                val parameters = camera?.parameters
                setupDisplayOrientation()
                if (LiveDemoConfigHelper.getInstance().isFocusModeEnabled()) {
                    if (CameraUtils.supportsContinuousFocus(parameters)) {
                        parameters?.focusMode = "continuous-picture"
                        // The auto-focus move callback is set only for a back camera and does
                        // nothing.
                        if (backFacing) {
                            camera?.setAutoFocusMoveCallback { _, _ -> }
                        }
                    } else if (CameraUtils.isAutoFocusSupported(parameters) && parameters != null) {
                        parameters.focusMode = "auto"
                    }
                }
                camera?.parameters = parameters
                val previewWidth = benchmarkResult.size.width
                val previewHeight = benchmarkResult.size.height
                // Frames are cropped against the benchmark preview size chosen above.
                camera?.setPreviewCallback(PreviewCallback(previewWidth, previewHeight))
                cameraController.liveCtrl.setCamera(camera, cameraId)
                setupLiveFilter()
                // Layout waits for the main thread; the setup task posted there reaches back
                // through the companion helpers.
                postLayoutPreview(previewWidth, previewHeight)
            } catch (e: Exception) {
                if (camera != null) {
                    camera?.release()
                    camera = null
                }
                activity.runOnUiThread {
                    ToastUtils.createBuilder()
                            .setMessage(ResourceUtils.getString(R.string.launcherNoCameraAvailable)).show()
                    goBack()
                }
            }
            return
        }
        // Reached when a camera is already open or opening is not allowed; the buttons are enabled
        // only in the first case.
        if (camera != null) {
            activity.runOnUiThread { setButtonsEnabled(true) }
        }
    }

    /**
     * Checks the network again before launching, so a connection lost after the upload offers a
     * retry. Otherwise it clears dialogShowing and starts the aging result activity with both file
     * paths.
     */
    private fun openAgingResult(cropPath: String, skinSmoothPath: String) {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetworkErrorDialog(Runnable { openAgingResult(cropPath, skinSmoothPath) })
            return
        }
        dialogShowing = false
        val intent = ActivityLauncher.createAgingTimeTravelIntent(activity, activity.intent, cropPath, skinSmoothPath, true)
        activity.startActivity(intent)
    }

    /**
     * Does nothing when no camera is open. Rendering and the frame-rate listener are detached
     * before the preview stops. Exceptions from stopPreview and release are logged, so the camera
     * reference is always cleared.
     */
    @Synchronized
    fun stopCamera() {
        if (camera == null) {
            return
        }
        Log.info("FaceAgingDetectCameraCtrl", "stopCamera")
        cameraGLSurfaceView.setRenderFrameRateListener(null)
        cameraController.liveCtrl.stopRendering()
        try {
            camera?.stopPreview()
        } catch (e: Exception) {
            Log.errorThrowable("FaceAgingDetectCameraCtrl", "stopCamera", e)
        }
        cameraController.liveCtrl.onCameraStopped()
        try {
            camera?.release()
        } catch (e: Exception) {
            Log.errorThrowable("FaceAgingDetectCameraCtrl", "stopCamera", e)
        }
        camera = null
    }

    /**
     * Plays the shutter sound, then runs capture on the controller's executor. On failure it
     * clears the busy flag and reopens the camera before passing the error on; cleanup always
     * completes the returned future.
     */
    private fun takeShot(): ListenableFuture<Void> {
        soundPlayer.play(2)
        val future = SettableFuture.create<Void>()
        cameraController.executor.execute {
            FutureCallbacks.addCallback(capture(), object : DefaultFutureCallback<Void>() {
                override fun onFailure(t: Throwable) {
                    Log.errorThrowable("FaceAgingDetectCameraCtrl", "[takeShot] - onFailure: ", t)
                    LiveMakeupCtrl.setBusy(false)
                    cameraHandle.reopen()
                    future.setException(t)
                }

                override fun cleanup() {
                    Log.info("FaceAgingDetectCameraCtrl", "[takeShot] - onFinish")
                    future.set(null)
                }
            })
        }
        return future
    }

    /**
     * Used only by the frame-rate selection path in setupPreviewSize.
     */
    fun getBenchmarkThreshold(): Float {
        return 15.0f
    }

    /**
     * Each level runs from 0 to 3: 0 means unmeasured and 1 fails. Lighting quality 2 and 3 keep
     * their values and anything else maps to 1; frontal quality 2 maps to 3, otherwise 1;
     * face-area quality 3 stays 3, otherwise 1. For example, qualities 2, 2 and 3 give levels 2, 3
     * and 3, which pass and clear the warning.
     */
    override fun onSkinCareChecked(result: SkinCareCheckResult?) {
        mainHandler.post {
            if (!cameraPending.get() && detectionEnabled) {
                if (result != null) {
                    if (result.m_is_face_detected && !firstFaceDetected.get()) {
                        firstFaceDetected.set(true)
                        YMKAgingCamEvent.Builder(YMKAgingCamEvent.Operation.FIRST_FACE_DETECTED)
                                .setEndMilliseconds(System.currentTimeMillis()).send()
                    }
                    var faceAreaLevel = 3
                    val lightingLevel: Int
                    // Set when any of the qualities could not be measured yet
                    var hasUnknown: Boolean
                    // A 0 for any of the three qualities sets hasUnknown, which zeroes all three
                    // hints and falls through to the keep-inside-circle warning with quality
                    // marked failed.
                    if (result.m_lighting_quality != 0) {
                        lightingLevel = when (result.m_lighting_quality) {
                            2 -> 2
                            3 -> 3
                            else -> 1
                        }
                        hasUnknown = false
                    } else {
                        hasUnknown = true
                        lightingLevel = 0
                    }
                    val frontalLevel: Int
                    if (result.m_face_frontal_quality != 0) {
                        frontalLevel = if (result.m_face_frontal_quality == 2) 3 else 1
                    } else {
                        hasUnknown = true
                        frontalLevel = 0
                    }
                    if (result.m_face_area_quality != 0) {
                        if (result.m_face_area_quality != 3) {
                            faceAreaLevel = 1
                        }
                    } else {
                        hasUnknown = true
                        faceAreaLevel = 0
                    }
                    hintLightingViews.setLevel(if (hasUnknown) 0 else lightingLevel)
                    hintFrontalFaceViews.setLevel(if (hasUnknown) 0 else frontalLevel)
                    hintFaceInViews.setLevel(if (hasUnknown) 0 else faceAreaLevel)
                    // The warnings are checked in a fixed order, lighting then frontal pose then
                    // face area, so only the first failing one is shown. A face-area quality of 1
                    // gets the too-far message.
                    if (result.m_is_face_detected && !hasUnknown) {
                        if (1 == lightingLevel) {
                            qualityPassed.set(false)
                            faceCenterWarningText.text = Globals.getContext()
                                    .getString(R.string.skin_care_light_warning)
                        } else if (1 == frontalLevel) {
                            qualityPassed.set(false)
                            faceCenterWarningText.text = Globals.getContext()
                                    .getString(R.string.skin_care_frontal_face_warning)
                        } else if (1 == faceAreaLevel) {
                            qualityPassed.set(false)
                            if (result.m_face_area_quality == 1) {
                                faceCenterWarningText.text = Globals.getContext()
                                        .getString(R.string.skin_care_too_far_away)
                            } else {
                                faceCenterWarningText.text = Globals.getContext()
                                        .getString(R.string.skin_care_keep_your_face_inside_the_circle)
                            }
                        } else {
                            qualityPassed.set(true)
                            faceCenterWarningText.text = ""
                            resetHints()
                        }
                    } else {
                        qualityPassed.set(false)
                        faceCenterWarningText.text = Globals.getContext()
                                .getString(R.string.skin_care_keep_your_face_inside_the_circle)
                    }
                }
            }
        }
    }

    /**
     * Only stores the id; the camera itself is opened in openCamera.
     */
    private fun setCameraFacing(facingFlag: Int) {
        cameraId = CameraUtils.getCameraId(facingFlag)
    }

    private fun setFaceCenterRegionVisible(visible: Boolean) {
        faceCenterRegion.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Runs one step later on the main thread than onSkinAnalysisReport. A complete, passing report
     * on a resumed screen starts a three-count countdown if none is running; any report that is no
     * longer complete or passing cancels it.
     */
    private fun handleReport(report: SkinAnalysisReport?) {
        mainHandler.post {
            if (cameraPending.get()) {
                return@post
            }
            if (countdownTimer == null && isReportComplete(report) && qualityPassed.get() && !paused) {
                countdownTimer = ShotAndCountdownTimer()
                countdownTimer?.start(3)
            }
            val incomplete = !(isReportComplete(report) && qualityPassed.get())
            if (countdownTimer != null && incomplete) {
                countdownTimer?.cancel()
                countdownTimer = null
            }
            updateDetectRegion(report)
        }
    }

    private fun isCountdownActive(): Boolean {
        return countdownActive
    }

    /**
     * Checks every permission returned by getRequiredPermissions.
     */
    fun hasPermissions(): Boolean {
        return PermissionRequest.hasPermissions(activity, getRequiredPermissions())
    }

    /**
     * Always consumes the back press and closes through the listener.
     */
    fun onBackPressed(): Boolean {
        goBack()
        return true
    }

    fun startCamera() {
        cameraHandle.start()
    }

    private fun applyPadding(view: View, rect: Rect) {
        view.setPadding(0, 0, 0, 0)
    }

    private fun setCountdownActive(countdownActive: Boolean) {
        this.countdownActive = countdownActive
    }

    /**
     * Posts the setup to the main thread, because openCamera runs on the executor.
     */
    private fun postLayoutPreview(previewWidth: Int, previewHeight: Int) {
        mainHandler.post(FaceAgingSetupTask(this, previewWidth, previewHeight))
    }

    /**
     * Keeps a copy of the report in skinReport, then evaluates the original. Reports are dropped
     * while detection is off or the camera is pending.
     */
    override fun onSkinAnalysisReport(report: SkinAnalysisReport?) {
        mainHandler.post {
            if (!cameraPending.get() && detectionEnabled) {
                skinReport = copyReport(report)
                handleReport(report)
            }
        }
    }

    /**
     * Runs on the GL view's queue. The effects, intensity 50, quality and metering are reapplied
     * on every open, but the filter group is rebuilt only when the view no longer shows the
     * current group.
     */
    private fun setupLiveFilter() {
        cameraController.queueOnView {
            val filter: CLMakeupLiveFilter = cameraController.liveCtrl.filter
            if (LiveDemoConfigHelper.getInstance().isDemoMode()) {
                filter.setDemoConfig(LiveDemoConfigHelper.getInstance().getFilterConfig())
            }
            cameraController.liveCtrl.resetEffects()
            cameraController.liveCtrl.setIntensity(50)
            cameraController.liveCtrl.setHighQuality(highQualityPreview)
            cameraController.liveCtrl.setMetering(meteringEnabled)
            if (liveFilter != null && liveFilter === cameraGLSurfaceView.filter) {
                return@queueOnView
            }
            liveFilter = FilterGroup()
            liveFilter?.addFilter(filter)
            cameraGLSurfaceView.filter = liveFilter
        }
    }

    /**
     * The cast is unchecked, so a wrong type only fails where the caller uses the result.
     */
    fun <V : View> findViewById(@IdRes id: Int): V {
        val view = rootView.findViewById<View>(id)
        @Suppress("UNCHECKED_CAST")
        return view as V
    }

    companion object {
        // What the helpers split out of this class (FaceAgingSetupTask, FaceAgingCloseTask,
        // FaceAgingResultConsumer, FaceAgingResetLiveMakeupTask, FaceAgingFrameListener,
        // FaceAgingSizeFilter) reach through.
        fun layoutCameraAreaOf(ctrl: FaceAgingDetectCameraCtrl, width: Int, height: Int) = ctrl.adjustPreviewLayout(width, height)

        fun updateFaceDetectorOf(ctrl: FaceAgingDetectCameraCtrl) = ctrl.updateFocusHelper()

        fun setControlsEnabled(ctrl: FaceAgingDetectCameraCtrl, enabled: Boolean) = ctrl.setButtonsEnabled(enabled)

        fun getCameraHandle(ctrl: FaceAgingDetectCameraCtrl): CameraHandle = ctrl.cameraHandle

        fun setPreviewAlpha(ctrl: FaceAgingDetectCameraCtrl, visible: Boolean) = ctrl.setPreviewVisible(visible)

        fun getTimerTicks(ctrl: FaceAgingDetectCameraCtrl): PublishSubject<Long> = ctrl.timerTicks

        fun getCameraEventSubject(ctrl: FaceAgingDetectCameraCtrl): PublishSubject<Any> = ctrl.layoutChangeSubject

        fun setDisposable(ctrl: FaceAgingDetectCameraCtrl, disposable: Disposable) {
            ctrl.disposable = disposable
        }

        fun getCameraSession(ctrl: FaceAgingDetectCameraCtrl): MakeupCameraController = ctrl.cameraController

        fun getMainHandler(ctrl: FaceAgingDetectCameraCtrl): Handler = ctrl.mainHandler

        fun openCameraOf(ctrl: FaceAgingDetectCameraCtrl) = ctrl.openCamera()

        fun setReady(ctrl: FaceAgingDetectCameraCtrl, ready: Boolean) {
            ctrl.ready = ready
        }


        // Report helpers

        private fun copyReport(report: SkinAnalysisReport?): SkinAnalysisReport {
            // Always returns a new report; a null input yields a default report with none of the
            // six fields copied.
            val r = SkinAnalysisReport()
            if (report != null) {
                r.wrinkle_report = report.wrinkle_report
                r.spot_report = report.spot_report
                r.texture_report = report.texture_report
                r.dark_circle_report = report.dark_circle_report
                r.total_score = report.total_score
                r.skin_age = report.skin_age
            }
            return r
        }

        /**
         * True only when all six fields are nonzero; a 0 in any of them means that part has not
         * been reported.
         */
        private fun isReportComplete(report: SkinAnalysisReport?): Boolean {
            return report != null
                    && report.skin_age != 0
                    && report.total_score != 0
                    && report.spot_report != 0
                    && report.wrinkle_report != 0
                    && report.texture_report != 0
                    && report.dark_circle_report != 0
        }

        // Permissions helper

        fun getRequiredPermissions(): Collection<String> {
            // hasPermissions requires every entry.
            val list = ArrayList<String>()
            list.add(Manifest.permission.CAMERA)
            list.add(Manifest.permission.INTERNET)
            return list
        }
    }

    // Inner classes

    interface CameraListener {
        /**
         * Called from goBack, by the back button, by onBackPressed, and when the camera fails to
         * open.
         */
        fun onBack()
    }

    /**
     * Returning false passes every message on to the handler's own handleMessage.
     */
    inner class HandlerCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            return false
        }
    }

    /**
     * Created inside the main-thread post in handleReport, so its no-argument Handler binds to the
     * main looper.
     */
    inner class ShotAndCountdownTimer {
        private var count: Int = 0
        private var task: CountdownTask? = null
        private val handler: Handler = Handler()

        /**
         * Cancels any running countdown first, so a second start never leaves two tasks posting.
         */
        fun start(seconds: Int) {
            cancel()
            count = seconds
            val newTask = CountdownTask()
            task = newTask
            newTask.start()
        }

        /**
         * Fails the task's future with the inner cancellation type, removes its pending post and
         * hides both texts. Calling it with no task running only hides the texts.
         */
        fun cancel() {
            setCountdownActive(false)
            if (task != null) {
                task!!.future.setException(Exception())
                handler.removeCallbacks(task!!)
                task = null
            }
            countdownTextView.visibility = View.GONE
            takePhotoInView.visibility = View.GONE
        }

        private fun showCountdown(text: CharSequence, textSize: Float) {
            countdownTextView.visibility = View.VISIBLE
            countdownTextView.text = text
            countdownTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            takePhotoInView.visibility = View.VISIBLE
        }

        /**
         * Runs startShot on the controller executor and chains its outcome into the returned
         * future.
         */
        fun shoot(): ListenableFuture<Void> {
            val future = SettableFuture.create<Void>()
            val executor: Executor = cameraController.executor
            executor.execute { future.setFuture(startShot()) }
            return future
        }

        /**
         * A CancellationException subtype, so a cancelled countdown completes the task future as
         * cancelled; it logs when created.
         */
        inner class Exception : CancellationException() {
            init {
                Log.info("FaceAgingDetectCameraCtrl", "ShotAndCountdownTimer#Exception")
            }
        }

        inner class CountdownTask : Runnable {
            /**
             * Completes with the shot's outcome, or with the cancellation from cancel.
             */
            val future: SettableFuture<Void> = SettableFuture.create()

            fun start() {
                setCountdownActive(true)
                run()
            }

            /**
             * Each tick shows the count, plays a sound if enabled and posts itself again 700 ms
             * later. After start(3) the display shows 3, then 2 at 700 ms, then 1 at 1400 ms, and
             * the shot starts at 2100 ms.
             */
            override fun run() {
                if (count > 0 && isCountdownActive()) {
                    showCountdown(count.toString(), ResourceUtils.getDimension(
                            if (count > 0) R.dimen.t126dp else R.dimen.t47dp))
                    handler.postDelayed(this, 700L)
                    if (soundEnabled) {
                        soundPlayer.play(1)
                    }
                    count -= 1
                } else {
                    countdownTextView.text = null
                    takePhotoInView.visibility = View.GONE
                    future.setFuture(shoot())
                    finish()
                }
            }

            fun finish() {
                setCountdownActive(false)
            }
        }
    }

    /**
     * Receives raw preview frames from the camera, crops them to the GL output aspect and forwards
     * them to the live controller.
     */
    inner class PreviewCallback(private val previewW: Int, private val previewH: Int) : Camera.PreviewCallback {
        /**
         * Cleared after the first frame, including when processing throws, so the listener
         * registration is scheduled only once per callback.
         */
        private var firstFrame: Boolean = true
        private var frameReceived: Boolean = true
        private val screenRatio: Float = getScreenRatio()
        private val ratio: Float = previewW.toFloat() / previewH
        private val previewRatio: Float = ratio
        private val ratioRange: Range<Float> = Range.open(previewRatio - 0.1f, previewRatio + 0.1f)
        /**
         * Tracks the last size sent to the live controller, so a size change is pushed only once.
         */
        private var currentWidth: Int = previewW
        private var currentHeight: Int = previewH

        /**
         * Returns the uncropped frame if the camera info cannot be read. Otherwise it works out
         * the rotation, orients the output size to match and crops the data in place when the
         * ratios differ.
         */
        private fun cropFrame(data: ByteArray, previewW: Int, previewH: Int, frameW: Int, frameH: Int): LiveMakeupCtrl.FrameData {
            var frameWidth = frameW
            var frameHeight = frameH
            val frame = LiveMakeupCtrl.FrameData()
            frame.data = data
            frame.width = previewW
            frame.height = previewH
            frame.firstFrame = firstFrame
            val info: Camera.CameraInfo
            try {
                info = CameraUtils.getCameraInfo(cameraId)
            } catch (e: Exception) {
                Log.errorThrowable("FaceAgingDetectCameraCtrl", "onApplyOnPreview", e)
                return frame
            }
            val degrees = toDegrees(display.rotation)
            // A front camera mirrors, so its rotation is subtracted from 360. For example, a back
            // camera with orientation 90 on a display at rotation 0 gives 90, which keeps the
            // sizes as they are; with the display at 90 it gives 0, and the sizes are swapped.
            val rotation = toRotation(if (!backFacing)
                (360 - (info.orientation + degrees) % 360) % 360
            else
                (info.orientation - degrees + 360) % 360)
            if (rotation != Rotation.ROTATION_270 && rotation != Rotation.ROTATION_90) {
                val swap = frameHeight
                frameHeight = frameWidth
                frameWidth = swap
            }
            // For example, a 1280x720 preview gives 0.5625, and a 1080x1920 output gives 1080/1920
            // = 0.5625, so there is no crop. The comparison is exact on floats.
            val previewRatio = previewH.toFloat() / previewW
            val frameRatio = frameWidth.toFloat() / frameHeight
            if (previewRatio != frameRatio) {
                val rect = MakeupCamBaseCtrl.computeCropRect(previewW, previewH, previewRatio, frameRatio)
                CameraUtils.cropYuv(data, previewW, previewH, rect)
                frame.data = data
                frame.width = rect.width()
                frame.height = rect.height()
            }
            return frame
        }

        private fun getScreenRatio(): Float {
            val point = Point()
            display.getSize(point)
            return point.y.toFloat() / point.x
        }

        private fun toRotation(result: Int): Rotation {
            return when (result) {
                90 -> Rotation.ROTATION_90
                180 -> Rotation.ROTATION_180
                270 -> Rotation.ROTATION_270
                else -> Rotation.NORMAL
            }
        }

        /**
         * When cropping changes the frame size, it updates both the live controller's preview size
         * and the filter's frame size before returning the frame.
         */
        private fun buildFrame(data: ByteArray, camera: Camera?, frameW: Int, frameH: Int): LiveMakeupCtrl.FrameData {
            val frame = cropFrame(data, previewW, previewH, frameW, frameH)
            val width = frame.width
            if (width != currentWidth || frame.height != currentHeight) {
                currentWidth = width
                currentHeight = frame.height
                if (camera != null) {
                    cameraController.liveCtrl.setCameraPreviewSize(camera.Size(currentWidth, currentHeight))
                }
                cameraController.liveCtrl.filter.setFrameSize(currentWidth, currentHeight)
            }
            return frame
        }

        /**
         * Ignores null data. The frame listener marks capture as ready, reports latency on
         * timerTicks and reveals the preview on the main thread.
         */
        override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (data == null) {
                return
            }
            try {
                if (firstFrame) {
                    mainHandler.postDelayed(skinCareListenerTask, 1000L)
                }
                val frameW = cameraGLSurfaceView.gpuImage.renderer.outputWidth
                val frameH = cameraGLSurfaceView.gpuImage.renderer.outputHeight
                frameReceived = true
                val frame = buildFrame(data, camera, frameW, frameH)
                frame.frameListener = LiveMakeupCtrl.FrameListener {
                    ready = true
                    timerTicks.onNext(System.currentTimeMillis() - currentTimeMillis)
                    mainHandler.post { setPreviewVisible(true) }
                }
                cameraController.liveCtrl.processFrame(frame)
            } finally {
                firstFrame = false
            }
        }

        /**
         * Maps display rotation values 1, 2 and 3 to 90, 180 and 270 degrees, and anything else to
         * 0.
         */
        private fun toDegrees(rotation: Int): Int {
            return when (rotation) {
                1 -> 90
                2 -> 180
                3 -> 270
                else -> 0
            }
        }
    }

    /**
     * Looks up its panel and text views once, when constructed. If either is missing, setLevel
     * only stores the level.
     */
    inner class HintPanel(panelRes: Int, valueRes: Int) {
        private var level: Int = 0
        private var panel: View? = findViewById<View>(panelRes)
        private var valueText: TextView? = findViewById<TextView>(valueRes)

        /**
         * The panel is enabled first, so only level 0 ends up disabled. Level 1 clears both
         * selected and activated, level 2 sets only activated, and level 3 sets both. Any other
         * value leaves the panel enabled with its previous state.
         */
        fun setLevel(level: Int) {
            this.level = level
            if (panel != null && valueText != null) {
                panel!!.isEnabled = true
                when (level) {
                    0 -> {
                        panel!!.isEnabled = false
                        valueText!!.text = ""
                    }
                    1 -> {
                        panel!!.isSelected = false
                        panel!!.isActivated = false
                        valueText!!.setText(R.string.skin_care_detect_result_not_good)
                    }
                    2 -> {
                        panel!!.isSelected = false
                        panel!!.isActivated = true
                        valueText!!.setText(R.string.skin_care_detect_result_ok)
                    }
                    3 -> {
                        panel!!.isSelected = true
                        panel!!.isActivated = true
                        valueText!!.setText(R.string.skin_care_detect_result_good)
                    }
                }
            }
        }
    }

    /**
     * Holds the controller through a weak reference, so each call returns without doing anything
     * once the controller has been collected.
     */
    class CameraHandle(cameraCtrl: FaceAgingDetectCameraCtrl) {
        private val executor: Executor = MakeupCameraController.EXECUTOR
        private var ctrlRef: Reference<FaceAgingDetectCameraCtrl> = WeakReference(cameraCtrl)
        private val cameraLock: BipaConsentManager = BipaConsentManager()

        fun changeFacing() {
            val ctrl = ctrlRef.get() ?: return
            executor.execute { ctrl.changeCameraFacing() }
        }

        fun reopen() {
            val ctrl = ctrlRef.get() ?: return
            executor.execute { ctrl.reopenCamera() }
        }

        /**
         * Does nothing while the consent manager reports it should show. Otherwise it disables the
         * buttons and runs openCamera followed by startPreview on the executor.
         */
        fun start() {
            val ctrl = ctrlRef.get() ?: return
            if (cameraLock.shouldShow()) {
                return
            }
            ctrl.setButtonsEnabled(false)
            executor.execute {
                ctrl.openCamera()
                startPreview()
            }
        }

        fun stop() {
            val ctrl = ctrlRef.get() ?: return
            executor.execute { ctrl.stopCamera() }
        }

        /**
         * Queues a further task. If startPreview throws, the camera is released and cleared, and
         * the preview state is still set afterwards.
         */
        fun startPreview() {
            executor.execute {
                val ctrl = ctrlRef.get()
                if (ctrl != null && ctrl.camera != null) {
                    try {
                        ctrl.camera?.startPreview()
                    } catch (e: Exception) {
                        try {
                            ctrl.camera?.release()
                        } catch (ignored: Exception) {
                        }
                        ctrl.camera = null
                    }
                    ctrl.cameraController.liveCtrl.setPreviewState(1)
                }
            }
        }
    }
}
