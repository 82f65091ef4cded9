/*
 * Runs the face-detection camera screen. It hosts a VellezoAIDetectCameraCtrl and forwards each
 * lifecycle step to it: start, resume, pause, stop and destroy; every one of these overrides falls
 * back to plain super when the controller is null. On create and on each new intent, a consent
 * dialog runs first, then the camera permission request, then a shot is triggered. The first
 * resume that finds no GPU benchmark record launches GpuBenchmarkActivity. A non-OK result from it
 * leaves through the same listener the controller uses for back, which releases the termination
 * helper and finishes.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import app.resources.AppInitializer
import app.ui.GdprManager
import app.util.HangupListeners
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.VellezoAIDetectCameraCtrl
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHint
import com.torletro.beautycircle.utility.GdprCallbacks
import com.torletro.beautycircle.utility.BipaDialogBridge
import com.torletro.beautycircle.utility.BipaDialogCallback
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.GPUImageCameraView
import com.pf.makeupcam.camera.LiveSettings
import consent.BipaConsentManager

class VellezoAIDetectCameraActivity : ExceptionHandlerActivity() {
    private var cameraCtrl: VellezoAIDetectCameraCtrl? = null
    /**
     * Read from the launch intent in onCreate. When true, onCreate keeps the existing buffer and
     * sessions, and onResume does not release sessions.
     */
    private var skipClearSession = false
    private lateinit var cameraGLSurfaceView: GPUImageCameraView

    // used to request for permission
    private val permissionHint = PermissionHint()
    /**
     * If the user agrees or the dialog is skipped, the camera permission request runs next; cancel
     * calls onBackPressed.
     */
    private val permissionChecker = BipaConsentManager()
    /**
     * Shared exit path: it is passed to the controller at construction and is also called from
     * onActivityResult when the benchmark does not return RESULT_OK.
     */
    private val exitListener: VellezoAIDetectCameraCtrl.CameraCtrlListener = BackAndFinishListener()

    inner class BackAndFinishListener : VellezoAIDetectCameraCtrl.CameraCtrlListener {
        override fun onBack() {
            Log.debug(TAG, "goBackAndFinish")
            releaseTerminationHelper()
            // finish is called only while activityAlive reports the activity as valid.
            if (HangupListeners.activityAlive(this@VellezoAIDetectCameraActivity).isValid()) {
                Log.debug(TAG, "finish")
                finish()
            }
        }
    }

    override fun handleBackPress() {
        // Back presses are ignored while paused.
        if (isPaused()) {
            return
        }

        val ctrl = cameraCtrl
        if (ctrl == null) {
            super.handleBackPress()
            return
        }

        // The controller gets the first chance; default back handling runs only when it returns
        // true.
        if (ctrl.handleBackPress()) {
            super.handleBackPress()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Starts before cameraCtrl exists. If the runnable fires while the controller is still
        // null, triggerShot is skipped by the safe call.
        checkPermissionThen { resumeCameraCallback(this) }
        GdprManager.show(this, GdprCallbacks.create(this) {});
        BeautifierManager.initialize();
        AppInitializer.init()

        LiveSettings.setKey("VELLEZO_AI_DETECT_LIVE_SETTING_CONTROL_KEY")

        // Passes null instead of savedInstanceState, so no saved instance state is handed to the
        // base class.
        super.onCreate(null)
        Log.debug(TAG, "Create")
        skipClearSession = intent?.getBooleanExtra("SKIP_CLEAR_SESSION_AND_BUFFER", false) ?: false

        setContentView(R.layout.activity_vellezo_ai_camera)

        // Unless the caller asked to keep them, the view buffer and all sessions are cleared and
        // the image path is reset.
        if (!skipClearSession) {
            // Clear previous session and buffer
            ViewEngine.getInstance().clearBuffer(-7L)
            StatusManager.getDefault().releaseAllSessions()
            StatusManager.getDefault().setImagePath("cameraView")
        }

        // While installed, termination stops the camera. BackAndFinishListener.onBack releases it
        // before finishing.
        installTerminationHelper { stopCameraCallback(this@VellezoAIDetectCameraActivity) }

        cameraGLSurfaceView = findViewById(R.id.cameraGLSurfaceView)

        val decorView = window.decorView
        cameraCtrl = VellezoAIDetectCameraCtrl(this, this, decorView, cameraGLSurfaceView, exitListener)
        val ctrl = cameraCtrl!!
        ctrl.initCameraUi()
        // Registers the controller for surface events after its UI is initialised. onDestroy
        // removes it again before destroy().
        cameraGLSurfaceView.holder.addCallback(ctrl)
    }

    override fun onStart() {
        if (cameraCtrl == null) {
            super.onStart()
            return
        }

        super.onStart()

        Log.debug(TAG, "Start")
        cameraCtrl!!.start()
    }

    override fun onResume() {
        if (cameraCtrl == null) {
            super.onResume()
            return
        }

        // Set again on every resume because VellezoAITryProductCameraActivity switches
        // LiveSettings to its own key and invalidates the cache when it is destroyed.
        LiveSettings.setKey("VELLEZO_AI_DETECT_LIVE_SETTING_CONTROL_KEY")

        super.onResume()
        Log.debug(TAG, "Resume")

        val globals = Globals.getInstance()
        globals.setPendingTask(null)

        // Without the required permissions, resume stops here: no benchmark runs and the
        // controller is not resumed.
        if (!cameraCtrl?.hasRequiredPermissions()!!) {
            return
        }

        cameraCtrl!!.startQuickBenchmark()
        // When the benchmark activity is launched instead, the controller is not resumed in this
        // pass.
        if (!launchBenchmarkIfNeeded()) {
            cameraCtrl!!.resume()
        }

        if (!skipClearSession) {
            StatusManager.getDefault().releaseAllSessions()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        Log.debug(TAG, "NewIntent")
        super.onNewIntent(intent)

        // A new intent also goes through consent and permission before handleNewIntent runs.
        checkPermissionThen { handleNewIntent(intent, this@VellezoAIDetectCameraActivity) }
    }

    override fun onPause() {
        if (cameraCtrl == null) {
            super.onPause()
            return
        }

        Log.debug(TAG, "Pause")
        cameraCtrl!!.pause()
        super.onPause()
    }

    override fun onStop() {
        if (cameraCtrl == null) {
            super.onStop()
            return
        }

        Log.debug(TAG, "Stop")
        cameraCtrl!!.stop()
        super.onStop()
    }

    /**
     * If the benchmark has not been run, launch the benchmark activity and return true.
     * @return True if launched benchmark
     */
    private fun launchBenchmarkIfNeeded(): Boolean {
        // Don't launch / run module if has already run
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark()) {
            return false
        }

        // Request code 999 is matched in onActivityResult. TRIGGER_SOURCE carries the ordinal of
        // Source.CAMERA.
        startActivityForResult(Intent(applicationContext, GpuBenchmarkActivity::class.java)
            .putExtra("TRIGGER_SOURCE", GpuBenchmarkActivity.Source.CAMERA.ordinal), 999)
        return true
    }

    override fun finish() {
        super.finish()
        // Zero resources turn off the exit animation.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        if (cameraCtrl == null) {
            super.onDestroy()
            return
        }

        Log.debug(TAG, "Destroy")
        // The callback is removed before destroy and the field is nulled, so surface events no
        // longer reach the dead controller and later lifecycle calls take the null path.
        cameraGLSurfaceView.holder.removeCallback(cameraCtrl)
        cameraCtrl!!.destroy()
        cameraCtrl = null
        super.onDestroy()

        LiveSettings.invalidateCache()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.verbose(TAG, "onActivityResult requestCode:$requestCode resultCode:$resultCode data:$data")
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 999) {
            // Any result other than RESULT_OK, for example a cancelled benchmark, exits through
            // the same path as a controller back.
            if (resultCode != RESULT_OK) {
                exitListener.onBack()
            }
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    /** To handle when intent arrives to handle activity launch **/
    private fun applyIntent(intent: Intent) {
        // The intent is stored only when it is not flagged to be ignored and a controller exists.
        // Otherwise getIntent keeps returning the previous intent.
        if (intent.getBooleanExtra("IGNORE_ON_NEW_INTENT", false)) {
            return
        }
        if (cameraCtrl == null) {
            return
        }

        // Save the intent for later use
        setIntent(intent)
    }

    private fun checkPermissionThen(runnable: Runnable) {
        permissionChecker.showConsentIfNeeded(this, BipaDialogBridge(this, object : BipaDialogCallback {
            override fun onAgree() {
                runAfterPermission(this@VellezoAIDetectCameraActivity, runnable)
            }

            override fun onCancel() {
                onBackPressed()
            }

            override fun onSkipped() {
                runAfterPermission(this@VellezoAIDetectCameraActivity, runnable)
            }
        }))
    }

    private fun requestCameraPermission(runnable: Runnable) {
        // The same runnable is passed for both callback slots.
        permissionHint.requestPrimaryPermissions(this,
            PermissionHint.Type.CAMERA_FINISH_WHEN_FAILED,
            CameraCtrl.getPrimaryPermissions(),
            CameraCtrl.getSecondaryPermissions(),
            runnable,
            runnable)
    }

    companion object {
        private const val TAG = "VellezoAICameraActivity"

        fun runAfterPermission(context: VellezoAIDetectCameraActivity, run: Runnable) {
            context.requestCameraPermission(run)
        }

        @JvmStatic
        fun resumeCameraCallback(context: VellezoAIDetectCameraActivity) {
            context.cameraCtrl?.triggerShot()
        }

        @JvmStatic
        fun stopCameraCallback(context: VellezoAIDetectCameraActivity) {
            context.cameraCtrl?.stopCamera()
        }

        @JvmStatic
        fun handleNewIntent(intent: Intent?, context: VellezoAIDetectCameraActivity) {
            if (intent != null) {
                context.cameraCtrl?.triggerShot()
                context.applyIntent(intent)
            }
        }
    }
}
