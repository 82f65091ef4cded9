/*
 * Takes the setup stream's value, ignores it, and posts CameraSetupTask's parameter setup to the
 * controller's main handler, which then runs it on that handler's thread.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import io.reactivex.functions.Consumer

class ParameterSetupConsumer(
    private val ctrl: AiBaCameraCtrl,
    private val task: CameraSetupTask
) : Consumer<Any?> {
    @Throws(Exception::class)
    override fun accept(unused: Any?) {
        AiBaCameraCtrl.getMainHandler(ctrl)
            .post { applyParametersOnPost(task) }
    }
    
    companion object {
        fun applyParametersOnPost(task: CameraSetupTask) {
            CameraSetupTask.runParameterSetup(task)
        }
    }
}
