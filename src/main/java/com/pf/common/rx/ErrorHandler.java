/*
 * Acts as an RxJava error consumer with three outcomes. Errors that isFatal accepts go to the
 * current thread's uncaught exception handler. After one layer of unwrapping, I/O and interruption
 * errors are dropped, and anything else is logged as an error. Both forwarded and logged errors
 * are wrapped in ErrorHandlerException.
 */
package com.pf.common.rx;

import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.ProtocolViolationException;
import io.reactivex.exceptions.UndeliverableException;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.ExecutionException;

public final class ErrorHandler implements Consumer<Throwable> {

    @Override
    public void accept(Throwable e) throws Exception {
        // isFatal sees the error before unwrap, so an UndeliverableException whose cause is
        // OnErrorNotImplementedException is not fatal and is only logged.
        if (isFatal(e)) {
            Thread currentThread = Thread.currentThread();
            Thread.UncaughtExceptionHandler handler = currentThread.getUncaughtExceptionHandler();
            //noinspection ConstantConditions
            handler.uncaughtException(currentThread, new ErrorHandlerException(e));
        } else {

            Throwable unwrapped = unwrap(e);
            // An UndeliverableException around a SocketException unwraps to that socket error,
            // which is an IOException, so it is ignored.
            if (unwrapped instanceof SocketException
                    || unwrapped instanceof IOException) {
                // fine, ignore
                return;
            } else if (unwrapped instanceof InterruptedException) {
                // fine, ignore
                return;
            } else {
                Log.errorThrowable("ErrorHandler", "Unhandled exception. Log for debugging.", new ErrorHandlerException(unwrapped));
                return;
            }
        }
    }

    /**
     * Peels only one layer; a null cause comes back as null, matches none of the instanceof tests
     * in accept, and is logged.
     */
    public static Throwable unwrap(Throwable e) {
        // Fetch the true exception
        if (e instanceof UndeliverableException) {
            e = e.getCause();
        } else if (e instanceof ExecutionException){
            e = e.getCause();
        }
        return e;
    }

    public static boolean isFatal(Throwable e) {
        return (e instanceof OnErrorNotImplementedException
        || e instanceof ProtocolViolationException);
    }

    public static class ErrorHandlerException extends RuntimeException {
        public ErrorHandlerException(Throwable throwable) {
            super(throwable);
        }
    }
}
