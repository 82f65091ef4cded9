package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import cu.a_2

class FaceAgingCloseTask(private val ctrl: FaceAgingDetectCameraCtrl) :
    a_2 {
    override fun run() {
        // Preview alpha is set back to true before busyState is closed.
        FaceAgingDetectCameraCtrl.setPreviewAlpha(ctrl, true)
        ctrl.busyState.close()
    }
}
