/*
 * Combines a cache read and a network Single into one Single<Result> under one of three policies,
 * chosen through Strategy.request or by calling the static methods directly. Every policy uses the
 * same CacheHandler: getCached supplies the stored value as a future that is waited on, getState
 * reports whether it is expired, and convert turns a network response into a Result. The delay-one
 * policy emits the cache and may start a detached network call, the always-network policy never
 * reads the cache, and the refresh-when-expired policy reads the cache unless it is expired while
 * a network is available. Each returned Single is subscribed on the io scheduler, so the blocking
 * cache reads run there.
 */
package com.pf.common.utility;

import com.google.common.util.concurrent.ListenableFuture;

import app.cache.CachePolicy;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.annotations.NonNull;
import checks.Preconditions2;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;

public final class CacheStrategies {

    public enum Strategy {
        DELAY_ONE,
        ALWAYS_NETWORK,
        REFRESH_WHEN_EXPIRED;

        /**
         * Dispatches on the constant to the static method of the same name, passing handler and
         * network through unchanged; every current constant has a case, so no current constant
         * reaches the default branch.
         */
        public <Result, NetworkResponse> Single<Result> request(
                final CacheHandler<Result, NetworkResponse> handler,
                final Single<NetworkResponse> network) {

            switch (this) {
            case DELAY_ONE:
                return delayOne(handler, network);

            case ALWAYS_NETWORK:
                return alwaysNetwork(handler, network);

            case REFRESH_WHEN_EXPIRED:
                return refreshWhenExpired(handler, network);

            default:
                throw new UnsupportedOperationException("Not supported");
            }
        }
    }

    /**
     * A null from getCached's future or from convert ends the chain in an error wherever that
     * value is emitted, because RxJava 2 rejects null values; only in delayOne's background
     * refresh is convert's result discarded.
     */
    public interface CacheHandler<Result, NetworkResponse> {
        ListenableFuture<Result> getCached();

        /**
         * Only the expired flag is read: delayOne reads it after a cached value arrives,
         * refreshWhenExpired before reading the cache, and alwaysNetwork never.
         */
        CachePolicy getState();

        Result convert(NetworkResponse response);
    }

    /**
     * Declares nothing of its own, so subclasses still implement all three CacheHandler methods.
     */
    public static abstract class AbstractCacheHandler<Result, NetworkResponse> implements
            CacheHandler<Result, NetworkResponse> {
    }


    /**
     * Strategy.DELAY_ONE routes here, and the call is forwarded unchanged.
     */
    public static <Result, NetworkResponse> Single<Result> delayOne(
            final CacheHandler<Result, NetworkResponse> handler,
            final Single<NetworkResponse> network) {

        return requestDelayOne(handler, network);
    }

    /**
     * Returns the cached result; when it is expired, the network is requested in the background
     * to refresh the cache. Falls back to the network when reading the cache fails.
     */
    public static <Result, NetworkResponse> Single<Result> requestDelayOne(
            final CacheHandler<Result, NetworkResponse> handler,
            final Single<NetworkResponse> network) {

        // get() blocks until the future completes; since subscribeOn(io) is applied at the end of
        // the chain, the wait runs on an io thread, and a failed future, an interrupt or a null
        // value becomes an error handled by onErrorResumeNext.
        return Single.fromCallable(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                return handler.getCached().get();
            }
        })
        .doOnSuccess(new Consumer<Result>() {
            @Override
            public void accept(@NonNull Result doNothing) throws Exception {
                // The cached value is passed downstream whether or not it is expired; an exception
                // thrown in this callback, for example by getState, also becomes an error and
                // sends the chain to the network fallback below.
                CachePolicy state = handler.getState();
                boolean isExpired = state.expired;

                Log.debug("CacheStrategies", "requestDelayOne, doOnSuccess, isExpired:" + isExpired
                        + ", handler:" + handler);

                if (isExpired) {
                    // Starts a separate subscription that is not part of the returned Single: the
                    // response is converted on an io thread and the converted value is dropped, so
                    // from this branch the caller only receives the cached value.
                    network.observeOn(Schedulers.io())
                            .subscribe(new Consumer<NetworkResponse>() {
                                @Override
                                public void accept(@NonNull final NetworkResponse response) throws Exception {
                                    Log.debug("CacheStrategies", "requestDelayOne, network success, handler:" + handler);
                                    handler.convert(response);
                                }
                        },
                                new Consumer<Throwable>() {
                                    // Supplying an error consumer means a failure of this detached
                                    // request ends here, instead of being reported by RxJava as an
                                    // unhandled error; nothing is logged.
                                    @Override
                                    public void accept(@NonNull final Throwable throwable) throws Exception {
                                    }
                                });
                }
            }
        })
                .onErrorResumeNext(new Function<Throwable, SingleSource<? extends Result>>() {
                    @Override
                    public SingleSource<? extends Result> apply(@NonNull Throwable throwable) throws Exception {

                        // Fallback for any failure while reading or checking the cache; the
                        // original throwable is not used. The network is subscribed when this
                        // Single is subscribed, the response is converted on an io thread, and
                        // exactly one of onSuccess or onError reaches the emitter.
                        return Single.create(new SingleOnSubscribe<Result>() {
                            @Override
                            public void subscribe(@NonNull final SingleEmitter<Result> emitter) throws Exception {

                                network.observeOn(Schedulers.io())
                                        .subscribe(new Consumer<NetworkResponse>() {
                                    @Override
                                    public void accept(@NonNull final NetworkResponse response) throws Exception {

                                        Log.debug("CacheStrategies", "requestDelayOne, onErrorResumeNext, network success. handler:"
                                            + handler);

                                        // Running convert inside fromCallable and subscribing
                                        // synchronously routes an exception or a null result from
                                        // convert to emitter.onError, so it cannot escape the
                                        // network consumer.
                                        Single.fromCallable(new Callable<Result>() {
                                            @Override
                                            public Result call() throws Exception {

                                               return handler.convert(response);
                                            }
                                        }).subscribe(new Consumer<Result>() {
                                            @Override
                                            public void accept(@NonNull Result result) throws Exception {
                                                emitter.onSuccess(result);
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(@NonNull Throwable exception) throws Exception {
                                                emitter.onError(exception);
                                            }
                                        });
                                    }
                                },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable miracle) throws Exception {
                            Log.debug("CacheStrategies", "requestDelayOne, onErrorResumeNext, network error, handler:"
                                    + handler);
                            emitter.onError(miracle);
                        }
                    });
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    public static <Result, NetworkResponse> Single<Result> alwaysNetwork(
            final CacheHandler<Result, NetworkResponse> handler,
            final Single<NetworkResponse> network) {

        return  requestAlwaysNetwork(handler, network);
    }

    /**
     * The same network-then-convert sequence as requestDelayOne's fallback, without touching the
     * cache or its state; a network error or a convert failure reaches the caller as an error.
     */
    public static <Result, NetworkResponse> Single<Result> requestAlwaysNetwork(
            final CacheHandler<Result, NetworkResponse> handler,
            final Single<NetworkResponse> network) {

        return Single.create(new SingleOnSubscribe<Result>() {
            @Override
            public void subscribe(@NonNull final SingleEmitter<Result> emitter) throws Exception {

                network.observeOn(Schedulers.io())
                        .subscribe(new Consumer<NetworkResponse>() {
                    @Override
                    public void accept(@NonNull final NetworkResponse response) throws Exception {

                        Log.debug("CacheStrategies", "requestAlwaysNetwork, onErrorResumeNext, network success. handler:"
                                + handler);

                        Single.fromCallable(new Callable<Result>() {
                            @Override
                            public Result call() throws Exception {
                                return handler.convert(response);
                            }
                        }).subscribe(new Consumer<Result>() {
                            @Override
                            public void accept(@NonNull Result result) throws Exception {
                                emitter.onSuccess(result);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable exception) throws Exception {

                                emitter.onError(exception);
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable miracle) throws Exception {
                        Log.debug("CacheStrategies", "requestAlwaysNetwork, onErrorResumeNext, network error, handler:"
                                + handler);
                        emitter.onError(miracle);
                    }
                });
            }
        })
                .subscribeOn(Schedulers.io());
    }

    public static <Result, NetworkResponse> Single<Result> refreshWhenExpired(final CacheHandler<Result, NetworkResponse> handler,
                                                    final Single<NetworkResponse> network) {

        return  requestRefreshWhenExpired(handler, network);
    }

    /**
     * Traced through call(): online and expired throws, so the network is used; online and fresh,
     * or offline in any state, returns the cache. A failed cache read takes the same network
     * fallback, so an offline device with an unreadable cache still tries the network.
     */
    public static <Result, NetworkResponse> Single<Result> requestRefreshWhenExpired(final CacheHandler<Result, NetworkResponse> handler,
                                                                                    final Single<NetworkResponse> network) {

        return Single.fromCallable(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                // Only go to the network for an expired cache when the network can be reached
                if (NetworkUtils.isNetworkAvailable() && handler.getState().expired) {
                    // The exception only serves to switch to onErrorResumeNext; its message never
                    // reaches the caller, because that operator replaces every error.
                    throw new RuntimeException("Cache expired");
                }

                // Any exception thrown by get or by the check also leads to the network fallback.
                return Preconditions2.checkNotNull(handler.getCached().get());
            }
        })
        .subscribeOn(Schedulers.io())
        .onErrorResumeNext(new Function<Throwable, SingleSource<? extends Result>>() {
            // Every error from the cache step maps to the network, whatever its cause. Here
            // convert runs inside map on whichever thread network emits on, and its exceptions
            // become errors of the returned Single.
            @Override
            public SingleSource<? extends Result> apply(@NonNull Throwable throwable) throws Exception {
                return network
                        .map(new Function<NetworkResponse, Result>() {
                            @Override
                            public Result apply(@NonNull NetworkResponse networkResponse) throws Exception {
                                return handler.convert(networkResponse);
                            }
                        });
            }
        });
    }
}
