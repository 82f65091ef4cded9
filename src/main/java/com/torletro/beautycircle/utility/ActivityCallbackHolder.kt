/*
 * Process-wide slot for one Activity consumer; notifyActivity forwards to it and does nothing when
 * none is set.
 */
package com.torletro.beautycircle.utility

import android.app.Activity
import io.reactivex.functions.Consumer
object ActivityCallbackHolder {
    var activityCallback: Consumer<Activity>?= null
    fun notifyActivity(activity: Activity) {
        activityCallback?.accept(activity)
    }
}
