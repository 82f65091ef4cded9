/*
 * Handles the promotion page lookup for one eye shape. A pair of page URLs is passed with the
 * shape to showAnalyzingEyeOf. Completion settles the future with null.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import app.share.StringPairListener
import com.google.common.util.concurrent.SettableFuture
import com.pf.common.utility.NetworkUtils

class VellezoPromotionListener(
    private val future: SettableFuture<Void>,
    private val ctrl: VellezoAIDetectCameraCtrl,
    private val shape: EyeShape
) : StringPairListener {
    override fun onError(tr: Throwable) {
        // The future is not settled here. The network error dialog appears only when no network is
        // available.
        if (!NetworkUtils.isNetworkAvailable()) {
            VellezoAIDetectCameraCtrl.showNetworkErrorDialogOf(ctrl)
        }
    }

    override fun onComplete() {
        // The future's type is Void, so null is the only value it can hold.
        future.set(null)
    }

    override fun onResult(resultPromotionPageUrl: String, tryOnPromotionPageUrl: String) {
        VellezoAIDetectCameraCtrl.showAnalyzingEyeOf(
            ctrl,
            resultPromotionPageUrl,
            tryOnPromotionPageUrl,
            shape
        )
    }
}
