/*
 * Handles the two broadcasts from the incoming-call notification. A tap cancels the notification
 * and opens the incoming-call page through RedirectUtils, while a removal carries LEAVE_CONSULT
 * and only records the id. In both cases the id goes into InComingCallPushListener.pendingIds,
 * which the listener's poller and its next getNotification check to stop polling and drop the
 * notification.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.videoconsultation

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.RedirectUtils

import com.pf.common.utility.Log

class InComingCallReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Extra keys shared with the PendingIntents that InComingCallPushListener builds.
         */
        const val NOTIFICATION_ID = "NOTIFICATION_ID"
        const val LEAVE_CONSULT = "LEAVE_CONSULT"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }

        val uri = intent.data ?: return
        // Falls back to 0 when the extra is absent.
        val notificationId = intent.getIntExtra(NOTIFICATION_ID, 0)
        val leaveConsult = intent.getBooleanExtra(LEAVE_CONSULT, false)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        Log.debug("InComingCallReceiver", "InComingCallReceiver notificationId=$notificationId")
        if (!leaveConsult) {
            // clear the notification when user select it.
            notificationManager.cancel(notificationId)
            launchRedirect(context, uri)
        }
        // Recorded for both tap and removal; this is the only signal the listener's poller reads
        // to stop.
        InComingCallPushListener.pendingIds.add(notificationId)
    }

    private fun launchRedirect(context: Context, uri: Uri) {
        val redirectRequest = RedirectUtils.RedirectRequest
                .RedirectRequestBuilder(uri, RedirectUtils.RedirectPage.INCOMING_CALL)
                .addIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .build()
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
        context.startActivity(RedirectUtils.buildRedirectIntent(context, redirectRequest))
    }
}
