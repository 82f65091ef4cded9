package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import cu.a_2

class VellezoCloseTask(private val ctrl: VellezoAIDetectCameraCtrl) :
    a_2 {
    override fun run() {
        // Preview visibility is set back to true before shotResources is closed.
        VellezoAIDetectCameraCtrl.setPreviewVisible(ctrl, true)
        ctrl.shotResources.close()
    }
}
