package app.functional;

import kotlin.jvm.functions.Function0;

/**
 * Extends Function0 with a completion flag reported by isCompleted.
 */
public interface Deferred<T> extends Function0<T> {
    boolean isCompleted();
}
