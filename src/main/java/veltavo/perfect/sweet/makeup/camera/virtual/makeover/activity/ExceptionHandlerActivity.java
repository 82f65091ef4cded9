/*
 * Arms a crash hook for the activity. installTerminationHelper wraps the calling thread's
 * uncaught-exception handler so that a given action runs before the exception reaches the handler
 * that was set before. Releasing only swaps the action for a no-op, so the wrapper stays in the
 * chain but adds nothing. The activity releases the helper on finish, on destroy and on a pause
 * that is part of finishing, so the action fires only for crashes while this activity is live.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;

import com.google.common.util.concurrent.Runnables;
import com.pf.common.utility.Log;

public abstract class ExceptionHandlerActivity extends BaseFragmentActivity {
    /**
     * Holds the latest helper and is null until the first install.
     */
    public TerminationHelper terminationHelper;

    @MainThread
    public final void releaseTerminationHelper() {
        if (terminationHelper != null) {
            terminationHelper.disarm();
        }
    }

    @MainThread
    public final void installTerminationHelper(@Nullable Runnable runOnCrash) {
        // Disarms any earlier helper first, because its wrapper stays in the handler chain and
        // would otherwise still run its action on a crash.
        releaseTerminationHelper();
        terminationHelper = new TerminationHelper(runOnCrash);
    }

    @Override
    public void finish() {
        releaseTerminationHelper();
        super.finish();
    }

    @Override
    public void onDestroy() {
        releaseTerminationHelper();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Releases at pause only when the activity is going away, not on an ordinary pause.
        if (isFinishing()) {
            releaseTerminationHelper();
        }
        super.onPause();
    }

    // Runs an action when the current thread dies from an uncaught exception, then hands the exception on
    public static class TerminationHelper {
        private static final String TAG = "UnexpectedTerminationHelper";
        public Runnable runOnCrash = Runnables.doNothing();

        public TerminationHelper(@Nullable Runnable runOnCrash) {
            this.runOnCrash = (runOnCrash == null) ? Runnables.doNothing() : runOnCrash;
            final Thread t = Thread.currentThread();
            final Thread.UncaughtExceptionHandler previousHandler = t.getUncaughtExceptionHandler();
            t.setUncaughtExceptionHandler(
                    new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread thread, Throwable th) {
                            Log.errorThrowable(TAG, "thread=" + thread, th);
                            // Reads the action before disarming, so a second entry into this
                            // handler runs only the no-op.
                            final Runnable actionOnCrash = TerminationHelper.this.runOnCrash;
                            disarm();
                            // Only Exception is caught, so a failing action still lets the crash
                            // reach the earlier handler.
                            try {
                                actionOnCrash.run();
                            } catch (Exception ignored) {
                            }
                            // Hands on to the handler captured at construction, which keeps the
                            // normal crash handling in place.
                            if (previousHandler != null) {
                                previousHandler.uncaughtException(thread, th);
                            }
                        }
                    });
        }

        public void disarm() {
            runOnCrash = Runnables.doNothing();
        }
    }
}
