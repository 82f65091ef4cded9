/*
 * Forwards camera autofocus-movement callbacks to LiveMakeupCtrl, logging each event and copying
 * its start flag into the shared auto-focus-moving state.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import android.hardware.Camera
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.LiveMakeupCtrl

class AutoFocusMoveListener : Camera.AutoFocusMoveCallback {
    override fun onAutoFocusMoving(
            start: Boolean,
            camera: Camera?
    ) {
        Log.debug("onAutoFocusMoving", start.toString())
        if (start) {
            LiveMakeupCtrl.setAutoFocusMoving(true)
        } else {
            LiveMakeupCtrl.setAutoFocusMoving(false)
        }
    }
}
