/*
 * Takes the setup stream's single combined value, ignores it, and posts finishSetup for its task
 * to the controller's handler.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import io.reactivex.functions.Consumer
class VellezoResultConsumer(
    private val ctrl: VellezoAIDetectCameraCtrl,
    private val setup: VellezoSetupTask
) : Consumer<Any> {
    override fun accept(f: Any?) {
        VellezoAIDetectCameraCtrl.getHandler(ctrl).post {
            VellezoSetupTask.finishSetup(setup)
        }
    }
}
