/*
 * Provides trace-section begin, flush and clear calls that do no work: both begin methods return a
 * shared section whose close does nothing, so callers can open and close sections freely at no
 * cost.
 */
package app.tracing;

import androidx.annotation.NonNull;

public final class TraceSections {

    /**
     * Narrowing close to throw no checked exception lets callers close sections directly or in
     * try-with-resources without a catch block.
     */
    public interface TraceSection extends AutoCloseable {
        @Override
        void close();
    }

    @NonNull
    public static final TraceSection NOOP_SECTION = new TraceSection() {
        @Override
        public void close() {
        }
    };

    /**
     * The name some callers give a section; begin hands out one.
     */
    public interface Section extends TraceSection {
    }

    @NonNull
    private static final Section NOOP = () -> {
    };

    @NonNull
    public static Section begin(@NonNull String threadLabel, @NonNull String sectionName) {
        return NOOP;
    }

    @NonNull
    public static TraceSection beginSection(@NonNull String threadLabel, @NonNull String sectionName) {
        return NOOP_SECTION;
    }

    public static void flushSections() {
    }

    public static void clearSections() {
    }
}
