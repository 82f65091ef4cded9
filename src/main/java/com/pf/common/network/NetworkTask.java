/*
 * The base for one unit of network work run on an executor. run checks the abort flags, calls
 * compute and settles the future with the result or the exception. A cancelled future or a pause
 * makes run give up. After a pause, the future stays pending and stopped is set, and resetFlags
 * clears both flags so the task can run again. DEFAULT_LISTENER is a static hook for request
 * status and errors, NOOP until it is replaced.
 */
package com.pf.common.network;

import android.util.Pair;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.ApiRequest;

import checks.Preconditions2;

import java.util.List;

public abstract class NetworkTask<Result> implements Runnable {
    public final SettableFuture<Result> future;
    public final NetworkTaskManager.TaskPriority priority;
    public final long createdNanos;
    /**
     * Volatile because pause() and resetFlags() may be called from a thread other than the one
     * running the task.
     */
    public volatile boolean paused;
    public volatile boolean stopped;
    /**
     * Shared by all tasks, and swapped at runtime by assignment.
     */
    public static volatile RequestListener DEFAULT_LISTENER = RequestListener.NOOP;

    public NetworkTask(final NetworkTaskManager.TaskPriority priority) {
        this.future = SettableFuture.create();
        this.priority = Preconditions2.checkNotNull(priority, "priority must not be null");
        // nanoTime only measures elapsed time between tasks; it is not wall-clock time.
        this.createdNanos = System.nanoTime();
    }

    /**
     * Public so compute can call it at its own checkpoints. run turns the exceptions it throws
     * into stopped or a failed future.
     */
    public void throwIfAborted() {
        if (future.isCancelled()) {
            throw new AbortByDoneException();
        }
        // Checked after cancellation, so a task that is both cancelled and paused throws
        // AbortByDoneException.
        if (paused) {
            throw new AbortByPausedException();
        }
    }

    public void resetFlags() {
        paused = false;
        stopped = false;
    }

    public abstract Result compute();

    @Override
    public final void run() {
        try {
            throwIfAborted();
            final Result result = compute();
            future.set(result);
        } catch (AbortByPausedException e) {
            stopped = true;
        } catch (Throwable e) {
            // This also catches AbortByDoneException. setException on an already-cancelled future
            // does nothing.
            future.setException(e);
        }
    }

    /**
     * Returns false when the future is already done.
     */
    public final boolean fail(final Throwable throwable) {
        return future.setException(throwable);
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    public final ListenableFuture<Result> getFuture() {
        return future;
    }

    public final NetworkTaskManager.TaskPriority getPriority() {
        return priority;
    }

    public final long getCreatedNanos() {
        return createdNanos;
    }

    public final boolean isStopped() {
        return stopped;
    }

    public final void pause() {
        paused = true;
    }

    public static class AbortException extends RuntimeException {
        /**
         * The private constructor leaves the two nested subclasses as the only AbortException
         * types.
         */
        private AbortException() {
        }
    }

    public static final class AbortByDoneException extends AbortException {
        public AbortByDoneException() {
        }
    }

    public static final class AbortByPausedException extends AbortException {
        public AbortByPausedException() {
        }
    }


    public interface RequestListener {
        RequestListener NOOP = new RequestListener() {
            @Override
            public void onStatus(final int httpResponseCode,
                                 final ApiRequest request,
                                 final RequestMethod method,
                                 List<Pair<String, String>> headers) {
            }

            @Override
            public void onError(final Throwable t,
                                final ApiRequest request,
                                final RequestMethod method,
                                List<Pair<String, String>> headers) {
            }
        };

        void onStatus(int httpResponseCode, ApiRequest request, RequestMethod method, List<Pair<String, String>> headers);

        void onError(Throwable t, ApiRequest request, RequestMethod method, List<Pair<String, String>> headers);
    }
}
