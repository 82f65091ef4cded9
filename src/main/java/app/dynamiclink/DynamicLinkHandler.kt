/*
 * Asks Firebase Dynamic Links to resolve a link from an incoming Intent and hands any link it
 * finds to a caller-supplied callback. handleIntent only starts the lookup and returns at once.
 * The result arrives later through the task's success or failure listener, and it reaches the
 * callback only when a non-null link came back.
 */
package app.dynamiclink

import android.content.Intent
import android.net.Uri
import com.pf.common.utility.Log
import kotlin.jvm.JvmStatic
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData

class DynamicLinkHandler {
    interface DynamicLinkCallback {
        fun onLinkReceived(uri: Uri)
    }

    companion object {
        private const val TAG = "FirebaseDynamicLink"

        @JvmStatic
        fun handleIntent(intent: Intent?, callback: DynamicLinkCallback) {
            // A null intent starts no lookup, so the callback is never called.
            if (intent != null) {
                FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                    .addOnSuccessListener { onDynamicLinkResult(callback, it) }
                    .addOnFailureListener { logFailure(it) }
            }
        }

        private fun onDynamicLinkResult(callback: DynamicLinkCallback, pendingDynamicLinkData: PendingDynamicLinkData?) {
            val link: Uri? = pendingDynamicLinkData?.link

            // A null result and a result without a link both stop here with only a debug log.
            if (link == null) {
                Log.debug(TAG, "[handleFireBaseDynamicLinks] No link.")
                return
            }

            Log.debug(TAG, "[handleFireBaseDynamicLinks] Link:" + link)
            callback.onLinkReceived(link)
        }

        private fun logFailure(e: Exception) {
            Log.warnThrowable(TAG, "getDynamicLink:onFailure", e)
        }
    }
}
