package app.functional;

import jv.a_2;

/**
 * Extends a_2 with a completion flag reported by isCompleted.
 */
public interface Deferred<T> extends a_2<T> {
    boolean isCompleted();
}
