/*
 * Opens the controller's camera on the calling thread. It then posts a step to the main handler
 * that clears LiveMakeupCtrl's autofocus-moving flag.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import com.pf.makeupcam.camera.LiveMakeupCtrl

class FaceAgingResetLiveMakeupTask(private val ctrl: FaceAgingDetectCameraCtrl) :
    Runnable {
    override fun run() {
        FaceAgingDetectCameraCtrl.openCameraOf(ctrl)
        // Posted only after openCameraOf returns, so the reset follows the camera opening.
        post()
    }

    fun post() {
        FaceAgingDetectCameraCtrl.getMainHandler(ctrl).post {
            resetLiveMakeup()
        }
    }

    companion object {
        fun resetLiveMakeup() {
            LiveMakeupCtrl.setAutoFocusMoving(false)
        }
    }
}
