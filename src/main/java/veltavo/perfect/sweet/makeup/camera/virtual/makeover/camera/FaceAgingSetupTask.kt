/*
 * Prepares the face-aging camera for a view of the given width and height. It lays out the area,
 * updates the face detector and enables controls. It then subscribes a one-shot stream and sets
 * the preview alpha before starting the preview. The stream waits for a timer tick plus either a
 * camera event or a 5-second timer. Its first value posts finishSetup to apply makeup options, and
 * its completion runs FaceAgingCloseTask. An exception at any step is logged and the later steps
 * are skipped.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import io.reactivex.disposables.Disposable
import com.pf.common.utility.Log
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.ObservableSource
class FaceAgingSetupTask(
    private val ctrl: FaceAgingDetectCameraCtrl,
    private val width: Int,
    private val height: Int
) : Runnable {
    override fun run() {
        try {
            FaceAgingDetectCameraCtrl.layoutCameraAreaOf(ctrl, width, height)
            FaceAgingDetectCameraCtrl.updateFaceDetectorOf(ctrl)
            FaceAgingDetectCameraCtrl.setControlsEnabled(ctrl, true)
            // The subscription is made before startPreview, so the stream is already listening
            // when frames begin producing timer ticks.
            setupDisposable()
            resetPreviewAlpha()

            FaceAgingDetectCameraCtrl.getCameraHandle(ctrl).startPreview()
        } catch (ex: Exception) {
            Log.errorThrowable("FaceAgingDetectCameraCtrl", "setupCameraParameters error: ", ex)
        }
    }

    /**
     * Passes true and then false, leaving setPreviewAlpha at false until FaceAgingCloseTask passes
     * true again.
     */
    fun resetPreviewAlpha() {
        FaceAgingDetectCameraCtrl.setPreviewAlpha(ctrl, true)
        FaceAgingDetectCameraCtrl.setPreviewAlpha(ctrl, false)
    }

    fun setupDisposable() {
        // combineLatest emits only once the tick subject and the ready source have each produced a
        // value. take(1) keeps that first pair and completes. The consumer therefore runs once,
        // and FaceAgingCloseTask runs right after it on the main thread. Errors go to an empty
        // consumer, and in that case neither the consumer nor the close task runs.
        val disposable: Disposable = Observable.combineLatest(
            FaceAgingDetectCameraCtrl.getTimerTicks(ctrl),
            cameraViewReadySource(),
            FaceAgingCombineFunction()
        ).take(ONE_TIME_FOR_ENTERING_PAGE)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnComplete(FaceAgingCloseTask(ctrl))
            .subscribe(FaceAgingResultConsumer(ctrl, this), io.reactivex.internal.functions.Functions.emptyConsumer())
        FaceAgingDetectCameraCtrl.setDisposable(ctrl, disposable)
    }

    /**
     * Called from finishSetup after the stream's first value. It turns on all four options, sets
     * beauty level 50 and enables skin care.
     */
    fun configureCameraParameters() {
        FaceAgingDetectCameraCtrl.getCameraSession(ctrl).getMakeupCtrl().setOptions(true, true, true, true)
        FaceAgingDetectCameraCtrl.getCameraSession(ctrl).getMakeupCtrl().setBeautyLevel(50)
        FaceAgingDetectCameraCtrl.getCameraSession(ctrl).getMakeupCtrl().setSkinCareEnabled(true)
    }

    /**
     * ambArray mirrors whichever source signals first. If the camera event subject emits within 5
     * seconds, it wins. Otherwise the timer emits once at 5 seconds, so setup proceeds without a
     * camera event.
     */
    fun cameraViewReadySource(): ObservableSource<Any> {
        return Observable.ambArray(
            Observable.timer(
                CAMERA_VIEW_READY_TIMEOUT,
                TimeUnit.SECONDS
            ), FaceAgingDetectCameraCtrl.getCameraEventSubject(ctrl)
        )
    }

    companion object {
        /**
         * Measured in seconds, because cameraViewReadySource pairs it with TimeUnit.SECONDS.
         */
        private const val CAMERA_VIEW_READY_TIMEOUT = 5L
        /**
         * Count passed to take: one combined value per subscription.
         */
        private const val ONE_TIME_FOR_ENTERING_PAGE = 1L
        fun finishSetup(setup: FaceAgingSetupTask) {
            setup.configureCameraParameters()
        }
    }
}
