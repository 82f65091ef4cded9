/*
 * Base callback whose failure handler only logs at info level and whose success and cleanup do
 * nothing, so a subclass overrides only what it needs.
 */
package app.futures;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.utility.Log;

public class DefaultFutureCallback<V> implements CleanupFutureCallback<V> {

    /**
     * Wraps this in a CleanupCallback so that cleanup runs after whichever handler fires.
     */
    public final FutureCallback<V> asFutureCallback() {
        return FutureCallbacks.asFutureCallback(this);
    }

    @Override
    public void onFailure(final Throwable t) {
        Log.infoThrowable("DefaultFutureCallback", "onFailure", t);
    }

    @Override
    public void onSuccess(final V result) {

    }

    @Override
    public void cleanup() {

    }
}
