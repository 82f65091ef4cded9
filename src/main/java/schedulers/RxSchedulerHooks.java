package schedulers;

import cu.i_2;

import java.util.concurrent.Callable;

import xt.t_2;

public final class RxSchedulerHooks {

    /**
     * Hook applied to a scheduler passed to {@link #applySchedulerHook}.
     */
    public static volatile i_2<t_2, t_2> schedulerHook;

    /**
     * Hook that turns a scheduler Callable into a scheduler.
     */
    public static volatile i_2<java.util.concurrent.Callable<t_2>, t_2> callableSchedulerHook;

    public static <T, R> R applyHook(i_2<T, R> f, T run) {
        try {
            return f.apply(run);
        } catch (Throwable e) {
            // Every Throwable from the hook, checked or not, is passed through bu.a_2.a and
            // thrown.
            throw bu.a_2.a(e);
        }
    }

    public static t_2 applyCallableHook(i_2<java.util.concurrent.Callable<t_2>, t_2> f,
                                        Callable<t_2> s) {

        // A null result is rejected here just as callScheduler rejects one.
        t_2 scheduler = applyHook(f, s);
        if (scheduler == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }

        return scheduler;
    }

    public static t_2 callScheduler(Callable<t_2> schedulerCallable) {
        try {
            t_2 scheduler = schedulerCallable.call();
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return scheduler;
        } catch (Throwable ex) {
            throw bu.a_2.a(ex);
        }
    }

    /**
     * Without a callable hook the callable is called directly. Both paths throw on a null callable
     * or a null result.
     */
    public static t_2 initScheduler(Callable<t_2> schedulerCallable) {
        if (schedulerCallable == null) {
            throw new NullPointerException("scheduler == null");
        }

        i_2<Callable<t_2>, t_2> f = RxSchedulerHooks.callableSchedulerHook;
        if (f == null) {
            return callScheduler(schedulerCallable);
        }
        return applyCallableHook(f, schedulerCallable);
    }

    public static t_2 applySchedulerHook(t_2 scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }

        i_2<t_2, t_2> f = RxSchedulerHooks.schedulerHook;
        if (f == null) {
            // With no hook set, the same scheduler is returned.
            return scheduler;
        }
        return applyHook(f, scheduler);
    }
}
