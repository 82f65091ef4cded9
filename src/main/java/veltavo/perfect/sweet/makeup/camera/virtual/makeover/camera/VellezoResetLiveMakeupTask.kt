/*
 * Resumes the controller's camera on the calling thread. It then posts a step to the handler that
 * clears LiveMakeupCtrl's autofocus-moving flag.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import com.pf.makeupcam.camera.LiveMakeupCtrl

class VellezoResetLiveMakeupTask(private val ctrl: VellezoAIDetectCameraCtrl) :
    Runnable {
    override fun run() {
        VellezoAIDetectCameraCtrl.resumeCameraOf(ctrl)
        // Posted only after resumeCameraOf returns, so the reset follows the resume.
        post()
    }

    fun post() {
        VellezoAIDetectCameraCtrl.getHandler(ctrl).post {
            resetLiveMakeup()
        }
    }

    companion object {
        fun resetLiveMakeup() {
            LiveMakeupCtrl.setAutoFocusMoving(false)
        }
    }
}
