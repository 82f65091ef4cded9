package schedulers;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The schedulers most work is moved between: the main (UI) thread and the shared I/O pool.
 */
public final class SchedulerProvider {

    private SchedulerProvider() {
    }

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    public static Scheduler ui() {
        return mainThread();
    }

    /** The main thread, where results are delivered to views. */
    public static Scheduler scheduler() {
        return mainThread();
    }

    public static Scheduler io() {
        return Schedulers.io();
    }

    /** The computation pool, for work that never blocks its thread. */
    public static Scheduler nonBlockingExecutor() {
        return Schedulers.computation();
    }
}
