/*
 * Hosts a live camera screen for the face aging feature and hands preview and lifecycle work to a
 * FaceAgingDetectCameraCtrl. That controller is built in onCreate and wired to the GL surface
 * view's holder. Camera start waits for a consent dialog and then a camera permission request,
 * both on creation and on each new intent. Lifecycle callbacks forward to the controller only
 * while cameraCtrl is non-null; onDestroy clears it, so later calls fall back to the base class. A
 * one-time GPU benchmark activity may run on resume, and a result other than RESULT_OK closes the
 * screen.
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
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FaceAgingDetectCameraCtrl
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
import consent.BipaConsentManager

class AgingCameraActivity : ExceptionHandlerActivity() {

    private val permissionHint = PermissionHint()
    private val helper = BipaConsentManager()

    private var cameraCtrl: FaceAgingDetectCameraCtrl? = null

    private lateinit var cameraGLSurfaceView: GPUImageCameraView

    /**
     * Back events from the controller release the termination helper first, then finish only while
     * the activity is still reported alive; onActivityResult reuses this path when the benchmark
     * fails.
     */
    private val cameraListener = object : FaceAgingDetectCameraCtrl.CameraListener {
        override fun onBack() {
            releaseTerminationHelper()
            if (HangupListeners.activityAlive(this@AgingCameraActivity).isAlive()) {
                finish()
            }
        }
    }

    /**
     * Set from the SKIP_CLEAR_SESSION_AND_BUFFER extra; when true, onCreate keeps the view engine
     * buffer and sessions, and onResume skips releasing sessions.
     */
    private var skipClearSession: Boolean = false

    /**
     * Ignored while paused. Without a controller the default back handling runs; otherwise the
     * default runs only when the controller's onBackPressed returns true.
     */
    override fun handleBackPress() {
        if (this.isPaused()) {
            return
        }
        val ctrl = cameraCtrl
        if (ctrl == null) {
            super.handleBackPress()
            return
        }
        if (ctrl.onBackPressed()) {
            super.handleBackPress()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before the controller exists; the safe call makes the runnable do nothing if
        // it fires while cameraCtrl is still null.
        this.checkPermissionThen {
            cameraCtrl?.startCamera()
        }
        GdprManager.show(this@AgingCameraActivity, GdprCallbacks.create(this@AgingCameraActivity) {})
        BeautifierManager.initialize()
        AppInitializer.init()

        // Passes null, so the base class never receives the saved instance state.
        super.onCreate(null)

        Log.debug("AgingCameraActivity", "Create")

        skipClearSession = intent != null && intent.getBooleanExtra("SKIP_CLEAR_SESSION_AND_BUFFER", false)

        setContentView(R.layout.activity_aging_camera)

        if (!skipClearSession) {
            ViewEngine.getInstance().clearBuffer(-7L)
            StatusManager.getDefault().releaseAllSessions()
            StatusManager.getDefault().setImagePath("cameraView")
        }

        // The helper's action stops the camera through whatever controller cameraCtrl holds at
        // that moment, if any.
        installTerminationHelper {
            cameraCtrl?.stopCamera()
        }

        cameraGLSurfaceView = findViewById(R.id.cameraGLSurfaceView)

        // The controller is stored in cameraCtrl before ctrl.onCreate and before it is added as a
        // SurfaceHolder callback, so surface events find the field already set.
        val ctrl = FaceAgingDetectCameraCtrl(this, this, this.window.decorView, cameraGLSurfaceView, cameraListener).also {
            cameraCtrl = it
        }

        ctrl.onCreate()
        cameraGLSurfaceView.holder.addCallback(ctrl)
    }

    override fun onStart() {
        if (cameraCtrl == null) {
            super.onStart()
            return
        }

        super.onStart()
        Log.debug("AgingCameraActivity", "Start")
        cameraCtrl?.onStart()
    }

    override fun onResume() {
        val ctrl = cameraCtrl
        if (ctrl == null) {
            super.onResume()
            return
        }

        super.onResume()
        Log.debug("AgingCameraActivity", "Resume")

        Globals.getInstance().setViewName(null)

        // Without camera permissions nothing below runs: no benchmark, no controller resume and no
        // session release.
        if (!ctrl.hasPermissions()) {
            return
        }

        cameraCtrl?.applyQuickLaunchBenchmark()
        // If the benchmark activity was launched, the controller is not resumed here; the
        // benchmark's outcome comes back through onActivityResult.
        if (!launchBenchmarkIfNeeded()) {
            cameraCtrl?.onResume()
        }

        if (!skipClearSession) {
            StatusManager.getDefault().releaseAllSessions()
        }
    }

    override fun onPause() {
        if (cameraCtrl == null) {
            super.onPause()
            return
        }

        Log.debug("AgingCameraActivity", "Pause")

        // The controller is paused before super.onPause, the reverse of the order used in onStart
        // and onResume.
        cameraCtrl?.onPause()

        super.onPause()
    }

    override fun onStop() {
        if (cameraCtrl == null) {
            super.onStop()
            return
        }

        Log.debug("AgingCameraActivity", "Stop")
        cameraCtrl?.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        val ctrl = cameraCtrl
        if (ctrl == null) {
            super.onDestroy()
            return
        }

        Log.debug("AgingCameraActivity", "Destroy")

        // The surface callback is detached before the controller is destroyed and dropped, so the
        // holder can no longer call into a destroyed controller.
        cameraGLSurfaceView.holder.removeCallback(ctrl)

        ctrl.onDestroy()

        cameraCtrl = null

        super.onDestroy()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (cameraCtrl == null) {
            return super.onKeyUp(keyCode, event)
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        Log.debug("AgingCameraActivity", "NewIntent")
        super.onNewIntent(intent)

        // A new intent goes through the same consent and permission gate before the camera
        // restarts.
        this.checkPermissionThen {
            resumeWithIntent(intent)
        }
    }

    private fun resumeWithIntent(intent: Intent?) {
        intent ?: return

        cameraCtrl?.startCamera()

        applyIntent(intent)
    }

    /**
     * Cancelling the consent dialog triggers back navigation; agreeing, or the dialog being
     * skipped, both go on to the camera permission request.
     */
    private fun checkPermissionThen(runnable: Runnable) {
        helper.showConsentIfNeeded(this, BipaDialogBridge(this, object : BipaDialogCallback {
            override fun onAgree() {
                runCameraPermissionRequest(runnable)
            }

            override fun onCancel() {
                onBackPressed()
            }

            override fun onSkipped() {
                runCameraPermissionRequest(runnable)
            }
        }))
    }

    private fun runCameraPermissionRequest(runnable: Runnable) {
        // The same runnable is passed for both trailing callback parameters of
        // requestPrimaryPermissions.
        permissionHint.requestPrimaryPermissions(
            this@AgingCameraActivity,
            PermissionHint.Type.CAMERA_FINISH_WHEN_FAILED,
            CameraCtrl.getPrimaryPermissions(),
            CameraCtrl.getSecondaryPermissions(),
            runnable,
            runnable
        )
    }

    // Starts the GPU benchmark once; returns true when it was launched
    private fun launchBenchmarkIfNeeded(): Boolean {
        // Once the preference reports a completed run, onResume goes straight to the controller.
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark()) {
            return false
        }

        // The trigger source travels as the Int ordinal of Source.CAMERA rather than as the enum
        // itself.
        val gpuBenchmarkIntent = Intent(applicationContext, GpuBenchmarkActivity::class.java)
            .putExtra(
                "TRIGGER_SOURCE",
                GpuBenchmarkActivity.Source.CAMERA.ordinal
            )

        startActivityForResult(gpuBenchmarkIntent,
            REQUEST_CODE_GPU_BENCHMARK
        )

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.verbose("AgingCameraActivity", "onActivityResult requestCode:$requestCode resultCode:$resultCode data:$data")
        super.onActivityResult(requestCode, resultCode, data)

        // Only the benchmark request code is handled; any other result than RESULT_OK, including
        // cancellation, closes the screen.
        if (requestCode == REQUEST_CODE_GPU_BENCHMARK) {
            if (resultCode != RESULT_OK) {
                cameraListener.onBack()
                return
            }
        }
    }

    private fun applyIntent(intent: Intent) {
        // The IGNORE_ON_NEW_INTENT extra and a missing controller both leave getIntent unchanged.
        if (intent.getBooleanExtra("IGNORE_ON_NEW_INTENT", false)) {
            return
        }

        if (cameraCtrl == null) {
            return
        }

        setIntent(intent)
    }

    override fun finish() {
        super.finish()
        // Zero resource ids turn off the exit transition animation.
        overridePendingTransition(0, 0)
    }

    companion object {
        private const val REQUEST_CODE_GPU_BENCHMARK = 999
    }
}
