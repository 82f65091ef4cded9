package com.pf.common.rx;

import android.os.PowerManager;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import cu.f_2;

import java.util.concurrent.Callable;

import app.util.x0_2;

import rx.WakeLockGuard;

import xt.a_2;

/**
 * Utility methods for creating rxjava2 observables.
 *
 */
public final class Rx2Ops {
    public static final f_2<Throwable> errorLogger = new f_2<Throwable>() {
        @Override
        public void accept(Throwable e) throws Exception {
            Log.warnThrowable("Rx2Ops", "", e);
        }
    };

    /**
     * Whatever the callable throws, checked or not, goes through x0_2.b and is thrown from here.
     */
    public static <T> T callUnchecked(Callable<T> callable) {
        try {
            return callable.call();
        } catch (Throwable e) {
            throw x0_2.b(e);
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

        public static a_2 wrapWithWakeLock(@Nullable PowerManager.WakeLock wakeLock,
                                            Callable<a_2> callable) {
            // Without a wake lock the callable runs immediately, on the calling thread.
            if(wakeLock == null) {
                return (a_2)callRaw(callable);
            }

            WakeLockGuard guard = new WakeLockGuard(wakeLock);
            // With a wake lock, the guard's acquire and release steps are passed to a_2.X together
            // with the callable.
            return a_2.X(guard.tryAcquire, WakeLockGuard.ignoreBoolean(callable), guard.releaser, true);
        }
    }
}
