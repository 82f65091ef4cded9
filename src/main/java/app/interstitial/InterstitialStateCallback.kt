/*
 * Receives the id of an interstitial once it is shown.
 */
package app.interstitial

interface InterstitialStateCallback {
    fun onShow(id: String)
}
