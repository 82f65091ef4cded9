/*
 * Shows a KissAndTryDialog with its subtitle set from showSubTitle, but only when HangupListeners
 * reports the activity alive; otherwise the call does nothing.
 */
package app.editflow

import android.app.Activity
import app.dialogs.KissAndTryDialog
import app.util.HangupListeners

class LookInfoDialog {
    companion object {
        @JvmStatic
        fun show(activity: Activity, showSubTitle: Boolean) {
            if (HangupListeners.activityAlive(activity).isAlive) {
                val dialog = KissAndTryDialog(activity)
                dialog.updateSubtitle(showSubTitle)
                dialog.show()
            }
        }
    }
}
