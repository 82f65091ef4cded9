/*
 * A FutureCallback with a cleanup hook, which FutureCallbacks runs after either outcome.
 */
package app.futures;

import com.google.common.util.concurrent.FutureCallback;

public interface CleanupFutureCallback<V> extends FutureCallback<V> {
    void cleanup();
}
