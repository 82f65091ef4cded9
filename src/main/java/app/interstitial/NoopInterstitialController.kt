/*
 * Implementation that keeps no engine or state and hands out players that never show.
 */
package app.interstitial

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.interstitial.Usage
import com.pf.common.debug.NotAnError
import com.pf.common.utility.Log

class NoopInterstitialController : InterstitialController {
    override fun preload(usage: Usage) {
    }

    override fun syncFromServer() {
    }

    override fun createPlayer(
        usage: Usage,
        stateCallback: InterstitialStateCallback,
        eventCallback: InterstitialEventCallback,
        containerId: Int,
        activity: FragmentActivity,
        support: BaseFragmentActivity.Support
    ): InterstitialPlayer {
        // A fresh NoopInterstitialPlayer whose canShow emits false.
        return NoopInterstitialPlayer()
    }

    override fun startPromoteSubscribe(
        context: Context,
        intent: Intent,
        usage: Usage
    ) {
        // Reaching this is logged as unexpected, but the activity still starts with the same
        // INTERSTITIAL_USAGE extra that FlutterInterstitialHelper writes, so the receiver gets a
        // usage either way.
        Log.debugThrowable(
            "InterstitialHelper",
            "should not start promote subscribe at china or y4b!",
            NotAnError()
        )
        intent.putExtra("INTERSTITIAL_USAGE", usage.ordinal)
        context.startActivity(intent)
    }

    /**
     * Nothing to release, since nothing was recorded.
     */
    override fun releasePreload(usage: Usage) {
    }
}
