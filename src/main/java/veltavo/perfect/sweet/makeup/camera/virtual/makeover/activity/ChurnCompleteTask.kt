/*
 * Passes churn recovery data to the launcher fragment's dialog. If the dialog is already visible,
 * it receives the new data. Otherwise a dialog is shown only when the activity is resumed and the
 * fragment is not returning.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import androidx.lifecycle.Lifecycle
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.SubscriptionChurnRecoveryData

class ChurnCompleteTask(
    private val fragment: LauncherFragment2,
    private val data: SubscriptionChurnRecoveryData
) {
    fun run() {
        val activity = fragment.activity

        if (fragment.isDialogVisible()) {
            val dialog = fragment.churnRecoveryDialog
            dialog?.setUserData(data)
        } else if (activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true) {
            if (!LauncherFragment2.isReturningState(fragment))
                fragment.showChurnRecoveryDialog(data)
        }
    }
}
