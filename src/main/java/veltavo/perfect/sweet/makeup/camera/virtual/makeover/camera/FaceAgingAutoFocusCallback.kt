/*
 * Relays camera autofocus-movement events to LiveMakeupCtrl's autofocus-moving flag. Each event is
 * logged first.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import android.hardware.Camera
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.LiveMakeupCtrl

class FaceAgingAutoFocusCallback : Camera.AutoFocusMoveCallback {
    override fun onAutoFocusMoving(start: Boolean, camera: Camera?) {
        Log.debug("onAutoFocusMoving", start.toString())
        // Both branches pass the value of start, so the flag follows the latest event.
        if (start) LiveMakeupCtrl.setAutoFocusMoving(true) else LiveMakeupCtrl.setAutoFocusMoving(false)
    }
}
