/*
 * Runs a camera screen whose work is delegated to an AiBaCameraCtrl created in onCreate. Before
 * the preview starts it shows either a consultation announcement dialog or a consent dialog, and
 * then asks for camera permissions; either permission outcome starts the controller's preview
 * flow. Each lifecycle override forwards to the controller and falls back to plain super behaviour
 * while the controller is null. On resume it may launch a GPU benchmark activity instead of
 * resuming the camera. A non-OK result from that activity finishes the screen through the same
 * listener the controller uses.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.AiBaCameraCtrl
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.ConsultationBipaAnnounceDialogFragment
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.ConsultationBipaDataModel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHint
import com.torletro.beautycircle.utility.BipaDialogBridge
import com.torletro.beautycircle.utility.BipaDialogCallback
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.GPUImageCameraView
import app.util.HangupListeners
import app.util.StringUtils2
import consent.BipaConsentManager
import app.ids.BaseDialogFragment
import app.resources.AppInitializer
import w.dialogs.AlertDialog
import io.reactivex.Single
class AiBaCameraActivity : ExceptionHandlerActivity() {
    /**
     * Set in onCreate and cleared in onDestroy; every lifecycle override checks it before
     * forwarding.
     */
    private var ctrl: AiBaCameraCtrl? = null

    private lateinit var cameraGLSurfaceView: GPUImageCameraView

    private val permissionHint = PermissionHint()

    private val ctrlListener = CameraCtrlListener()

    override fun handleBackPress() {
        // Back presses are dropped entirely while the activity is paused.
        if (isPaused) return

        val ctrl = ctrl?: run {
            super.handleBackPress()
            return
        }

        // The controller decides: only a true result lets the default back handling run; false
        // means the controller consumed the press.
        if (ctrl.onBackPressed()) {
            super.handleBackPress()
        }
    }

    private fun checkCameraPermission() {
        // Both runnables start the preview flow, so either outcome of the request leads to the
        // same start. The safe call makes them do nothing if the controller does not exist yet.
        permissionHint.requestPrimaryPermissions(
            this, PermissionHint.Type.CAMERA_FINISH_WHEN_FAILED,
            CameraCtrl.getRequiredPermissions(), CameraCtrl.getOptionalPermissions(),
            Runnable { ctrl?.startPreviewFlow() }, Runnable { ctrl?.startPreviewFlow() }
        )
    }

    private fun checkConsultationAnnouncement() {
        // With a stored brand ID, announcement data is prepared and fetched asynchronously;
        // without one, the consent manager decides whether any dialog is needed.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            // The session is closed in doFinally, so it ends on success, on error and on disposal
            // alike.
            val session = createAction(0L, 0)
            // Chain: read the selected state, prepare the dialog data on the io scheduler, then
            // fetch the page paths, and deliver them on the main thread.
            addDisposable(
                Single.fromCallable { ConsultationBipaDataModel.getSelectedState() }
                    .flatMapCompletable { token -> ConsultationBipaDataModel.triggerPrepareBipaDialogData(QuickLaunchPreferenceHelper.getInitResponseCountryCode(), token, QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId()) }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .andThen(ConsultationBipaDataModel.getPagePaths())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doFinally { session.close() }
                    .doOnError { checkCameraPermission() }
                    .subscribe(
                        { pathPair ->
                            val webPagePath = pathPair.first
                            val privacyPagePath = pathPair.second
                            // The announcement is shown only when both paths are non-empty; if
                            // either is empty, the flow goes straight to the permission check.
                            if (!StringUtils2.isEmpty(webPagePath) && !StringUtils2.isEmpty(privacyPagePath)) {
                                showAnnounceDialog(webPagePath, privacyPagePath)
                            } else {
                                checkCameraPermission()
                            }
                        },
                        { throwable -> Log.errorThrowable(TAG, "Consultation bipa error!", throwable) }
                    )
            )
        }
        else {
            val consentManager = BipaConsentManager()
            consentManager.showConsentIfNeeded(this, BipaDialogBridge(this, object : BipaDialogCallback {
                override fun onAgree() {
                    checkCameraPermission()
                }

                override fun onCancel() {
                    // Declining consent is treated like pressing back.
                    onBackPressed()
                }

                override fun onSkipped() {
                    checkCameraPermission()
                }
            }))
        }
    }

    override fun finish() {
        super.finish()
        // Passing zero for both animations suppresses the exit transition after every finish.
        overridePendingTransition(0, 0)
    }

    companion object {
        private const val TAG = "AiBaCameraActivity"
        private const val IGNORE_ON_NEW_INTENT = "IGNORE_ON_NEW_INTENT"
        private const val BIPA_POLICY_PAGE_PATH = "bipa_privacy_page_path"
        private const val BIPA_ANNOUNCE_FRAGMENT_TAG = "BipaAnnounceFragment"
        /**
         * Matched in onActivityResult to recognise the benchmark activity launched by
         * launchGpuBenchmarkIfNeeded.
         */
        private const val REQUEST_CODE_GPU_BENCHMARK = 999
    }

    private fun showAnnounceDialog(webPagePath: String, privacyPagePath: String) {
        // Accepting continues to the permission check; declining goes to showExitConfirm, which
        // may show this dialog again.
        val fragment = ConsultationBipaAnnounceDialogFragment(
            { checkCameraPermission() },
            { showExitConfirm(webPagePath, privacyPagePath) })

        val bundle = Bundle()
        bundle.putString("WebViewFragment_PARAM_WEB_URL", webPagePath)
        bundle.putString(BIPA_POLICY_PAGE_PATH, privacyPagePath)
        fragment.arguments = bundle

        showDialogFragment(fragment, BIPA_ANNOUNCE_FRAGMENT_TAG)
    }

    private fun showDialogFragment(dialog: BaseDialogFragment, tag: String) {
        // Shows nothing unless the activity is alive and its fragment manager is not destroyed.
        if (HangupListeners.activityAlive(this).isValid()) {
            if (supportFragmentManager.isDestroyed()) {
                return
            }
            val transaction = supportFragmentManager.beginTransaction()
            val prev = supportFragmentManager.findFragmentByTag(tag)
            // Any earlier dialog with the same tag is removed in the same transaction, so one tag
            // maps to at most one shown dialog.
            if (prev != null) {
                transaction.remove(prev)
            }

            // Committing after state is saved would throw. Returning here also abandons the
            // pending removal, so the dialog is not shown at all.
            if (supportFragmentManager.isStateSaved()) {
                return
            }

            transaction.addToBackStack(null)
            dialog.show(transaction, tag)
        }
    }

    private inner class CameraCtrlListener : AiBaCameraCtrl.CameraCtrlListener {
        override fun onFinish() {
            // Releases the helper installed in onCreate before finishing; finish is called only if
            // the activity is still alive.
            releaseTerminationHelper()
            if (HangupListeners.activityAlive(this@AiBaCameraActivity).isValid()) {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.verbose(TAG, "onActivityResult requestCode:$requestCode resultCode:$resultCode data:$data")

        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK from the benchmark ends the screen, just as the
        // controller itself would.
        if (requestCode == REQUEST_CODE_GPU_BENCHMARK && resultCode != RESULT_OK) {
            ctrlListener.onFinish()
        }
    }

    private fun showExitConfirm(webPagePath: String, privacyPagePath: String) {
        // In forced mode the user cannot leave: the only button dismisses the alert and re-shows
        // the announcement. Otherwise declining acts as back.
        if (ConsultationBipaDataModel.isForceBipa()) {
            AlertDialog.StyledBuilder(this)
                .setMessageRes(R.string.bipa_ghost_hit_wall_message)
                .setPositiveButtonRes(R.string.confirm_reset_look_continue, DialogInterface.OnClickListener {
                    dialog, _ ->
                        showAnnounceDialog(webPagePath, privacyPagePath)
                        dialog.dismiss()
                })
                .create().show()
        }
        else {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before the controller exists. Any permission callback
        // that fires before the controller is assigned is a no-op because of the safe call.
        checkConsultationAnnouncement()

        BeautifierManager.initialize()
        AppInitializer.init()

        // Passing null instead of savedInstanceState means the base class restores no saved state.
        super.onCreate(null)
        Log.debug(TAG, "Create")
        setContentView(R.layout.activity_ai_ba_camera)
        ViewEngine.getInstance().setSourceImageId(-7L)

        StatusManager.getDefault().releaseAllSessions()
        StatusManager.getDefault().setImagePath("cameraView")

        // If the helper triggers, the camera is stopped; onFinish releases the helper again.
        installTerminationHelper {
            ctrl?.stopCamera()
        }

        cameraGLSurfaceView = findViewById<GPUImageCameraView>(R.id.cameraGLSurfaceView)

        val rootView = window.decorView

        val ctrl = AiBaCameraCtrl(this, this, rootView, cameraGLSurfaceView, ctrlListener)
        this.ctrl = ctrl
        ctrl.initialize()

        // The controller receives the GL surface's lifecycle events; onDestroy unregisters it
        // before destroying the controller.
        cameraGLSurfaceView.holder.addCallback(ctrl)
    }

    override fun onDestroy() {
        val ctrl: AiBaCameraCtrl = ctrl ?: run {
            super.onDestroy()
            return
        }

        Log.debug(TAG, "Destroy")
        // Removed first so that surface events are not delivered to a destroyed controller.
        cameraGLSurfaceView.holder.removeCallback(ctrl)
        ctrl.destroy()
        this.ctrl = null

        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            // The forced-consent flag is reset only on the brand-ID path, the same path that shows
            // the announcement.
            ConsultationBipaDataModel.setForceBipa(false)
        }

        super.onDestroy()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return if (ctrl == null) super.onKeyUp(
            keyCode,
            event
        ) else super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        Log.debug(TAG, "NewIntent")
        super.onNewIntent(intent)
        // The new intent goes through the permission request again, and run(intent) applies it on
        // either outcome.
        permissionHint.requestPrimaryPermissions(
            this,
            PermissionHint.Type.CAMERA_FINISH_WHEN_FAILED,
            CameraCtrl.getRequiredPermissions(),
            CameraCtrl.getOptionalPermissions(),
            { run(intent) },
            { run(intent) })
    }

    override fun onPause() {
        val ctrl: AiBaCameraCtrl = ctrl ?: run {
            super.onPause()
            return
        }

        Log.debug(TAG, "Pause")
        ctrl.pause()
        super.onPause()
    }

    override fun onResume() {
        val ctrl: AiBaCameraCtrl = ctrl ?: run  {
            super.onResume()
            return
        }

        // Call order: super first, then the pending task is cleared, and the method exits if
        // permission is missing. Otherwise the benchmark check runs, and ctrl.resume is skipped
        // whenever the benchmark activity is launched instead.
        super.onResume()
        Log.debug(TAG, "Resume")
        Globals.getInstance().setPendingTask(null)
        if (!ctrl.hasCameraPermission()) {
            return
        }
        ctrl.checkGpuBenchmark()
        if (!launchGpuBenchmarkIfNeeded()) {
            ctrl.resume()
        }
        StatusManager.getDefault().releaseAllSessions()
    }

    override fun onStart() {
        val ctrl: AiBaCameraCtrl = ctrl ?: run {
            super.onStart()
            return
        }
        super.onStart()
        Log.debug(TAG, "Start")
        ctrl.start()
    }

    override fun onStop() {
        val ctrl: AiBaCameraCtrl = ctrl ?: run {
            super.onStop()
            return
        }
        Log.debug(TAG, "Stop")
        ctrl.stop()
        super.onStop()
    }

    /**
     * Returns true exactly when it has started the benchmark activity for a result; false means
     * the benchmark has already run.
     */
    private fun launchGpuBenchmarkIfNeeded(): Boolean {
        if (!QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark()) {
            startActivityForResult(
                Intent(this.applicationContext, GpuBenchmarkActivity::class.java).putExtra(
                    "TRIGGER_SOURCE",
                    GpuBenchmarkActivity.Source.CAMERA.ordinal
                ), REQUEST_CODE_GPU_BENCHMARK
            )
            return true
        }
        return false
    }

    /**
     * Replaces the activity's intent unless the intent carries the ignore flag or no controller
     * exists.
     */
    private fun run(intent: Intent) {
        val ignoreOnNewIntent = intent.getBooleanExtra(IGNORE_ON_NEW_INTENT, false)
        if (ignoreOnNewIntent) {
            return
        }

        this.ctrl ?: return

        setIntent(intent)
    }
}
