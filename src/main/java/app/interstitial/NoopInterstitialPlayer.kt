package app.interstitial

import android.content.Intent
import xt.u_2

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

    override fun canShow(): u_2<Boolean> {
        return u_2.K(false)
    }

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
