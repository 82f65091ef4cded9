package com.pf.common.rx;

import android.os.PowerManager;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

import java.util.concurrent.Callable;

import com.google.common.base.Throwables;

import rx.WakeLockGuard;

import io.reactivex.Completable;

/**
 * Utility methods for creating rxjava2 observables.
 *
 */
public final class Rx2Ops {
    public static final Consumer<Throwable> errorLogger = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable e) throws Exception {
            Log.warnThrowable("Rx2Ops", "", e);
        }
    };

    /**
     * Whatever the callable throws, checked or not, goes through Throwables.b and is thrown from here.
     */
    public static <T> T callUnchecked(Callable<T> callable) {
        try {
            return callable.call();
        } catch (Throwable e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * The raw Callable leaves the result type to a cast by the caller.
     */
    public static Object callRaw(Callable callable) {
        return callUnchecked(callable);
    }

    public enum OnCompletable {
        /**
         * The enum has no constants and serves only as a holder for static methods.
         */
        ;

        public static Completable wrapWithWakeLock(@Nullable PowerManager.WakeLock wakeLock,
                                            Callable<Completable> callable) {
            // Without a wake lock the callable runs immediately, on the calling thread.
            if(wakeLock == null) {
                return (Completable)callRaw(callable);
            }

            WakeLockGuard guard = new WakeLockGuard(wakeLock);
            // With a wake lock, the guard's acquire and release steps are passed to Completable.X together
            // with the callable.
            return Completable.using(guard.tryAcquire, WakeLockGuard.ignoreBoolean(callable), guard.release, true);
        }
    }
}
