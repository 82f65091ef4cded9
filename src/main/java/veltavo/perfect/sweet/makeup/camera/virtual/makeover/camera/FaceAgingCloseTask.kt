/*
 * Completion action for the setup stream: passes true to setPreviewAlpha, then closes the
 * controller's busyState.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import io.reactivex.functions.Action
class FaceAgingCloseTask(private val ctrl: FaceAgingDetectCameraCtrl) :
    Action {
    override fun run() {
        FaceAgingDetectCameraCtrl.setPreviewAlpha(ctrl, true)
        ctrl.busyState.close()
    }
}
