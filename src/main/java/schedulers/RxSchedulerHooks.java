/*
 * Lets an optional global hook replace schedulers. initScheduler turns a scheduler Callable into a
 * scheduler, through callableSchedulerHook when one is set and by calling the Callable directly
 * otherwise; applySchedulerHook passes an existing scheduler through schedulerHook or returns it
 * unchanged. Null inputs and null Callable results raise NullPointerException, and failures of
 * hooks or Callables are rethrown through Exceptions.propagate.
 */
package schedulers;

import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;

public final class RxSchedulerHooks {

    /**
     * Hook applied to a scheduler passed to {@link #applySchedulerHook}.
     */
    public static volatile Function<Scheduler, Scheduler> schedulerHook;

    /**
     * Hook that turns a scheduler Callable into a scheduler.
     */
    public static volatile Function<java.util.concurrent.Callable<Scheduler>, Scheduler> callableSchedulerHook;

    public static <T, R> R applyHook(Function<T, R> f, T run) {
        try {
            return f.apply(run);
        } catch (Throwable e) {
            // Every Throwable from the hook, checked or not, is passed through io.reactivex.exceptions.Exceptions.a and
            // thrown.
            throw io.reactivex.exceptions.Exceptions.propagate(e);
        }
    }

    public static Scheduler applyCallableHook(Function<java.util.concurrent.Callable<Scheduler>, Scheduler> f,
                                        Callable<Scheduler> s) {

        Scheduler scheduler = applyHook(f, s);
        if (scheduler == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }

        return scheduler;
    }

    public static Scheduler callScheduler(Callable<Scheduler> schedulerCallable) {
        try {
            Scheduler scheduler = schedulerCallable.call();
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return scheduler;
        } catch (Throwable ex) {
            // This catch also receives the NullPointerException thrown just above; propagate
            // rethrows runtime exceptions and errors as they are and wraps checked ones in a
            // RuntimeException.
            throw io.reactivex.exceptions.Exceptions.propagate(ex);
        }
    }

    public static Scheduler initScheduler(Callable<Scheduler> schedulerCallable) {
        if (schedulerCallable == null) {
            throw new NullPointerException("scheduler == null");
        }

        // The volatile field is read once into a local so the null check and the call use the same
        // hook even if another thread changes it in between.
        Function<Callable<Scheduler>, Scheduler> f = RxSchedulerHooks.callableSchedulerHook;
        if (f == null) {
            return callScheduler(schedulerCallable);
        }
        return applyCallableHook(f, schedulerCallable);
    }

    public static Scheduler applySchedulerHook(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }

        Function<Scheduler, Scheduler> f = RxSchedulerHooks.schedulerHook;
        if (f == null) {
            return scheduler;
        }
        return applyHook(f, scheduler);
    }
}
