package app.functional;

import kotlin.jvm.functions.Function0;

/**
 * Same base as Deferred, but without any completion query.
 */
public interface Thunk<T> extends Function0<T> {

}
