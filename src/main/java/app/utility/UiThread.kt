package app.utility

import app.appinfo.PfCommons

/**
 * Runs [action] on the main thread: at once when already there, else posted to it.
 */
fun runOnUiThread(action: () -> Unit) {
    PfCommons.runOnUiThread(Runnable { action() })
}
