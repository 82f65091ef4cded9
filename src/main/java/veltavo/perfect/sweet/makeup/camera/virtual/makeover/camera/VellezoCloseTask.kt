/*
 * Completion action for the setup stream: makes the preview visible again and closes the
 * controller's shotResources.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import io.reactivex.functions.Action
class VellezoCloseTask(private val ctrl: VellezoAIDetectCameraCtrl) :
    Action {
    override fun run() {
        VellezoAIDetectCameraCtrl.setPreviewVisible(ctrl, true)
        ctrl.shotResources.close()
    }
}
