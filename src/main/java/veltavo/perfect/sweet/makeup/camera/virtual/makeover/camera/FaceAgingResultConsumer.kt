/*
 * Takes the setup stream's single combined value, ignores it, and posts finishSetup for its task
 * to the controller's main handler.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import io.reactivex.functions.Consumer
class FaceAgingResultConsumer(
    private val ctrl: FaceAgingDetectCameraCtrl,
    private val setup: FaceAgingSetupTask
) :
    Consumer<Any> {
    override fun accept(f: Any?) {
        FaceAgingDetectCameraCtrl.getMainHandler(ctrl).post {
            FaceAgingSetupTask.finishSetup(
                setup
            )
        }
    }
}
