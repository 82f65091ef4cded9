package app.threading;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factories whose threads carry a name made of the given prefix and a running number
 * ("QUERY_EXECUTOR-1", "QUERY_EXECUTOR-2", ...; a prefix ending in '#' or '-' gets the number
 * directly), so the threads can be told apart in traces.
 */
public final class ThreadFactories {

    private ThreadFactories() {
    }

    public static ThreadFactory named(@NonNull final String prefix) {
        final AtomicInteger count = new AtomicInteger();
        final String base = prefix.endsWith("#") || prefix.endsWith("-") ? prefix : prefix + "-";
        return new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, base + count.incrementAndGet());
            }
        };
    }

    public static ThreadFactory newThreadFactory(@NonNull String prefix) {
        return named(prefix);
    }

    public static ThreadFactory createNamedFactory(@NonNull String prefix) {
        return named(prefix);
    }

    public static ThreadFactory newPoolName(@NonNull String prefix) {
        return named(prefix);
    }

    public static ThreadFactory withName(@NonNull String prefix) {
        return named(prefix);
    }

    public static ThreadFactory withPrefix(@NonNull String prefix) {
        return named(prefix);
    }
}
