/*
 * Runs the AI-recommend camera screen. Before the camera starts, it runs a consent step, then asks
 * for camera permissions, and only then restarts the preview through AiRecommendCameraCtrl. With a
 * stored brand id, it loads BIPA dialog data off the main thread and shows an announce dialog when
 * both page paths are non-empty; without one, a consent manager decides. Each lifecycle override
 * checks cameraCtrl for null first, so calls before onCreate creates it, or after onDestroy clears
 * it, go only to the base class. ctrlListener is the shared exit path, used by the controller and
 * by a failed GPU benchmark result.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.AiRecommendCameraCtrl
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.ConsultationBipaAnnounceDialogFragment
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.ConsultationBipaDataModel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHint

import com.torletro.beautycircle.utility.GdprCallbacks
import com.torletro.beautycircle.utility.BipaDialogCallback
import com.torletro.beautycircle.utility.BipaDialogBridge
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.GPUImageCameraView

import consent.BipaConsentManager

import app.ids.BaseDialogFragment

import app.ui.GdprManager

import app.resources.AppInitializer

import app.util.HangupListeners
import app.util.StringUtils2

import w.dialogs.AlertDialog

import io.reactivex.Single
class AiRecommendCameraActivity : ExceptionHandlerActivity() {

    private val permissionHint = PermissionHint()
    private val bipaConsentManager = BipaConsentManager()

    private lateinit var cameraGLSurfaceView: GPUImageCameraView
    private var cameraCtrl: AiRecommendCameraCtrl? = null
    /**
     * Shared exit path: the termination helper installed in onCreate is released first, and finish
     * is skipped when the activity is no longer alive.
     */
    private val ctrlListener: AiRecommendCameraCtrl.CtrlListener = object : AiRecommendCameraCtrl.CtrlListener {
        override fun onExit() {
            releaseTerminationHelper()
            if (HangupListeners.activityAlive(this@AiRecommendCameraActivity).isAlive()) {
                finish()
            }
        }
    }

    /**
     * Back presses are ignored while paused. With no controller the default handling runs;
     * otherwise the controller decides whether the press exits.
     */
    override fun handleBackPress() {
        if (isPaused) {
            return
        }
        val ctrl: AiRecommendCameraCtrl = cameraCtrl ?: run {
            super.handleBackPress()
            return
        }
        if (ctrl.exitOnBackPressed()) {
            super.handleBackPress()
        }
    }

    /**
     * 顯示 BIPA 聲明對話框。
     */
    private fun showBipaAnnounceDialog(webUrl: String, bipaPrivacyPagePath: String, doAfterGotPermission: Runnable) {
        // The first callback goes on to the permission request with the same follow-up, and the
        // second handles refusal. When the current brand requires BIPA, refusal shows an alert
        // whose button reopens this same dialog, so the camera cannot be reached without agreeing.
        // Otherwise refusal acts like a back press.
        ConsultationBipaAnnounceDialogFragment(
                {
                    this@AiRecommendCameraActivity.requestCameraPermission(doAfterGotPermission)
                }, {
            if (ConsultationModeUnit.getCurrentBrandSetting().isBipaRequired()) {
                AlertDialog.Builder(this@AiRecommendCameraActivity)
                        .setMessage(
                                R.string.bipa_ghost_hit_wall_message
                        ).setPositiveButton(
                                R.string.confirm_reset_look_continue
                        ) { dialog, _ ->
                            showBipaAnnounceDialog(webUrl, bipaPrivacyPagePath, doAfterGotPermission)
                            dialog.dismiss()
                        }
                        .create()
                        .show()
            } else {
                onBackPressed()
            }
        }).apply {
            val args = Bundle()
            args.putString("WebViewFragment_PARAM_WEB_URL", webUrl)
            args.putString("bipa_privacy_page_path", bipaPrivacyPagePath)
            arguments = args
        }.also { f ->
            showFragment(f, "BipaAnnounceFragment")
        }
    }

    /**
     * 只在 activity 仍存活時顯示對話框。
     */
    fun showFragment(fragment: BaseDialogFragment, tag: String) {
        // A dead activity or a destroyed fragment manager shows nothing. Any fragment already
        // under the same tag is removed in the same transaction that shows the new one, so
        // repeated calls leave one dialog per tag. Once state is saved, the transaction is neither
        // shown nor committed, which keeps clear of the exception Android raises for commits after
        // state saving.
        if (HangupListeners.activityAlive(this).isAlive()) {
            val fragMgr = supportFragmentManager

            if (fragMgr.isDestroyed()) {
                return
            }

            val ft = fragMgr.beginTransaction()
            fragMgr.findFragmentByTag(tag)?.also {
                ft.remove(it)
            }
            if (!fragMgr.isStateSaved()) {
                ft.addToBackStack(null)
                fragment.show(ft, tag)
            }
        }
    }

    /**
     * 請求相機權限，之後執行 doAfterGotPermission。
     */
    private fun requestCameraPermission(doAfterGotPermission: Runnable) {
        // The same runnable is passed for both callback slots, so the follow-up runs whichever of
        // them PermissionHint invokes.
        permissionHint.requestPrimaryPermissions(
                this,
                PermissionHint.Type.CAMERA_FINISH_WHEN_FAILED,
                CameraCtrl.requiredPermissions(),
                CameraCtrl.optionalPermissions(),
                doAfterGotPermission,
                doAfterGotPermission
        )
    }

    /**
     * Handle the result from GpuBenchmarkActivity
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.verbose(TAG, "onActivityResult requestCode:$requestCode resultCode:$resultCode data:$data")
        super.onActivityResult(requestCode, resultCode, data)
        // 999 is the request code that startBenchmarkIfNeeded uses. Any result other than
        // RESULT_OK, including RESULT_CANCELED from backing out, exits the screen through
        // ctrlListener.
        if (requestCode == 999) {
            if (resultCode != Activity.RESULT_OK) {
                ctrlListener.onExit()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This starts before the controller exists. The callback reaches cameraCtrl through a
        // null-safe call, so the preview restarts only if the controller exists by the time the
        // consent and permission steps finish.
        prepareConsultationThen { cameraCtrl?.restartPreview() }
        GdprManager.show(this, GdprCallbacks.create(this) {})
        BeautifierManager.initialize()
        AppInitializer.init()
        // Passing null instead of savedInstanceState means the base class restores no saved state,
        // so earlier fragments are not recreated.
        super.onCreate(null)
        Log.debug(TAG, "Create")
        setContentView(R.layout.activity_ai_recommend_camera)
        ViewEngine.getInstance().clearCache(-7L)
        StatusManager.getInstance().releaseAllSessions()
        StatusManager.getInstance().setImagePath("cameraView")
        // 設定如果程式崩潰時需要執行此裡的內容
        installTerminationHelper { cameraCtrl?.stopCamera() }

        cameraGLSurfaceView = findViewById(R.id.cameraGLSurfaceView)
        val ctrl = AiRecommendCameraCtrl(this, this, window.decorView, cameraGLSurfaceView, ctrlListener)
        cameraCtrl = ctrl
        ctrl.initialize()
        // The controller is the surface holder's callback, so it receives surface lifecycle
        // events. onDestroy removes it again before destroying the controller.
        cameraGLSurfaceView.holder.addCallback(ctrl)
    }

    override fun onDestroy() {
        val ctrl: AiRecommendCameraCtrl = cameraCtrl ?: run {
            super.onDestroy()
            return
        }
        Log.debug(TAG, "Destroy")
        // Unregistering the surface callback before ctrl.onDestroy keeps surface events away from
        // a destroyed controller. Clearing cameraCtrl afterwards sends later lifecycle calls down
        // the base-class-only branches.
        cameraGLSurfaceView.holder.removeCallback(ctrl)
        ctrl.onDestroy()
        cameraCtrl = null
        // The prepared flag is reset only in brand-id mode, the same condition under which
        // prepareConsultationThen prepares BIPA data.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            ConsultationBipaDataModel.isPreparedBipaData = false
        }
        super.onDestroy()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        cameraCtrl ?: return super.onKeyUp(keyCode, event)
        return super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        Log.debug(TAG, "NewIntent")
        super.onNewIntent(intent)
        // A new intent reruns the whole consent and permission flow. The intent is stored only
        // after that flow completes, together with the preview restart.
        prepareConsultationThen {
            cameraCtrl?.restartPreview()
            updateIntent(intent)
        }
    }

    override fun onPause() {
        val ctrl: AiRecommendCameraCtrl = cameraCtrl ?: run {
            super.onPause()
            return
        }
        Log.debug(TAG, "Pause")
        ctrl.onPause()
        super.onPause()
    }

    override fun onResume() {
        val ctrl: AiRecommendCameraCtrl = cameraCtrl ?: run {
            super.onResume()
            return
        }
        super.onResume()
        Log.debug(TAG, "Resume")
        Globals.getInstance().setCurrentPage(null)
        // Without camera permissions the method stops here, so neither the benchmark check nor the
        // controller's resume runs.
        val isReadyForResume: Boolean = ctrl.hasCameraPermissions()
        if (isReadyForResume != true) {
            return
        }
        ctrl.checkGpuBenchmark()
        // When the benchmark activity is launched, the controller is not resumed now. The outcome
        // arrives in onActivityResult, where any non-OK result exits.
        if (!startBenchmarkIfNeeded()) {
            ctrl.onResume()
        }
        StatusManager.getInstance().releaseAllSessions()
    }

    override fun onStart() {
        val ctrl: AiRecommendCameraCtrl = cameraCtrl ?: run {
            super.onStart()
            return
        }
        super.onStart()
        Log.debug(TAG, "Start")
        ctrl.onStart()
    }

    override fun onStop() {
        val ctrl: AiRecommendCameraCtrl = cameraCtrl ?: run {
            super.onStop()
            return
        }
        Log.debug(TAG, "Stop")
        ctrl.onStop()
        super.onStop()
    }

    /**
     * 若尚未執行過 GPU 效能測試，啟動 GpuBenchmarkActivity。
     *
     * @return True 代表已啟動 GPU benchmark。
     */
    fun startBenchmarkIfNeeded(): Boolean {
        // Launches the benchmark only while the preference says it has never run, passing the
        // CAMERA source's ordinal. A true return tells onResume to skip resuming the controller.
        if (!QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark()) {
            val i = Intent(applicationContext, GpuBenchmarkActivity::class.java).apply {
                putExtra("TRIGGER_SOURCE", GpuBenchmarkActivity.Source.CAMERA.ordinal)
            }
            startActivityForResult(i, 999)
            return true
        }
        return false
    }

    fun updateIntent(intent: Intent) {
        // An intent with IGNORE_ON_NEW_INTENT set to true, or one arriving while no controller
        // exists, leaves getIntent unchanged.
        if (intent.getBooleanExtra("IGNORE_ON_NEW_INTENT", false)) {
            return
        }
        cameraCtrl ?: return
        setIntent(intent)
    }

    /**
     * 獲取教美所需的資料。
     */
    private fun prepareConsultationThen(doAfterGotPermission: Runnable) {
        // In brand-id mode, the selected state is read and BIPA data prepared on the io scheduler,
        // then the page paths are handled on the main thread. For example, a pair with both values
        // non-empty shows the announce dialog, while an empty first or second value goes straight
        // to the permission request. Any error, including a null state failing the non-null
        // assertion, also requests permissions and is logged. conn is closed on success, error or
        // disposal.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            val conn = createAction(0L, 0)
            val disposable = Single.fromCallable { ConsultationBipaDataModel.getSelectedState() }
                    .flatMapCompletable { state ->
                        val countryCode = QuickLaunchPreferenceHelper.getInitResponseCountryCode()
                        val brandId = QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId()
                        ConsultationBipaDataModel.triggerPrepareBipaDialogData(countryCode, state!!, brandId)
                    }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())   // Asynchronous around this line.
                    .andThen(ConsultationBipaDataModel.getPagePaths())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doFinally { conn.close() }
                    .doOnError { requestCameraPermission(doAfterGotPermission) }
                    .subscribe({ pathPair ->
                        val webUrl = pathPair.first
                        val bipaPrivacyPagePath = pathPair.second
                        if (!StringUtils2.isEmpty(webUrl) && !StringUtils2.isEmpty(bipaPrivacyPagePath)) {
                            showBipaAnnounceDialog(webUrl, bipaPrivacyPagePath, doAfterGotPermission)
                        } else {
                            requestCameraPermission(doAfterGotPermission)
                        }
                    }, {
                        Log.errorThrowable(TAG, "Consultation bipa error!", it)
                    })
            addDisposable(disposable)
        } else {
            // Without a brand id the consent manager decides: skipping or agreeing both continue
            // to the permission request, and cancelling acts like a back press.
            bipaConsentManager.showConsentIfNeeded(this, BipaDialogBridge(this, object : BipaDialogCallback {
                override fun onSkipped() {
                    requestCameraPermission(doAfterGotPermission)
                }

                override fun onCancel() {
                    this@AiRecommendCameraActivity.onBackPressed()
                }

                override fun onAgree() {
                    requestCameraPermission(doAfterGotPermission)
                }
            }))
        }
    }

    /**
     * Zero for both animation resources removes the transition when this screen closes.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    companion object {
        private const val TAG = "AiRecommendCameraActivity"
    }
}
