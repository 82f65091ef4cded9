package schedulers;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Background schedulers: the shared, growing I/O pool, or one backed by a given executor.
 */
public final class IoScheduler {

    private IoScheduler() {
    }

    public static Scheduler io() {
        return Schedulers.io();
    }

    public static Scheduler get() {
        return io();
    }

    public static Scheduler scheduler() {
        return io();
    }

    public static Scheduler worker() {
        return io();
    }

    /** The I/O pool: threads are made as needed and reused while idle. */
    public static Scheduler cachedThreadPool() {
        return io();
    }

    public static Scheduler from(@NonNull Executor executor) {
        return Schedulers.from(executor);
    }

    public static Scheduler fromExecutor(@NonNull Executor executor) {
        return from(executor);
    }

    public static Scheduler executorOf(@NonNull Executor executor) {
        return from(executor);
    }
}
