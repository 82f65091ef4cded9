/*
 * Player that never displays anything: every method is empty except canShow.
 */
package app.interstitial

import android.content.Intent
import io.reactivex.Single
class NoopInterstitialPlayer : InterstitialPlayer {
    override fun markFinished() {
    }

    override fun hide() {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
    }

    override fun destroy() {
    }

    override fun onStart() {
    }

    override fun pause() {
    }

    override fun canShow(): Single<Boolean> {
        // Always false, so callers that wait on canShow never go on to show.
        return Single.just(false)
    }

    /**
     * Does nothing, not even subscribing to canShow.
     */
    override fun showIfReady() {
    }

    override fun onBackPressed() {
    }

    override fun onNewIntent(intent: Intent) {
    }

    override fun onPostResume() {
    }

    override fun onTrimMemory(level: Int) {
    }

    override fun onUserLeaveHint() {
    }
}
