package app.profiling;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.pf.common.utility.Log;

/**
 * Named timer for live-effect and frame profiling. A disabled timer hands out a section that
 * measures nothing; an enabled one logs each section's elapsed time under its name when it ends.
 */
public final class EffectData {

    public interface TraceSection extends Scope, Section {
        void end();

        @Override
        default void close() {
            end();
        }
    }

    /**
     * A section as callers that close it name it.
     */
    public interface Scope {
        void close();
    }

    public interface Section {
        void close();
    }

    private static final TraceSection NOOP_SECTION = new TraceSection() {
        @Override
        public void end() {
        }
    };

    public final boolean enabled;
    public final String name;

    private EffectData(boolean enabled, String name) {
        this.enabled = enabled;
        this.name = name;
    }

    @NonNull
    public static EffectData create(boolean enabled, String name) {
        return new EffectData(enabled, name);
    }

    /**
     * begin under the name some callers use.
     */
    @NonNull
    public TraceSection start() {
        return begin();
    }

    @NonNull
    public TraceSection begin() {
        if (!enabled) {
            return NOOP_SECTION;
        }
        final long start = SystemClock.elapsedRealtime();
        return new TraceSection() {
            @Override
            public void end() {
                Log.debug("EffectData", name + (SystemClock.elapsedRealtime() - start) + " ms");
            }
        };
    }
}
