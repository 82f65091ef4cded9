/*
 * Checks a stored flag first; with a live top activity it shows an alert with the remaining
 * animation trials and then stores the flag. Each early return leaves the flag unset, so a later
 * call tries again.
 */
package com.torletro.youperfect.utility.preferece

import android.app.AlertDialog
import app.trial.AnimationTrialManager
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R

/**
 * Tells the user once how many free animation exports are left; later calls do nothing.
 */
object AnimationFreeUseDialogHelper {
    private const val KEY_SHOWN = "ANIMATION_FREE_USE_DIALOG_SHOWN"

    @JvmStatic
    fun showUseDialog() {
        if (PreferenceHelper.getBooleanPreference(KEY_SHOWN, false)) {
            return
        }
        val activity = Globals.getTopActivity() ?: return
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        // Counts of 0 or 1 take tryout_time_toast and larger ones tryout_times_toast (3 picks the
        // latter); left is the format argument in both.
        val left = AnimationTrialManager.getAnimationTrialsLeft()
        AlertDialog.Builder(activity)
            .setMessage(activity.getString(if (left <= 1) R.string.tryout_time_toast else R.string.tryout_times_toast, left))
            .setPositiveButton(R.string.dialog_Ok, null)
            .show()
        PreferenceHelper.putBooleanPreference(KEY_SHOWN, true)
    }
}
