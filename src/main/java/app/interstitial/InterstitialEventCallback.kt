/*
 * User actions from an interstitial: closing it or clicking its banner.
 */
package app.interstitial

import android.net.Uri

interface InterstitialEventCallback {
    fun onClose()

    fun onBannerClick(id: String, uri: Uri?)
}
