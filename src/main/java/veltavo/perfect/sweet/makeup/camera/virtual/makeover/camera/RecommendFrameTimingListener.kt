package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import com.torletro.clgpuimage.FrameRenderer

/**
 * Listener that reports frame timing metrics
 * Reports the time elapsed from startTime until a frame is drawn
 */
class RecommendFrameTimingListener(
    private val startTime: Long,
    private val controller: AiRecommendCameraCtrl
) : FrameRenderer.FrameCallback<FrameRenderer.Frame> {
    
    override fun onFrameDrawn(frame: FrameRenderer.Frame) {
        val endTime = System.currentTimeMillis()
        // Wall-clock milliseconds, so startTime must come from System.currentTimeMillis().
        val drawDuration = endTime - startTime
        
        AiRecommendCameraCtrl.isSmallPreview(controller).c(drawDuration)
    }
    
    /**
     * Skipped frames report no timing.
     */
    override fun onFrameSkipped(frame: FrameRenderer.Frame) {
        // Not used
    }
}
