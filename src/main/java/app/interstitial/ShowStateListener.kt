/*
 * Relays shown events from the Flutter interstitial to the most recently set
 * InterstitialStateCallback.
 */
package app.interstitial

import com.pf.common.utility.Log
import java.lang.ref.WeakReference

class ShowStateListener : InterstitialMessages.InterstitialStateCallback {
    /**
     * Held weakly, so a collected or unset callback makes onShow do nothing.
     */
    private var callback = WeakReference<InterstitialStateCallback?>(null)

    override fun onShow(parameter: InterstitialMessages.ShowMessage) {
        Log.debug(FLUTTER_INTERSTITIAL_TAG, "onShow")
        callback.get()?.onShow(parameter.id)
    }

    fun setCallback(callback: InterstitialStateCallback) {
        this.callback = WeakReference(callback)
    }
}
