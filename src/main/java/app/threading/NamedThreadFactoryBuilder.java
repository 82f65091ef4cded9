/*
 * Chained setters record a name, an optional bucket and a priority, and build turns them into a
 * ThreadFactory. Each alias setter forwards to setName or setPriority, so the last value set wins.
 */
package app.threading;

import android.os.Process;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds a ThreadFactory whose threads are named "name-bucket-n" (or "name-n" without a bucket),
 * run at the given Android thread priority (a nice value, Process.THREAD_PRIORITY_*; 0 is the
 * default) and do not keep the process alive.
 */
public final class NamedThreadFactoryBuilder {
    private String name = "pool";
    private int priority = Process.THREAD_PRIORITY_DEFAULT;
    private int bucket = -1;

    public NamedThreadFactoryBuilder setName(@NonNull String name) {
        this.name = name;
        return this;
    }

    public NamedThreadFactoryBuilder name(@NonNull String name) {
        return setName(name);
    }

    public NamedThreadFactoryBuilder setNameFormat(@NonNull String name) {
        return setName(name);
    }

    public NamedThreadFactoryBuilder nameFormat(@NonNull String name) {
        return setName(name);
    }

    public NamedThreadFactoryBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public NamedThreadFactoryBuilder priority(int priority) {
        return setPriority(priority);
    }

    public NamedThreadFactoryBuilder setBucket(int bucket) {
        this.bucket = bucket;
        return this;
    }

    public ThreadFactory build() {
        // Prefix, priority and counter are captured when build runs, so later setter calls leave
        // factories already built unchanged. Each factory numbers its threads from 1: name "io"
        // with bucket 2 gives io-2-1, then io-2-2.
        final String prefix = bucket < 0 ? name : name + "-" + bucket;
        final int threadPriority = priority;
        final AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(() -> {
                // The priority is applied from inside the new thread because
                // Process.setThreadPriority acts on the calling thread. The default value is
                // skipped, leaving the thread as created.
                if (threadPriority != Process.THREAD_PRIORITY_DEFAULT) {
                    Process.setThreadPriority(threadPriority);
                }
                r.run();
            }, prefix + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }
}
