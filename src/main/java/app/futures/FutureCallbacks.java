/*
 * Static helpers that attach Guava callbacks to ListenableFutures and block on their results.
 * Every attach path checks for CleanupFutureCallback and wraps it in CleanupCallback, whose
 * finally blocks make cleanup run after onSuccess or onFailure, even when the handler throws.
 * Callbacks are delivered on CallingThread.MAIN unless an executor is given. Disposable callbacks
 * hold their target in an AtomicReference, so after dispose any later completion does nothing.
 */
package app.futures;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import com.pf.common.concurrent.CallingThread;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import app.util.Exceptions;
import checks.Preconditions2;

@SuppressWarnings("Guava")
public final class FutureCallbacks {

    public interface Disposable {
        boolean isDisposed();
        void dispose();
    }

    /**
     * Delivery defaults to CallingThread.MAIN.
     */
    public static <V> ListenableFuture<V> addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback) {
        return addCallbackOn(future, callback, CallingThread.MAIN);
    }

    public static <V> ListenableFuture<V> addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
        return addCallbackOn(future, callback, executor);
    }

    /**
     * Returns the same future it was given, not a new one, so callers can keep chaining on the
     * original result.
     */
    public static <V> ListenableFuture<V> addCallbackOn(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
        Futures.addCallback(future, (callback instanceof CleanupFutureCallback) ? asFutureCallback((CleanupFutureCallback<V>) callback) : callback, executor);
        return future;
    }

    /** Lets the future run with nobody waiting on it; a failure is only logged. */
    public static <V> ListenableFuture<V> ignore(ListenableFuture<V> future) {
        Futures.addCallback(future, new FutureCallback<V>() {
            @Override
            public void onSuccess(@Nullable V result) {
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                com.pf.common.utility.Log.warnThrowable("FutureCallbacks", "ignored future failed", t);
            }
        }, CallingThread.ANY);
        return future;
    }

    public static <V> Disposable addDisposableCallback(ListenableFuture<V> future, FutureCallback<? super V> callback) {
        return addDisposableCallbackOn(future, callback, CallingThread.MAIN);
    }

    /**
     * The returned handle is the registered callback itself. Disposing before completion drops the
     * outcome, while disposing after delivery has started changes nothing.
     */
    public static <V> Disposable addDisposableCallbackOn(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
        DisposableCallback<V> disposable = new DisposableCallback<>(callback);
        Futures.addCallback(future, disposable, executor);
        return disposable;
    }

    /**
     * Waits for completion and keeps waiting through interrupts instead of aborting. An
     * ExecutionException is unwrapped to its cause, and whatever Exceptions.toUnchecked returns
     * for that cause is thrown. Cancellation surfaces as Guava's CancellationException.
     */
    public static <V> V getUninterruptiblyOrThrow(Future<V> future) {
        try {
            return Uninterruptibles.getUninterruptibly(future);
        } catch (ExecutionException e) {
            throw Exceptions.toUnchecked(e.getCause());
        }
    }

    public static final class DisposableCallback<V> implements FutureCallback<V>, Disposable {
        /**
         * Holds the live target, and null means disposed. The field is public, so any holder can
         * also clear it.
         */
        public final AtomicReference<FutureCallback<? super V>> callbackRef;

        public DisposableCallback(@NonNull final FutureCallback<? super V> callback) {
            Preconditions.checkNotNull(callback, "callback can't be null");
            // Cleanup-aware callbacks are wrapped here, at construction, so disposal also skips
            // their cleanup.
            FutureCallback<? super V> innerCallback = ((callback instanceof CleanupFutureCallback) ? FutureCallbacks.asFutureCallback((CleanupFutureCallback<V>) callback) : callback);
            callbackRef = new AtomicReference<>(innerCallback);
        }

        @Override
        public boolean isDisposed() {        //  callbackRef == null
            // compareAndSet(null, null) succeeds only when the current value is null, so it works
            // as a null test and never changes a non-null value.
            return callbackRef.compareAndSet(null, null);
        }

        @Override
        public void dispose() {
            callbackRef.set(null);
        }

        @Override
        public void onSuccess(@Nullable final V result) {
            // The reference is read once into a local, so a dispose racing with delivery either
            // suppresses the call entirely or lets it run with the callback already read.
            FutureCallback<? super V> callback = callbackRef.get();
            if (callback != null) {
                callback.onSuccess(result);
            }
        }

        @Override
        public void onFailure(final Throwable t) {
            FutureCallback<? super V> callback = callbackRef.get();
            if (callback != null) {
                callback.onFailure(t);
            }
        }
    }

    /**
     * Runs cleanup in finally after forwarding, so a handler that throws still triggers cleanup,
     * and its exception then propagates.
     */
    public static class CleanupCallback<V> implements FutureCallback<V> {

        public final CleanupFutureCallback<V> delegate;

        public CleanupCallback(@NonNull final CleanupFutureCallback<V> callback) {
            delegate = Preconditions2.checkNotNull(callback);
        }

        @Override
        public void onFailure(final Throwable t) {
            try {
                delegate.onFailure(t);
            } finally {
                delegate.cleanup();
            }
        }

        @Override
        public void onSuccess(final V result) {
            try {
                delegate.onSuccess(result);
            } finally {
                delegate.cleanup();
            }
        }
    }

    public static <V> FutureCallback<V> asFutureCallback(@NonNull final CleanupFutureCallback<V> callback) {
        return new CleanupCallback<>(callback);
    }
}
