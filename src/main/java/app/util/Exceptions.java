package app.util;

import java.util.concurrent.Callable;

/**
 * Turns any throwable into something a method may throw without declaring it: runtime exceptions
 * and errors leave unchanged, checked exceptions are wrapped in a RuntimeException. Each method
 * returns the exception so callers can write {@code throw Exceptions.propagate(e)}.
 */
public final class Exceptions {

    private Exceptions() {
    }

    public static RuntimeException propagate(Throwable throwable) {
        if (throwable instanceof RuntimeException) {
            throw (RuntimeException) throwable;
        }
        if (throwable instanceof Error) {
            throw (Error) throwable;
        }
        throw new RuntimeException(throwable);
    }

    public static RuntimeException of(Throwable throwable) {
        return propagate(throwable);
    }

    public static RuntimeException wrap(Throwable throwable) {
        return propagate(throwable);
    }

    public static RuntimeException toUnchecked(Throwable throwable) {
        return propagate(throwable);
    }

    public static RuntimeException toRuntimeException(Throwable throwable) {
        return propagate(throwable);
    }

    public static RuntimeException asRuntime(Throwable throwable) {
        return propagate(throwable);
    }

    public static RuntimeException unsafeThrow(Throwable throwable) {
        return propagate(throwable);
    }

    /** Calls the callable; whatever it throws leaves through {@link #propagate}. */
    public static <T> T callUnchecked(Callable<T> callable) {
        try {
            return callable.call();
        } catch (Throwable t) {
            throw propagate(t);
        }
    }
}
