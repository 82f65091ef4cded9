/*
 * Links capture callbacks to a future. The shutter event tells the controller's worker that
 * capture has begun, and the captured result completes the future.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import com.google.common.util.concurrent.SettableFuture
import com.pf.makeupcam.camera.LiveMakeupCtrl

class RecommendCaptureCallback(
        private val future: SettableFuture<LiveMakeupCtrl.LiveMakeupResult>,
        private val ctrl: AiRecommendCameraCtrl
) : LiveMakeupCtrl.CaptureCallback {
    override fun onShutter() {
        AiRecommendCameraCtrl.worker(ctrl).onCaptureBegin()
    }
    
    override fun onCaptured(captureResult: LiveMakeupCtrl.LiveMakeupResult) {
        future.set(captureResult)
    }
    
}
