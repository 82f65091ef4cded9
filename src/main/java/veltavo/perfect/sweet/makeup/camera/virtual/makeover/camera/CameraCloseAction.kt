/*
 * Action that marks the controller's camera busy and closes its loading dialog when run.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import io.reactivex.functions.Action

class CameraCloseAction(private val ctrl: AiBaCameraCtrl) : Action {
    @Throws(Exception::class)
    override fun run() {
        AiBaCameraCtrl.setCameraBusy(ctrl, true)
        ctrl.getLoadingDialog().close()
    }
}
