/*
 * Turns each drawn frame into a tick on the controller's timer subject. Skipped frames emit
 * nothing.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import com.torletro.clgpuimage.FrameRenderer

class FaceAgingFrameListener(
    private val startTime: Long,
    private val ctrl: FaceAgingDetectCameraCtrl
) :
    FrameRenderer.FrameCallback<FrameRenderer.Frame> {
    override fun onFrameDrawn(frame: FrameRenderer.Frame) {
        // Elapsed time since this listener was created
        val timerTick =
            System.currentTimeMillis() - startTime
        // These ticks feed the combineLatest in FaceAgingSetupTask.setupDisposable, so that stream
        // needs at least one drawn frame here to emit.
        FaceAgingDetectCameraCtrl.getTimerTicks(ctrl).onNext(timerTick)
    }

    override fun onFrameSkipped(frame: FrameRenderer.Frame) {
    }
}
