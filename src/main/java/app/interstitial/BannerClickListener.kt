/*
 * Receives click events sent from the Flutter interstitial and forwards them to whichever
 * InterstitialEventCallback was set last.
 */
package app.interstitial

import android.net.Uri
import com.pf.common.utility.Log
import java.lang.ref.WeakReference

class BannerClickListener : InterstitialMessages.InterstitialEventCallback {
    /**
     * Held weakly, so events are dropped once the caller's callback is collected, or before any
     * callback is set.
     */
    private var callback = WeakReference<InterstitialEventCallback?>(null)

    override fun onCloseButtonClick() {
        Log.debug(FLUTTER_INTERSTITIAL_TAG, "onCloseButtonClick")
        callback.get()?.onClose()
    }

    override fun onBannerClick(parameter: InterstitialMessages.ActionMessage) {
        Log.debug(FLUTTER_INTERSTITIAL_TAG, "onBannerClick")
        callback.get()?.onBannerClick(parameter.id, Uri.parse(parameter.actionUrl))
    }

    fun setCallback(callback: InterstitialEventCallback) {
        this.callback = WeakReference(callback)
    }
}
