/*
 * Action that, when run, calls snapHintText with true on the controller and closes the
 * controller's loading dialog.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import io.reactivex.functions.Action

class RecommendCameraCloseAction(private val ctrl: AiRecommendCameraCtrl) : Action {
    @Throws(Exception::class)
    override fun run() {
        AiRecommendCameraCtrl.snapHintText(ctrl, true)
        ctrl.getLoadingDialog().close()
    }
}
