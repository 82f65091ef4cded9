package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import androidx.lifecycle.Lifecycle
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.SubscriptionChurnRecoveryData

class ChurnCompleteTask(
    private val fragment: LauncherFragment2,
    private val data: SubscriptionChurnRecoveryData
) {
    fun run() {
        val activity = fragment.activity

        if (fragment.canShowAd()) {
            val dialog = fragment.getTileAdapter()
            dialog?.setUserData(data)
        } else if (activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true) {
            if (!fragment.isReturningState())
                fragment.showChurnRecovery(data)
        }
    }
}
