package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import com.google.common.util.concurrent.SettableFuture
import com.pf.makeupcam.camera.LiveMakeupCtrl

/**
 * A callback class for handling the future result of a camera capture operation.
 *
 * @param future the SettableFuture to set the result on
 * @param ctrl the AiBaCameraCtrl instance to use for callback operations
 */
class CaptureFutureCallback(
    private val future: SettableFuture<LiveMakeupCtrl.CaptureResult>,
    private val ctrl: AiBaCameraCtrl,
) : LiveMakeupCtrl.SkinCareCaptureCallback {
    /**
     * Notifies the shot handler when capture begins, before any result arrives.
     */
    override fun onImageReady() {
        AiBaCameraCtrl.getShotHandler(ctrl).stopCamera()
    }
    
    /**
     * A null result still completes the future, so callers must handle null.
     */
    override fun onCaptureResult(result: LiveMakeupCtrl.CaptureResult?) {
        future.set(result)
    }
    
}
