/*
 * Main-thread contract for interstitial handling, implemented by FlutterInterstitialHelper and by
 * NoopInterstitialController, whose players never show.
 */
package app.interstitial

import android.content.Context
import android.content.Intent
import androidx.annotation.MainThread
import androidx.fragment.app.FragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.interstitial.Usage

interface InterstitialController {
    @MainThread
    fun syncFromServer()

    @MainThread
    fun preload(usage: Usage)

    @MainThread
    fun startPromoteSubscribe(context: Context, intent: Intent, usage: Usage)

    @MainThread
    fun createPlayer(
        usage: Usage, stateCallback: InterstitialStateCallback,
        eventCallback: InterstitialEventCallback,
        containerId: Int,
        activity: FragmentActivity,
        support: BaseFragmentActivity.Support
    ): InterstitialPlayer

    /**
     * Pairs with preload and startPromoteSubscribe; the Flutter implementation frees its engine
     * once every recorded usage is released.
     */
    @MainThread
    fun releasePreload(usage: Usage)
}
