package app.util;

import android.os.SystemClock;

/**
 * Elapsed-time measurement on the monotonic clock.
 */
public final class Timers {

    private Timers() {
    }

    /** Measures the time since it was created or last restarted. */
    public static final class Timer {
        private long startMillis = SystemClock.elapsedRealtime();

        public long getElapsedMillis() {
            return SystemClock.elapsedRealtime() - startMillis;
        }

        public void restart() {
            startMillis = SystemClock.elapsedRealtime();
        }
    }
}
