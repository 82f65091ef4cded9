/*
 * Resets the controller's autofocus, then posts the clearing of LiveMakeupCtrl's auto-focus-moving
 * flag to the controller's main handler, so the flag is cleared after the reset.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import com.pf.makeupcam.camera.LiveMakeupCtrl

class FocusResetRunnable (private val ctrl: AiBaCameraCtrl) : Runnable {
    override fun run() {
        AiBaCameraCtrl.resetAutoFocus(ctrl)
        scheduleFocusReset()
    }
    
    fun scheduleFocusReset() {
        AiBaCameraCtrl.getMainHandler(ctrl).post { resetFocusFlag() }
    }
    
    companion object {
        fun resetFocusFlag() {
            LiveMakeupCtrl.setAutoFocusMoving(false)
        }
    }
}
