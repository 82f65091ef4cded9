/*
 * Filter wrapper that logs output size changes and, after the default handling, marks output ready
 * only when both sides are positive, so 0x720 gives false.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import com.torletro.clgpuimage.FilterWrapper
import com.pf.common.utility.Log

class OutputSizeListener(private val ctrl: AiBaCameraCtrl) : FilterWrapper() {
    
    override fun onOutputSizeChanged(width: Int, height: Int) {
        Log.debug("AiBaCameraCtrl", "onOutputSizeChanged width $width height $height")
        super.onOutputSizeChanged(width, height)
        AiBaCameraCtrl.setOutputSizeReady(ctrl, width > 0 && height > 0)
    }
    
}
