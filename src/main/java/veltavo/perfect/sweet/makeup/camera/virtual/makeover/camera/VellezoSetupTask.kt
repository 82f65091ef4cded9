/*
 * Sets up the eye-analysis camera for a view of the given width and height. It lays out the area,
 * applies camera parameters and enables navigation buttons. It then subscribes the one-shot ready
 * stream, hides the preview and dispatches preview start. The stream waits for a countdown tick
 * plus either the result subject or a 5-second timer. Its first value posts finishSetup, and its
 * completion runs VellezoCloseTask. An exception at any step is logged and the later steps are
 * skipped.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import io.reactivex.disposables.Disposable
import com.pf.common.utility.Log
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.ObservableSource
class VellezoSetupTask(
    private val ctrl: VellezoAIDetectCameraCtrl,
    private val width: Int,
    private val height: Int
) : Runnable {
    override fun run() {
        try {
            VellezoAIDetectCameraCtrl.layoutCameraAreaOf(ctrl, width, height)
            VellezoAIDetectCameraCtrl.applyCameraParamsOf(ctrl)
            VellezoAIDetectCameraCtrl.setNavButtonsEnabled(ctrl, true)
            setupDisposable()
            resetPreviewAlpha()
            // Dispatched last, after the subscription exists and the preview is hidden.
            VellezoAIDetectCameraCtrl.getCameraCtrl(ctrl).dispatchStartPreview()
        } catch (ex: Exception) {
            Log.errorThrowable("VellezoAICameraCtrl", "setupCameraParameters error: ", ex)
        }
    }

    fun resetPreviewAlpha() {
        // Leaves the preview not visible; VellezoCloseTask sets it back to visible.
        VellezoAIDetectCameraCtrl.setPreviewVisible(ctrl, true)
        VellezoAIDetectCameraCtrl.setPreviewVisible(ctrl, false)
    }

    /**
     * take(1) completes after the first combined value, so VellezoResultConsumer fires once and
     * VellezoCloseTask follows on the main thread. Errors reach an empty consumer, so on failure
     * neither runs and the preview stays hidden.
     */
    fun setupDisposable() {
        // Combined values carry the countdown tick, because VellezoCombineFunction returns its
        // first argument.
        val disposable: Disposable = Observable.combineLatest(
            VellezoAIDetectCameraCtrl.getCountdownSubject(ctrl),
            cameraViewReadySource(),
            VellezoCombineFunction()
        ).take(ONE_TIME_FOR_ENTERING_PAGE)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnComplete(VellezoCloseTask(ctrl))
            .subscribe(VellezoResultConsumer(ctrl, this), io.reactivex.internal.functions.Functions.emptyConsumer())
        // Passes the subscription to the controller through setDisposable.
        VellezoAIDetectCameraCtrl.setDisposable(ctrl, disposable)
    }

    /**
     * Runs only through finishSetup, which VellezoResultConsumer posts to the handler.
     */
    fun configureCameraParameters() {
        // Turns on all four options, sets beauty level 50 and enables skin care. Each call fetches
        // the makeup controller again through getCameraHost.
        VellezoAIDetectCameraCtrl.getCameraHost(ctrl).getMakeupCtrl().setOptions(true, true, true, true)
        VellezoAIDetectCameraCtrl.getCameraHost(ctrl).getMakeupCtrl().setBeautyLevel(50)
        VellezoAIDetectCameraCtrl.getCameraHost(ctrl).getMakeupCtrl().setSkinCareEnabled(true)
    }

    /**
     * ambArray mirrors whichever source signals first. If the result subject emits within 5
     * seconds, it wins. Otherwise the timer emits once at 5 seconds, so setup proceeds anyway.
     */
    fun cameraViewReadySource(): ObservableSource<Any> {
        return Observable.ambArray(
            Observable.timer(
                CAMERA_VIEW_READY_TIMEOUT,
                TimeUnit.SECONDS
            ), VellezoAIDetectCameraCtrl.getResultSubject(ctrl)
        )
    }

    companion object {
        /**
         * Measured in seconds, because cameraViewReadySource pairs it with TimeUnit.SECONDS.
         */
        private const val CAMERA_VIEW_READY_TIMEOUT: Long = 5
        /**
         * Count passed to take: one combined value per subscription.
         */
        private const val ONE_TIME_FOR_ENTERING_PAGE: Long = 1
        fun finishSetup(setup: VellezoSetupTask) {
            setup.configureCameraParameters()
        }
    }
}
