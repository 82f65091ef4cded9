/*
 * Filter group that, after the base handles a new output size, marks the controller ready only
 * when both sides are positive.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import com.torletro.clgpuimage.FilterGroup
import com.pf.common.utility.Log

class FaceAgingSizeFilter(private val ctrl: FaceAgingDetectCameraCtrl) :
    FilterGroup() {
    override fun onOutputSizeChanged(width: Int, height: Int) {
        Log.debug(
            "FaceAgingDetectCameraCtrl",
            "onOutputSizeChanged width $width height $height"
        )
        super.onOutputSizeChanged(width, height)
        // For example, 0 x 1080 gives false and 720 x 1280 gives true.
        FaceAgingDetectCameraCtrl.setReady(ctrl, width > 0 && height > 0)
    }
}
