package app.functional;

import jv.a_2;

/**
 * Same base as Deferred, but without any completion query.
 */
public interface Thunk<T> extends a_2<T> {

}
