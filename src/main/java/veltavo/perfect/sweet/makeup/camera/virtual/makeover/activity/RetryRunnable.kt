/*
 * Runnable that passes its work back to VellezoAIHelper.runWithRetry, with itself as the retry
 * runnable, while the launcher activity is alive.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import app.editflow.Session
import app.util.HangupListeners
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.VellezoAIHelper

class RetryRunnable(
    private val activity: LauncherActivity,
    private val runnable: Runnable,
    private val session: Session
) : Runnable {
    override fun run() {
        if (HangupListeners.isActivityAlive(activity))
            VellezoAIHelper.runWithRetry(activity, runnable, this)
        // The session is closed on every run, including runs where no retry is scheduled.
        session.close()
    }
}
