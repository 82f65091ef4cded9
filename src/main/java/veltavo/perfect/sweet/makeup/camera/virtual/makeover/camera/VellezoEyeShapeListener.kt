/*
 * Connects an eye-shape analysis callback to a Guava SettableFuture. A result chains the future to
 * the controller's analyzeEyeShape future, and an error fails it. Completion closes the session.
 * Each outcome is logged under the same tag.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import app.editflow.Session
import app.faceshape.EyePredictHolder
import app.share.EyeShapeListener
import com.google.common.util.concurrent.SettableFuture
import com.pf.common.utility.Log

class VellezoEyeShapeListener(
    private val future: SettableFuture<Void>,
    private val ctrl: VellezoAIDetectCameraCtrl,
    private val session: Session
) : EyeShapeListener {
    override fun onComplete() {
        Log.debug("VellezoAICameraCtrl", "[analyzeFaceShape] - doFinally")
        // The session is closed here, while the future is settled by onResult or onError.
        session.close()
    }

    override fun onResult(holder: EyePredictHolder?, eyeShape: EyeShape) {
        Log.debug(
            "VellezoAICameraCtrl",
            "[analyzeFaceShape] - onSuccess $holder, eyeShape: $eyeShape"
        )
        // setFuture makes this future finish when the returned one does, with the same outcome.
        future.setFuture(VellezoAIDetectCameraCtrl.analyzeEyeShape(ctrl, eyeShape))
    }

    override fun onError(tr: Throwable) {
        Log.errorThrowable("VellezoAICameraCtrl", "[analyzeFaceShape] - onError: ", tr)
        // Fails the future with the same throwable that was logged.
        future.setException(tr)
    }
}
