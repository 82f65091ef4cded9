/*
 * Runs registered idle callbacks once the user has stopped interacting for a task's delay.
 * onUserInteraction cancels every pending timer and, while the app is in the foreground, arms the
 * helper and schedules each task again through PfCommons.postDelayed. setForeground cancels the
 * timers and restarts them only if the helper was already armed. All state is static and shared
 * across activities: the task list, the running flag (cleared when a callback fires) and the
 * foreground flag that each timer checks when it fires. The class has no way to remove a task.
 */
package app.util;

import android.app.Activity;
import android.widget.Toast;

import app.appinfo.PfCommons;
import app.cpu.DebugFlags;

import java.util.ArrayList;
import java.util.Collection;

public class IdleHelper {

    private static final Collection<IdleTask> tasks = new ArrayList<>();
    /**
     * Set by onUserInteraction while in the foreground and cleared by the first callback that
     * fires. After that, setForeground will not restart the timers until the next interaction.
     */
    private static boolean  running;
    private static boolean  foreground;

    public static void addTask(final IdleTask task) {
        tasks.add(task);
    }

    public static void onUserInteraction(final Activity activity) {
        // With no tasks registered, the method returns before touching any flag.
        if (tasks.isEmpty()) {
            return;
        }
        // Cancelling first means each interaction restarts every countdown from zero instead of
        // stacking a second timer.
        cancelTasks();
        if (foreground) {
            if (DebugFlags.isDebug()) {
                Toast.makeText(PfCommons.getAppContext(), "IdleHelper.onUserInteraction()", Toast.LENGTH_SHORT).show();
            }

            running = true;
            start(activity);
        }
    }

    public static void setForeground(final Activity activity, final boolean inForeground) {
        foreground = inForeground;
        cancelTasks();
        // Coming back to the foreground resumes only a countdown that was armed and has not yet
        // fired.
        if (running && foreground) {
            start(activity);
        }
    }

    public static void cancelTasks() {
        for (final IdleTask e : tasks) {
            PfCommons.removeCallbacks(e.pending);
        }
    }

    public static void start(final Activity activity) {
        if (!running) {
            return;
        }
        if (DebugFlags.isDebug()) {
            Toast.makeText(PfCommons.getAppContext(), "IdleHelper.start()", Toast.LENGTH_SHORT).show();
        }
        cancelTasks();
        for (final IdleTask task : tasks) {
            // Delays below 15 seconds are never scheduled; for example, a task built with 10 never
            // fires, so the Builder default of 15 is the shortest delay that runs.
            if (task.delaySeconds < 15) {
                continue;
            }
            // A new runnable is made on each start and stored in the task, so the next cancelTasks
            // can remove this exact instance.
            task.pending = new Runnable() {

                @Override
                public void run() {
                    // The callback runs only if the app is still in the foreground, the activity
                    // is still alive and a callback was set; otherwise the timer does nothing and
                    // running stays set.
                    if (foreground && HangupListeners.activityAlive(activity).isAlive() && task.callback != null) {
                        running = false;
                        task.callback.onIdle(activity);
                    }
                }
            };
            // Multiplying by 1000L does the arithmetic in long; for example, 30 seconds becomes
            // 30000 ms.
            final long delayMillis = task.delaySeconds * 1000L;
            PfCommons.postDelayed(task.pending, delayMillis);
        }
    }

    public static class IdleTask {

        /**
         * Filled in by start, and read by cancelTasks to remove the scheduled runnable.
         */
        Runnable          pending;
        final int         delaySeconds;
        final IdleCallback callback;
        public IdleTask(final Builder builder) {
            delaySeconds = builder.delaySeconds;
            callback = builder.callback;
        }

        public static class Builder {

            /**
             * Used when setDelaySeconds is never called; it equals the shortest delay that start
             * will schedule.
             */
            private int         delaySeconds = 15;
            private IdleCallback callback;

            public Builder setDelaySeconds(final int delaySeconds) {
                this.delaySeconds = delaySeconds;
                return this;
            }

            public Builder setCallback(final IdleCallback callback) {
                this.callback = callback;
                return this;
            }

            public IdleTask build() {
                return new IdleTask(this);
            }
        }
    }

    public interface IdleCallback {

        void onIdle(Activity activity);
    }
}
