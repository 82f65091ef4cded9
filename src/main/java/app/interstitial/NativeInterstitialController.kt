package app.interstitial

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.pf.common.utility.Log
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.interstitial.NativePlayer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.interstitial.Usage

/**
 * Interstitials drawn by the app itself (NativePlayer shows the subscription promotion banner),
 * for devices and configurations that do not use the Flutter page. Which usages asked for a
 * preload is kept so releasing the last one is known.
 */
class NativeInterstitialController : InterstitialController {
    private val usages = LinkedHashSet<Usage>()

    override fun syncFromServer() {
        // The native player reads the promotion banner the banner loader already caches.
        Log.debug(TAG, "native interstitial uses the cached promotion banner")
    }

    override fun preload(usage: Usage) {
        usages.add(usage)
    }

    override fun startPromoteSubscribe(context: Context, intent: Intent, usage: Usage) {
        intent.putExtra("INTERSTITIAL_USAGE", usage.ordinal)
        context.startActivity(intent)
    }

    override fun createPlayer(
        usage: Usage,
        stateCallback: InterstitialStateCallback,
        eventCallback: InterstitialEventCallback,
        containerId: Int,
        activity: FragmentActivity,
        support: BaseFragmentActivity.Support
    ): InterstitialPlayer = NativePlayer(stateCallback, eventCallback, containerId, activity, support)

    override fun releasePreload(usage: Usage) {
        usages.remove(usage)
        Log.debug(TAG, "releasePreload $usage, remaining: $usages")
    }

    private companion object {
        const val TAG = "NativeInterstitial"
    }
}
