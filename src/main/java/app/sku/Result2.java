/*
 * Holds exactly one of a non-null value or a non-null error; each constructor sets one field and
 * rejects null input. Callers check hasValue before reading, since getValue throws the stored
 * error through Exceptions.propagate and getError throws when no error was stored.
 */
package app.sku;

import androidx.annotation.NonNull;

import checks.Preconditions2;
import app.util.Exceptions;

/**
 * Holds either a value or an error.
 */
public final class Result2<V> {

    public final V value;
    public final Throwable error;

    public Result2(@NonNull V v) {
        error = null;
        value = Preconditions2.checkNotNull(v);
    }

    public Result2(@NonNull Throwable e) {
        value = null;
        error = Preconditions2.checkNotNull(e);
    }

    public boolean hasValue() {
        return null != value;
    }

    @NonNull
    public V getValue() {
        if (!hasValue()) {
            throw Exceptions.propagate(error);
        }

        return value;
    }

    @NonNull
    public Throwable getError() {
        if (null == error) {
            throw Exceptions.propagate(new IllegalStateException("Result doesn't contains error! Check isPresent first!"));
        }

        return error;
    }
}
