package perf;

import android.os.SystemClock;

import com.pf.common.utility.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Start-up milestones: each mark records how long after the process started it was reached, so a
 * slow step of the start shows in the log.
 */
public final class StartupTimer {

    private static final long processStart = SystemClock.elapsedRealtime();
    private static final Map<String, Long> marks = new LinkedHashMap<>();

    private StartupTimer() {
    }

    /** Records the first time a milestone is reached; later marks of the same name are ignored. */
    public static synchronized void mark(String milestone) {
        if (!marks.containsKey(milestone)) {
            final long elapsed = SystemClock.elapsedRealtime() - processStart;
            marks.put(milestone, elapsed);
            Log.debug("StartupTimer", milestone + " at " + elapsed + " ms");
        }
    }
}
