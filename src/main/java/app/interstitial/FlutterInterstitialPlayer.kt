/*
 * Shows one interstitial usage by embedding a FlutterFragment backed by the helper's cached
 * engine. showIfReady waits on the usage's can-show Single and handles the answer on the main
 * thread. A true answer with a live activity attaches this player's callbacks to the helper's
 * shared listeners, asks Dart to set up the page, and adds or reuses the fragment in containerId.
 * The other lifecycle methods forward to the fragment once it exists, and destroy returns the
 * usage to the helper only after markFinished.
 */
package app.interstitial

import android.content.Intent
import android.view.View
import androidx.annotation.MainThread
import androidx.fragment.app.FragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.interstitial.Usage
import com.pf.common.debug.NotAnError
import com.pf.common.utility.Log
import io.flutter.embedding.android.FlutterFragment
import app.flutter.cache.FlutterEngineCache
import app.threading.ThreadChecks
import app.util.HangupListeners
import io.reactivex.Single
class FlutterInterstitialPlayer(
    private val flutterInterstitialCtrl: FlutterInterstitialHelper,
    private val canShowSingle: Single<Boolean>,
    private val usage: Usage,
    private val stateCallback: InterstitialStateCallback,
    private val eventCallback: InterstitialEventCallback,
    private val containerId: Int,
    private val activity: FragmentActivity,
    private val support: BaseFragmentActivity.Support
) : InterstitialPlayer {
    private var flutterFragment: FlutterFragment? = null
    /**
     * Set by markFinished; destroy releases the usage only when this is true, otherwise the usage
     * and the engine stay held.
     */
    private var finished = false

    /**
     * Returns the Single given at creation, the same object on each call.
     */
    override fun canShow(): Single<Boolean> {
        return canShowSingle
    }

    /**
     * onStart and pause do nothing for this player.
     */
    override fun onStart() {
    }

    override fun pause() {
    }

    override fun destroy() {
        if (finished) {
            flutterInterstitialCtrl.releasePreload(usage)
        }
    }

    override fun showIfReady() {
        val canShowSingle = canShow()
        Log.debug("FlutterPlayer", "begin check can show interstitial")
        // The subscription is passed to support.addDisposable; errors from the check are only
        // logged.
        support.addDisposable(
            canShowSingle.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                { canShow ->
                    onCanShowResult(
                        this@FlutterInterstitialPlayer,
                        canShow
                    )
                },
                { throwable ->
                    logCheckFailure(
                        throwable
                    )
                })
        )
    }

    override fun hide() {
        // Does nothing before a fragment has been attached; state loss is allowed, so removal also
        // proceeds after the activity has saved its state.
        flutterFragment?.run {
            this@FlutterInterstitialPlayer.activity.supportFragmentManager.beginTransaction()
                .remove(this).commitAllowingStateLoss()
        }
    }

    override fun markFinished() {
        Log.debugThrowable("FlutterPlayer", "set flutter player state to finish", NotAnError())
        finished = true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        flutterFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onBackPressed() {
        flutterFragment?.onBackPressed()
    }

    override fun onNewIntent(intent: Intent) {
        flutterFragment?.onNewIntent(intent)
    }

    override fun onPostResume() {
        try {
            flutterFragment?.onPostResume()
        } catch (throwable: Throwable) {
            // ignore
        }
    }

    override fun onTrimMemory(level: Int) {
        flutterFragment?.onTrimMemory(level)
    }

    override fun onUserLeaveHint() {
        flutterFragment?.onUserLeaveHint()
    }

    @MainThread
    private fun createFragment(): FlutterFragment {
        Log.debug("FlutterPlayer", "check and create FlutterFragment from FlutterEngine")
        // A missing engine is only logged; the fragment is still built against the same cache key.
        if (!FlutterEngineCache.getInstance().hasEngine(FLUTTER_INTERSTITIAL_ENGINE_ID)) {
            Log.errorThrowable(
                "FlutterPlayer",
                "Try to create flutter engine without cached engine!!",
                NotAnError()
            )
        }
        return FlutterFragment.withCachedEngine(FLUTTER_INTERSTITIAL_ENGINE_ID).build()
    }

    private fun registerCallbacks(
        eventCallback: InterstitialEventCallback,
        stateCallback: InterstitialStateCallback
    ) {
        // The shared listeners hold one callback each, so the player that registers last receives
        // every Dart event.
        ThreadChecks.checkMainThread()
        if (flutterInterstitialCtrl.hasEngine()) {
            val bannerListener = flutterInterstitialCtrl.bannerListener
            bannerListener?.setCallback(eventCallback)

            val showListener = flutterInterstitialCtrl.showListener
            showListener?.setCallback(stateCallback)

            val api: InterstitialMessages.InterstitialApi? = flutterInterstitialCtrl.channel
            val setup = InterstitialMessages.InterstitialSetup()
            setup.adUnitId = BannerUtils.BannerAdUnitType.PROMOTE_SUBSCRIPTION.adUnitIds.get(0)
            // Dart's reply to the setup is ignored.
            api!!.setupInterstitialPage(setup) { ignored -> ignoreResult(ignored) }
        }
    }

    companion object {
        private fun onCanShowResult(
            player: FlutterInterstitialPlayer,
            canShow: Boolean?
        ) {
            // Shows only when the answer is true and the activity is alive; a null or false answer
            // does nothing.
            val activityAlive = HangupListeners.isActivityAlive(player.activity)
            Log.debug("FlutterPlayer", "receive check can show interstitial, canShow=$canShow, activity still alive=$activityAlive")

            if (canShow == true && activityAlive) {
                Log.debug("FlutterPlayer", "begin show interstitial")
                // Callbacks are registered before the fragment is added, so the first Dart events
                // reach this player.
                player.registerCallbacks(player.eventCallback, player.stateCallback)
                // A fragment already under this tag, for example one restored with the activity,
                // is reused instead of adding a second one.
                player.flutterFragment =
                    player.activity.supportFragmentManager.findFragmentByTag("FLUTTER_FRAGMENT") as FlutterFragment?
                if (player.flutterFragment == null) {
                    player.flutterFragment = player.createFragment()
                    player.activity.supportFragmentManager.beginTransaction()
                        .add(
                            player.containerId,
                            player.flutterFragment!!,
                            "FLUTTER_FRAGMENT"
                        )
                        .commit()
                }
                // The container is made visible in both cases; a missing view is skipped.
                player.activity.findViewById<View>(player.containerId)?.visibility = View.VISIBLE
            }
        }

        private fun logCheckFailure(e: Throwable) {
            Log.errorThrowable("FlutterPlayer", "check can show interstitial failed", e)
        }

        private fun ignoreResult(ignored: Void?) {
        }
    }
}
