/*
 * Runs a named task repeatedly on its own background thread while the resumed flag is set.
 * Builder.build() creates the timer and calls start(), which starts a HandlerThread and posts the
 * first delayed timeout. Each timeout runs the task and queues the next one only while resumed.
 * Resume and pause callbacks set the flag under the timer's lock.
 */
package app.content;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.TimeUnit;

public final class ActivityIdleTimer implements Application.ActivityLifecycleCallbacks {

    public static class Task {
        public final String name;
        public final Runnable action;

        public Task(String name, Runnable action) {
            this.name = name;
            this.action = action;
        }

        public Runnable getAction() {
            return action;
        }

        public String getName() {
            return name;
        }
    }

    public static class Builder {
        public final long delayMillis;
        public final Task task;

        public Builder(Task task, long delay, TimeUnit unit) {
            this.task = task;
            // For example, a delay of 5 with TimeUnit.SECONDS gives 5000 milliseconds.
            this.delayMillis = unit.toMillis(delay);
        }

        /**
         * Returns a timer that is not started. handler stays null until start() runs, so the
         * lifecycle callbacks must not fire before then.
         */
        public ActivityIdleTimer createTimer() {
            return new ActivityIdleTimer(this);
        }

        public ActivityIdleTimer build() {
            ActivityIdleTimer timer = createTimer();
            timer.start();
            return timer;
        }
    }

    private static final int MSG_TIMEOUT = 1;

    public final long delayMillis;
    public final Task task;

    public Handler handler;
    public boolean resumed;

    public ActivityIdleTimer(Builder b) {
        delayMillis = b.delayMillis;
        task = b.task;
    }

    public void start() {
        HandlerThread handlerThread = new HandlerThread(task.getName());
        handlerThread.start();
        handler = new Handler(
                handlerThread.getLooper(),
                ActivityIdleTimer.this::onTimerMessage);

        scheduleTimeout();
    }

    // Runs the task and reschedules it while an activity is resumed
    private boolean onTimerMessage(Message msg) {
        // Returning false for other codes leaves them to the handler's default handling.
        if (msg.what != MSG_TIMEOUT)
            return false;

        task.getAction().run();

        synchronized (this) {
            // The pending check stops a resume that already queued a timeout from adding a second
            // one, which would run the task twice per period.
            if (resumed && !hasPendingMessage()) {
                scheduleTimeout();
            }
        }

        return true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        resumed = true;
        if (!hasPendingMessage()) {
            scheduleTimeout();
        }
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        // The timeout already queued is not removed. It still runs the task once, and then the
        // chain stops.
        resumed = false;
    }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    public final boolean hasPendingMessage() {
        return handler.hasMessages(MSG_TIMEOUT);
    }

    public final void scheduleTimeout() {
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, delayMillis);
    }
}
