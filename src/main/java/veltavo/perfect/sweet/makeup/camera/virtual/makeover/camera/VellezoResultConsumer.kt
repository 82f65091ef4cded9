package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import cu.f_2

class VellezoResultConsumer(
    private val ctrl: VellezoAIDetectCameraCtrl,
    private val setup: VellezoSetupTask
) : f_2<Any> {
    override fun accept(f: Any?) {
        // The emitted value is ignored; camera parameters are set on the handler.
        VellezoAIDetectCameraCtrl.getHandler(ctrl).post {
            VellezoSetupTask.finishSetup(setup)
        }
    }
}
