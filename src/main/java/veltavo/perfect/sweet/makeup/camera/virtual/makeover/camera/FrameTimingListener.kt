/*
 * Pushes the milliseconds between startTime and each drawn frame to the controller's first-frame
 * subject; skipped frames report nothing.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import com.torletro.clgpuimage.FrameRenderer

class FrameTimingListener(
    private val startTime: Long,
    private val ctrl: AiBaCameraCtrl
) : FrameRenderer.FrameCallback<FrameRenderer.Frame> {
    override fun onFrameDrawn(frame: FrameRenderer.Frame) {
        // The result is elapsed time only if startTime was also taken from
        // System.currentTimeMillis.
        val elapsedTime = System.currentTimeMillis() - startTime
        AiBaCameraCtrl.getFirstFrameSubject(ctrl).onNext(elapsedTime)
    }
    
    override fun onFrameSkipped(frame: FrameRenderer.Frame) {
        // No-op
    }
}
