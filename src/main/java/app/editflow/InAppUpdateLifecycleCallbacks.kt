/*
 * Forwards every activity resume in the application to InAppUpdateChecker.onResume and logs each
 * call, while the other lifecycle callbacks do nothing. It takes effect only once registered with
 * the Application, so the checker always receives the activity that is currently resumed.
 */
package app.editflow

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.util.InAppUpdateChecker
import com.pf.common.utility.Log

class InAppUpdateLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    private val TAG = "InAppUpdateAppLifecycleCallback"
    override fun onActivityResumed(activity: Activity) {
        Log.debug(TAG, "onActivityResumed")
        InAppUpdateChecker.onResume(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
