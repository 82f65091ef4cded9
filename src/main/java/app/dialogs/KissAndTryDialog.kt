/*
 * Simple dialog whose OK button only dismisses it, with a subtitle that switches between the
 * new-look and new-color texts.
 */
package app.dialogs

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import ad.dialog.BaseDialog

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R

class KissAndTryDialog(activity: Activity) : BaseDialog(activity, R.layout.kiss_and_try_dialog) {

    /**
     * Passing true shows the new-look text and false shows the new-color text, both read from the
     * Globals context.
     */
    fun updateSubtitle(isNewLook: Boolean) {
        val subtitle = findViewById<TextView>(R.id.kissAndTrySubtitle)
        if (isNewLook) {
            subtitle.text = Globals.getContext().getText(R.string.kiss_n_try_new_look)
        } else {
            subtitle.text = Globals.getContext().getText(R.string.kiss_n_try_new_color)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Wired in onCreate, with no other action attached to the OK button.
        findViewById<View>(R.id.kissAndTryOkButton).setOnClickListener {
            dismiss()
        }
    }
}
