/*
 * One interstitial's lifecycle: canShow and showIfReady decide on and display it, markFinished and
 * destroy end it, and the remaining methods relay host activity events.
 */
package app.interstitial

import android.content.Intent
import io.reactivex.Single
interface InterstitialPlayer {
    fun canShow(): Single<Boolean>

    fun onStart()

    fun pause()

    fun destroy()

    fun hide()

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    )

    fun markFinished()

    fun showIfReady()

    fun onBackPressed()

    fun onNewIntent(intent: Intent)

    fun onPostResume()

    fun onTrimMemory(level: Int)

    fun onUserLeaveHint()
}
