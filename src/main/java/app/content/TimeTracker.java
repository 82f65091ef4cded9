/*
 * Measures elapsed time with a separate stack of start timestamps for each integer index.
 * recordStart pushes System.nanoTime(), and elapsed pops the latest start, so nested starts on one
 * index pair with the innermost. A missing or empty stack yields -1. The format helpers feed that
 * number into String.format. A single shared instance is held in a nested holder class.
 */
package app.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TimeTracker {

    // Holder for the lazily created shared instance
    public static class InstanceHolder {
        public static TimeTracker instance = new TimeTracker();
    }

    public static TimeTracker getInstance() {
        return InstanceHolder.instance;
    }

    public Map<Integer, List<Long>> timestamps = new HashMap<>();

    public void start() {
        recordStart(0);
    }

    public void recordStart(int index) {
        // use nano time to avoid clock adjust
        long now = System.nanoTime();
        // The list for an index is created on the first start for that index.
        List<Long> tracks = timestamps.get(index);
        if (tracks == null) {
            tracks = new ArrayList<>();
            timestamps.put(index, tracks);
        }

        tracks.add(now);
    }

    /**
     * get the elapsed time
     */
    public long elapsed(int index, TimeUnit unit) {
        // use nano time to avoid clock adjust
        List<Long> tracks = timestamps.get(index);
        if (tracks == null) {
            return -1;
        }

        int lastIndex = tracks.size() - 1;
        if (lastIndex < 0) {
            return -1;
        }

        // Popping means each start can be measured only once. A second elapsed call for it returns
        // -1 or an earlier start.
        Long start = tracks.remove(lastIndex);
        long nano = System.nanoTime() - start;

        if (unit != TimeUnit.NANOSECONDS) {
            // TimeUnit.convert truncates: 2,500,000 ns in MILLISECONDS gives 2.
            long converted = unit.convert(nano, TimeUnit.NANOSECONDS);
            return converted;
        }

        return nano;
    }

    // return the elapsed time in milliseconds with format
    public String formatDefault(String format) {
        // Uses index 0 in milliseconds. For example, "took %d ms" with a 2 ms span gives "took 2
        // ms".
        return format(format, 0, TimeUnit.MILLISECONDS);
    }

    public String format(String format, int index, TimeUnit unit ) {
        return String.format(Locale.US, format, elapsed(index, unit));
    }
}
