package app.cpu;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows one activity's life while a dialog or a pending task depends on it: from construction
 * until release() it hears the activity's pause and resume, a stop while finishing (the user left,
 * so the work should be cancelled) and its destruction (finished, or cancelled when the activity
 * went without finishing). Subclasses override the hooks they need.
 */
public class BaseAnimatedDialog implements Application.ActivityLifecycleCallbacks {

    private final Activity activity;
    private boolean released;

    public BaseAnimatedDialog(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
        applyWindowAnimation();
    }

    /** Called once on construction, to set the window animation of the dialog it serves. */
    protected void applyWindowAnimation() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /** Called on each resume of the activity, after onResume(). */
    public void onActivityResume() {
    }

    /** The activity is stopping while finishing: the user left it. */
    public void onCancelRequested() {
    }

    /** The activity was destroyed without finishing. */
    public void onCancelled() {
    }

    /** The activity finished. */
    public void onFinished() {
    }

    /** Stops following the activity; the hooks are not called any more. Safe to call twice. */
    public void release() {
        if (!released) {
            released = true;
            if (activity != null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    }

    public void dismiss() {
        release();
    }

    public void closeDialog() {
        release();
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityResumed(Activity a) {
        if (a == activity && !released) {
            onResume();
            onActivityResume();
        }
    }

    @Override
    public void onActivityPaused(Activity a) {
        if (a == activity && !released) {
            onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity a) {
        if (a == activity && !released && a.isFinishing()) {
            onCancelRequested();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        if (a == activity && !released) {
            if (a.isFinishing()) {
                onFinished();
            } else {
                onCancelled();
            }
            release();
        }
    }
}
