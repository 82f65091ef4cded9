/*
 * Wraps a layout-based dialog around a progress bar and a message line. Callers set the maximum
 * and push progress values, and the dialog can hide itself at the maximum; the back key never
 * closes it.
 */
package app.dialogs

import android.app.Activity
import android.view.KeyEvent
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import ad.dialog.BaseDialog
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R

class DownloadProgressDialog(
        activity: Activity,
        private val autoCloseAtMax: Boolean,
        resId: Int) : BaseDialog(activity, resId) {

    private val downloadText: TextView = findViewById<TextView>(R.id.download_text)
    private val progressBar: ProgressBar = findViewById<ProgressBar>(com.facebook.login.R.id.progress_bar)

    fun updateProgress(progress: Int) {
        progressBar.progress = progress
        // Auto-hide needs the passed value to equal max exactly, so setMaxProgress must run first.
        // For example, with max 100, passing 100 hides the dialog.
        if (autoCloseAtMax && progress == progressBar.max) {
            hide()
        }
    }

    fun setMaxProgress(max: Int) {
        progressBar.max = max
    }

    fun setMessageResId(@StringRes resId: Int) {
        downloadText.setText(resId)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }
}
