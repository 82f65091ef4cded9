/*
 * Shows a guide dialog with one photo entry button. A tap on it opens the aging picker in the
 * "editView" state, closes this dialog and then asks the host screen to hide its choose container.
 * The click handler casts the host to AgingHomeActivity, so the dialog must be opened from that
 * activity.
 */
package app.dialogs

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.annotation.NonNull
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.AgingHomeActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity
import ad.dialog.BaseDialog
import intents.ActivityLauncher
class AgingPhotoGuideDialog(@NonNull activity: Activity) :
    BaseDialog(activity, R.layout.dialog_aging_photo_guide) {

    /**
     * Built once per dialog. It passes the constructor's activity, this dialog and the tapped view
     * to the companion handler.
     */
    private val clickListener = View.OnClickListener {
        onPhotoEntryClick(activity, this, it)
    }

    companion object {
        /**
         * The steps run in order: start the picker, dismiss the dialog, hide the host's choose
         * container. The cast on the last step throws ClassCastException if the activity is any
         * other type, and the picker has already been started by then.
         */
        fun onPhotoEntryClick(activity: Activity, dialog: AgingPhotoGuideDialog, view: View) {
            activity.startActivity(
                ActivityLauncher.createAgingPickerIntent(
                    activity, null, LibraryPickerActivity.State(
                        "editView"
                    )
                )
            )

            // close dialog
            dialog.dismiss()

            (activity as AgingHomeActivity).hideChooseContainer()
        }
    }

    private fun setupClickListener() {
        findViewById<View>(R.id.photoEntryButtonBackground)
            .setOnClickListener(clickListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The entry button is looked up and wired after the base class's onCreate has run, each
        // time the dialog is created.
        setupClickListener()
    }
}
