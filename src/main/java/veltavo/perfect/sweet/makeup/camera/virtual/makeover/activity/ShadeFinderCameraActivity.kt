/*
 * Hosts a camera screen whose work is done by a ShadeFinderCameraCtrl that the activity builds in
 * onCreate and registers as the surface holder callback of the GPU camera view. A consent dialog
 * and then a camera permission request run before the preview is restarted, both at creation and
 * on each new intent. Each lifecycle callback is forwarded to the controller only while cameraCtrl
 * is non-null; once onDestroy clears it, the callbacks fall straight through to the superclass. On
 * resume, a GPU benchmark activity may be launched first, and a result other than RESULT_OK from
 * it closes the camera through the same exit path the controller uses.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.ShadeFinderCameraCtrl
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHint
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ShadeFinderUtils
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
import app.resources.AppInitializer
import app.ui.GdprManager
import app.util.HangupListeners

class ShadeFinderCameraActivity : ExceptionHandlerActivity() {
    private var cameraCtrl: ShadeFinderCameraCtrl? = null
    private lateinit var cameraGLSurfaceView: GPUImageCameraView

    /**
     * Shared exit path for the controller and for a failed benchmark: the termination helper is
     * always released, but the shade cache is cleared and the activity finished only if the
     * liveness check passes.
     */
    private val cameraCallback = object : ShadeFinderCameraCtrl.CameraCtrlListener {
        override fun onExit() {
            releaseTerminationHelper()
            // Exit camera only while the activity is still alive.
            if (HangupListeners.activityAlive(this@ShadeFinderCameraActivity).isValid()) {
                ShadeFinderUtils.clearShadeCache()

                finish()
            }
        }
    }

    private val permissionHint = PermissionHint()
    private val permissionHelper = BipaConsentManager()

    /**
     * The same runnable is passed as both of the last two callbacks, so onSucceed runs whichever
     * of them requestPrimaryPermissions invokes.
     */
    private fun requestCameraPermission(onSucceed: Runnable) {
        permissionHint.requestPrimaryPermissions(
            this,
            PermissionHint.Type.CAMERA_FINISH_WHEN_FAILED,
            CameraCtrl.primaryPermissions(), CameraCtrl.secondaryPermissions(), onSucceed, onSucceed
        )
    }

    /**
     * Returns true only when it has just started the benchmark, which makes onResume skip
     * cameraCtrl.onResume; the outcome returns to onActivityResult under request code 999.
     */
    private fun launchGpuBenchmarkIfNeeded(): Boolean =
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark()) {
            false
        } else {
            val intent = Intent(applicationContext, GpuBenchmarkActivity::class.java)
                .putExtra("TRIGGER_SOURCE", GpuBenchmarkActivity.Source.CAMERA.ordinal)
            startActivityForResult(intent, GPU_BENCHMARK_REQUEST_CODE)
            true
        }

    /**
     * Back presses are dropped while paused, and with a live controller they reach the parent
     * handler only when ctrl.onBackPressed() returns true.
     */
    override fun handleBackPress() {
        if (isPaused()) {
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

    /**
     * The new intent is adopted only when it lacks the IGNORE_ON_NEW_INTENT flag and the
     * controller still exists.
     */
    private fun replaceIntent(intent: Intent) {
        if (intent.getBooleanExtra("IGNORE_ON_NEW_INTENT", false)) {
            return
        }
        // Ignore new intent after ShadeFinderCameraCtrl is destroyed
        if (cameraCtrl == null) {
            return
        }
        setIntent(intent)
    }

    override fun finish() {
        super.finish()
        // Passing 0 for both animation resources suppresses the exit transition.
        overridePendingTransition(0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.verbose("ShadeFinderCameraActivity", "onActivityResult requestCode:$requestCode resultCode:$resultCode data:$data")

        super.onActivityResult(requestCode, resultCode, data)

        when {
            // Any result other than RESULT_OK, for example RESULT_CANCELED, leaves the camera
            // through cameraCallback.onExit().
            requestCode == GPU_BENCHMARK_REQUEST_CODE -> {
                if (resultCode != Activity.RESULT_OK) {
                    cameraCallback.onExit()
                }
            }

            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The consent and permission flow is started before the layout and controller exist;
        // because resumeCtrl uses a safe call, it does nothing if it runs while cameraCtrl is
        // still null.
        runWithPermission(Runnable { resumeCtrl() })

        GdprManager.show(this, GdprCallbacks.create(this) {})

        // Initialize BeautifierManager here
        BeautifierManager.initialize()
        AppInitializer.init()

        super.onCreate(null)
        Log.debug("ShadeFinderCameraActivity", "Create")
        setContentView(R.layout.activity_shade_finder_camera)
        ViewEngine.getInstance().releaseImage(-7)
        StatusManager.getDefault().releaseAllSessions()
        StatusManager.getDefault().setImagePath("cameraView")
        // The helper installed here is released in cameraCallback.onExit; its runnable stops the
        // camera through the controller.
        installTerminationHelper(Runnable { startCameraView() })

        cameraGLSurfaceView = findViewById<GPUImageCameraView>(R.id.cameraGLSurfaceView)
        // The controller is created, initialized and only then added as a holder callback, so the
        // surface events it receives reach an initialized controller.
        val ctrl = ShadeFinderCameraCtrl(this, this, window.decorView, cameraGLSurfaceView, cameraCallback)
        cameraCtrl = ctrl
        ctrl.initialize()
        cameraGLSurfaceView.holder.addCallback(ctrl)

    }

    /**
     * The holder callback is removed before the controller is destroyed and nulled, so no surface
     * event reaches a destroyed controller and later replaceIntent calls see null.
     */
    override fun onDestroy() {
        if (cameraCtrl == null) {
            super.onDestroy()
            return
        }
        Log.debug("ShadeFinderCameraActivity", "Destroy")
        cameraGLSurfaceView.holder.removeCallback(cameraCtrl)
        cameraCtrl?.onDestroy()
        cameraCtrl = null
        super.onDestroy()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (cameraCtrl == null) {
            return super.onKeyUp(keyCode, event)
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        Log.debug("ShadeFinderCameraActivity", "NewIntent")
        super.onNewIntent(intent)
        // A new intent repeats the consent and permission flow; only after it completes is the
        // preview restarted and the intent possibly replaced.
        runWithPermission(Runnable {
            cameraCtrl?.restartPreview()
            replaceIntent(intent)
        })
    }

    override fun onPause() {
        if (cameraCtrl == null) {
            super.onPause()
            return
        }
        Log.debug("ShadeFinderCameraActivity", "Pause")
        cameraCtrl?.onPause()
        super.onPause()
    }

    override fun onResume() {
        if (cameraCtrl == null) {
            super.onResume()
            return
        }
        super.onResume()
        Log.debug("ShadeFinderCameraActivity", "Resume")
        Globals.getInstance().setPendingResult(null)
        // Without camera permissions, resume stops here, so neither the benchmark nor
        // cameraCtrl.onResume runs and sessions are not released.
        if (!cameraCtrl?.hasCameraPermissions()!!) {
            return
        }
        cameraCtrl?.setupQuickLaunchBenchmark()
        if (!launchGpuBenchmarkIfNeeded()) {
            cameraCtrl?.onResume()
        }

        StatusManager.getDefault().releaseAllSessions()
    }

    override fun onStart() {
        if (cameraCtrl == null) {
            super.onStart()
            return
        }
        super.onStart()
        Log.debug("ShadeFinderCameraActivity", "Start")
        cameraCtrl?.onStart()
    }

    override fun onStop() {
        if (cameraCtrl == null) {
            super.onStop()
            return
        }
        Log.debug("ShadeFinderCameraActivity", "Stop")
        cameraCtrl?.onStop()
        super.onStop()
    }

    /**
     * Agreeing and skipping both lead to the camera permission request and then b; cancelling
     * routes to onBackPressed instead of running b.
     */
    private fun runWithPermission(b: Runnable) {
        permissionHelper.showConsentIfNeeded(this, BipaDialogBridge(this, object : BipaDialogCallback {
            override fun onAgree() {
                requestCameraPermission(b)
            }

            override fun onCancel() {
                onBackPressed()
            }

            override fun onSkipped() {
                requestCameraPermission(b)
            }
        }))
    }

    private fun resumeCtrl() {
        cameraCtrl?.restartPreview()
    }

    private fun startCameraView() {
        cameraCtrl?.stopCamera()
    }

    companion object {
        /**
         * Matched in onActivityResult to recognize the result of the benchmark launched by
         * launchGpuBenchmarkIfNeeded.
         */
        private const val GPU_BENCHMARK_REQUEST_CODE = 999
    }
}
