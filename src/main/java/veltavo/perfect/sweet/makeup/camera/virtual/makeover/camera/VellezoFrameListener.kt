package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import com.torletro.clgpuimage.FrameRenderer

class VellezoFrameListener(
    private val startTime: Long,
    private val ctrl: VellezoAIDetectCameraCtrl
) :
    FrameRenderer.FrameListener<FrameRenderer.FacialFeatures> {
    override fun onFrameAvailable(frame: FrameRenderer.FacialFeatures) {
        // Elapsed time since this listener was created
        val timerTick =
            System.currentTimeMillis() - startTime
        // Wall-clock milliseconds; startTime 1000 and now 3500 give 2500. It can go negative if
        // the system clock moves back.
        VellezoAIDetectCameraCtrl.getCountdownSubject(ctrl).c(timerTick)
    }

    override fun onFrameReleased(frame: FrameRenderer.FacialFeatures) {
    }
}
