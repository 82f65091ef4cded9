/*
 * Sets the preview size and starts preview, then applies default beauty settings once a frame has
 * been drawn and the camera view is laid out or five seconds have passed. run does these steps in
 * order and only logs any exception. The one-shot stream passes its value to
 * ParameterSetupConsumer, which posts applyCameraParameters to the main handler, and
 * CameraCloseAction runs when the stream completes.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.abtest.ABTestController
import com.pf.common.utility.Log
import app.preferences.EventPreferenceHolder
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.util.concurrent.TimeUnit

class CameraSetupTask(
        private val ctrl: AiBaCameraCtrl,
        private val width: Int,
        private val height: Int
) : Runnable {
    override fun run() {
        try {
            AiBaCameraCtrl.setPreviewSize(ctrl, width, height)
            AiBaCameraCtrl.setCameraReady(ctrl, true)
            startCameraPipeline()
            resetCameraFlags()
            AiBaCameraCtrl.getShotHandler(ctrl).startPreviewAsync()
        } catch (e: Exception) {
            Log.errorThrowable(
                    "AiBaCameraCtrl",
                    "setupCameraParameters error: ",
                    e
            )
        }
    }
    
    /**
     * Sets the busy flag and then clears it at once, so the camera is left not busy.
     */
    fun resetCameraFlags() {
        AiBaCameraCtrl.setCameraBusy(ctrl, true)
        AiBaCameraCtrl.setCameraBusy(ctrl, false)
    }
    
    fun startCameraPipeline() {
        // combineLatest emits only after both sources have emitted, and take(1) keeps just that
        // first pair, so setup runs at most once per subscription; errors go to an empty consumer
        // and are ignored.
        val disposable = Observable.combineLatest(
                AiBaCameraCtrl.getFirstFrameSubject(ctrl),
                createLayoutOrTimeoutSource(),
                BinaryFirstCombiner()
        )
                .take(1L)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(CameraCloseAction(ctrl))
                .subscribe(ParameterSetupConsumer(ctrl, this), io.reactivex.internal.functions.Functions.emptyConsumer())
        
        AiBaCameraCtrl.setSetupDisposable(ctrl, disposable)
    }
    
    fun applyCameraParameters() {
        AiBaCameraCtrl.getCameraHolder(ctrl).getMakeupCtrl().setBeautyEnabled(true, true, true, true)
        AiBaCameraCtrl.getCameraHolder(ctrl).getMakeupCtrl().setBeautyLevel(50)
        
        // Skin care is enabled unless this is the first entry (the preference is missing or true)
        // and applySkinCareIntro also returns true.
        if (!EventPreferenceHolder.getEventPreferences()
                        .getBoolean("FIRST_ENTER_SKIN_CARE", true)
            || !ABTestController.applySkinCareIntro()) {
            AiBaCameraCtrl.getCameraHolder(ctrl).getMakeupCtrl().setSkinCareEnabled(true)
        }
    }
    
    // Emits when the camera view is laid out, or after a 5 second timeout
    fun createLayoutOrTimeoutSource(): ObservableSource<Any> {
        val timeoutSource = Observable.timer(5L,
                TimeUnit.SECONDS
        )
        // ambArray follows whichever source emits first, so a layout event before 5 s wins;
        // otherwise the timer's single 0L is used.
        return Observable.ambArray(
                timeoutSource,
                AiBaCameraCtrl.getOnCameraViewLaidOut(ctrl)
        )
    }
    
    companion object {
        fun runParameterSetup(task: CameraSetupTask) {
            task.applyCameraParameters()
        }
    }
}
