package com.torletro.beautycircle.utility

import android.app.Activity
import cu.f_2

object ActivityCallbackHolder {
    var activityCallback: f_2<Activity>?= null
    /**
     * Does nothing while no callback is set.
     */
    fun notifyActivity(activity: Activity) {
        activityCallback?.accept(activity)
    }
}
