/*
 * Filter group that, after the base handles a new output size, marks the camera ready only when
 * both sides are positive.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import com.torletro.clgpuimage.FilterGroup
import com.pf.common.utility.Log

class VellezoSizeFilter(private val ctrl: VellezoAIDetectCameraCtrl) : FilterGroup() {
    override fun onOutputSizeChanged(width: Int, height: Int) {
        Log.debug("VellezoAICameraCtrl", "onOutputSizeChanged width $width height $height")
        super.onOutputSizeChanged(width, height)
        // For example, 1080 x 0 gives false and 720 x 1280 gives true.
        VellezoAIDetectCameraCtrl.setCameraReady(ctrl, width > 0 && height > 0)
    }
}
