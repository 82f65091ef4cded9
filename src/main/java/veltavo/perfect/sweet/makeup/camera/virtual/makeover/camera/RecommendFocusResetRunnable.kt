package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import com.pf.makeupcam.camera.LiveMakeupCtrl

class RecommendFocusResetRunnable(private val ctrl: AiRecommendCameraCtrl) : Runnable {
    override fun run() {
        AiRecommendCameraCtrl.bottomBackground(ctrl)
        scheduleFocusReset()
    }
    
    /**
     * Schedule focus flag reset on the button receiver
     */
    fun scheduleFocusReset() {
        // Posting clears the flag only after work already queued on the receiver has run.
        AiRecommendCameraCtrl.cameraButtonReceiver(ctrl).post { resetFocusFlag() }
    }
    
    companion object {
        /**
         * Reset the camera focus flag
         */
        fun resetFocusFlag() {
            LiveMakeupCtrl.setAutoFocusMoving(false)
        }
    }
}
