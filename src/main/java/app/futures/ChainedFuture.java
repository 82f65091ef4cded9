/*
 * Wraps a Guava ListenableFuture so that transformations, fallbacks and callbacks can be chained,
 * with each step returning a new ChainedFuture around the future that Guava's Futures helpers
 * produce. Plain transform, transformAsync and both catching methods run their functions on the
 * direct executor, so they execute on whichever thread completes the source future. The On
 * variants take an explicit executor instead. The callback methods return a wrapper over the same
 * delegate, so the chain keeps the original value while the callback runs on its own.
 */
package app.futures;

import androidx.annotation.NonNull;

import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

@SuppressWarnings("unused")
public final class ChainedFuture<V> extends ForwardingListenableFuture.SimpleForwardingListenableFuture<V> {
    /**
     * Returns the argument unchanged when it is already a ChainedFuture, so no wrapper is placed
     * around another wrapper. The cast is unchecked, but the type parameter comes from the input.
     */
    public static <V> ChainedFuture<V> wrap(final ListenableFuture<V> future) {
        return (future instanceof ChainedFuture) ? (ChainedFuture<V>) future : new ChainedFuture<>(future);
    }

    public ChainedFuture(final ListenableFuture<V> future) {
        super(future);
    }

    public <O> ChainedFuture<O> transform(final Function<? super V, ? extends O> transform) {
        return wrap(Futures.transform(delegate(), transform, MoreExecutors.directExecutor()));
    }

    public <O> ChainedFuture<O> transformAsync(final AsyncFunction<? super V, ? extends O> transform) {
        return wrap(Futures.transformAsync(delegate(), transform, MoreExecutors.directExecutor()));
    }

    public <O> ChainedFuture<O> transformOn(final Function<? super V, ? extends O> transform, final Executor executor) {
        return wrap(Futures.transform(delegate(), transform, executor));
    }

    public <O> ChainedFuture<O> transformAsyncOn(final AsyncFunction<? super V, ? extends O> transform, final Executor executor) {
        return wrap(Futures.transformAsync(delegate(), transform, executor));
    }

    /**
     * Registers through FutureCallbacks.addCallback, which delivers on CallingThread.MAIN and runs
     * cleanup for CleanupFutureCallback instances. The returned chain still yields this future's
     * own value.
     */
    @SuppressWarnings("Guava")
    public ChainedFuture<V> addCallback(@NonNull final FutureCallback<? super V> callback) {
        return wrap(FutureCallbacks.addCallback(delegate(), callback));
    }

    public ChainedFuture<V> addCallbackOn(@NonNull final FutureCallback<? super V> callback, final Executor executor) {
        return wrap(FutureCallbacks.addCallbackOn(delegate(), callback, executor));
    }

    /**
     * Only a failure whose exception is an instance of exceptionType is replaced by the fallback's
     * value. Any other failure passes through unchanged.
     */
    public <X extends Throwable> ChainedFuture<V> catching(final Class<X> exceptionType, final Function<? super X, ? extends V> fallback) {
        return wrap(Futures.catching(delegate(), exceptionType, fallback, MoreExecutors.directExecutor()));
    }

    public <X extends Throwable> ChainedFuture<V> catchingAsync(final Class<X> exceptionType, final AsyncFunction<? super X, ? extends V> fallback) {
        return wrap(Futures.catchingAsync(delegate(), exceptionType, fallback, MoreExecutors.directExecutor()));
    }
}
