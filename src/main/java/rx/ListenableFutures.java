/*
 * Converts between RxJava Singles and Guava ListenableFutures in both directions, and collects
 * many Singles into one list result that survives individual failures. fromListenable turns a
 * future into a Single by registering a callback on a given executor. RxFuture goes the other way:
 * it subscribes at construction and copies the outcome into a SettableFuture. successfulAsList
 * runs its Singles one after another and keeps one slot per input.
 */
package rx;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class ListenableFutures
{
    /**
     * Completes with a list of the same size and order as the input, with null in the slot of each
     * failed Single. For example, inputs that succeed with a, fail, then succeed with c give [a,
     * null, c]. An empty collection gives an empty list, and errors never reach the result.
     */
    public static <T> Single<List<T>> successfulAsList(@NonNull Collection<Single<T>> futureCollection)
    {
        return Observable.fromIterable(futureCollection)
                .concatMap(new Function<Single<T>, ObservableSource<Optional<T>>>()
                {
                    @Override
                    public ObservableSource<Optional<T>> apply(@NonNull Single<T> single) throws Exception
                    {
                        return single.toObservable()
                                .map(new Function<T, Optional<T>>()
                                {
                                    @Override
                                    public Optional<T> apply(@NonNull T result) throws Exception
                                    {
                                        return Optional.of(result);
                                    }
                                })
                                .onErrorReturn(new Function<Throwable, Optional<T>>()
                                {
                                    @Override
                                    public Optional<T> apply(@NonNull Throwable throwable) throws Exception
                                    {
                                        return Optional.absent();
                                    }
                                });
                    }
                })
                .toList().toObservable()
                .map(new Function<List<Optional<T>>, List<T>>()
                {
                    @Override
                    public List<T> apply(@NonNull List<Optional<T>> optionalResults) throws Exception
                    {
                        List<T> validResults = new ArrayList<>();

                        for (Optional<T> optional : optionalResults)
                        {
                            validResults.add(optional.isPresent() ? optional.get() : null);
                        }

                        return validResults;
                    }
                })
                .singleOrError();
    }

    /** fromListenable under the name the edit screens use. */
    public static <V> Single<V> fromListenableFuture(@NonNull final ListenableFuture<V> future, @NonNull final Executor executor) {
        return fromListenable(future, executor);
    }

    public static <V> Single<V> fromListenable(@NonNull final ListenableFuture<V> future, @NonNull final Executor executor)
    {
        // Each subscriber registers its own callback on the same future, so a later subscriber
        // still receives a result that has already settled.
        return Single.create(new SingleOnSubscribe<V>()
        {
            @Override
            public void subscribe(SingleEmitter<V> emitter) throws Exception
            {
                // The callbacks run on the supplied executor, so the Single emits on that
                // executor's thread.
                Futures.addCallback(future, new FutureCallback<V>()
                {
                    @Override
                    public void onSuccess(@NonNull V result)
                    {
                        emitter.onSuccess(result);
                    }

                    @Override
                    public void onFailure(Throwable t)
                    {
                        emitter.onError(t);
                    }
                }, executor);
            }
        });
    }

    /**
     * Exposes a Single through the ListenableFuture interface by sending every call to a
     * SettableFuture that the subscription fills.
     */
    public static final class RxFuture<V> implements ListenableFuture<V>
    {

        @NonNull
        public final SettableFuture<V> future;

        @NonNull
        public final io.reactivex.disposables.Disposable subscription;

        public RxFuture(Single<V> tSingle)
        {
            future = SettableFuture.create();
            // Subscribes immediately, so the Single starts as soon as this object is built, not on
            // the first get.
            subscription = tSingle.subscribe(new Consumer<V>()
            {
                @Override
                public void accept(V v) throws Exception
                {
                    future.set(v);
                }
            }, new Consumer<Throwable>()
            {
                @Override
                public void accept(Throwable throwable) throws Exception
                {
                    future.setException(throwable);
                }
            });
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning)
        {
            // Disposes the upstream Single before cancelling; the result returned is the future's
            // own cancel result.
            subscription.dispose();
            return future.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled()
        {
            return future.isCancelled();
        }

        @Override
        public boolean isDone()
        {
            return future.isDone();
        }

        @Override
        public V get() throws ExecutionException, InterruptedException
        {
            return future.get();
        }

        @Override
        public V get(long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException
        {
            return future.get(timeout, unit);
        }

        @Override
        public void addListener(@NonNull Runnable listener, @NonNull Executor executor)
        {
            future.addListener(listener, executor);
        }
    }
}
