package app.util;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.pf.common.utility.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Times one named piece of work: start() and stop() bound it; putLong adds metrics reported with
 * the duration when it stops (written to the log).
 */
public final class PerformanceTrace {
    private static final String TAG = "PerformanceTrace";

    private final String name;
    private final Map<String, Long> metrics = new LinkedHashMap<>();
    private long startTime = -1;
    private long duration = -1;

    public PerformanceTrace(@NonNull String name) {
        this.name = name;
    }

    public synchronized void start() {
        startTime = SystemClock.elapsedRealtime();
        duration = -1;
    }

    public synchronized void putLong(@NonNull String metric, long value) {
        metrics.put(metric, value);
    }

    /** Ends the trace and logs it; a trace that was never started logs only its metrics. */
    public synchronized void stop() {
        if (startTime >= 0) {
            duration = SystemClock.elapsedRealtime() - startTime;
        }
        Log.debug(TAG, name + " duration=" + duration + "ms metrics=" + metrics);
    }
}
