/*
 * Runs network tasks on a PriorityExecutor whose threads come from a named, bucketed factory. For
 * request submissions, the manager first resolves a key through the KeyResolver, handing it a
 * submitter that executes directly, and only then queues the task and returns its future.
 * Downloads are queued at once. Other methods pause queued tasks, shut the pool down, or poll
 * until it is idle. testMode is a static flag shared by every instance.
 */
package com.pf.common.network;

import android.net.http.HttpResponseCache;

import androidx.annotation.NonNull;

import rx.ListenableFutures;

import app.appinfo.PfCommons;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.CapacityUnit;
import com.pf.common.utility.Log;

import app.futures.ChainedFuture;

import io.reactivex.annotations.Nullable;

import java.io.File;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import app.threading.NamedThreadFactoryBuilder;

import app.util.Exceptions;

import checks.Preconditions2;

import io.reactivex.Scheduler;
import io.reactivex.Single;

public final class NetworkTaskManager {
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Twice the core count: on a 4-core device, the default pool has 8 threads.
     */
    public static final int CORE_POOL_SIZE = 2 * CPU_COUNT;
    /**
     * Equal to the core size, so the pool never grows beyond its core threads.
     */
    public static final int MAX_POOL_SIZE = CORE_POOL_SIZE;
    public static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    public final PriorityExecutor executor;
    public final KeyResolver resolver;

    /**
     * Completes immediately, so submissions that use it go straight to execution.
     */
    public static final KeyResolver EMPTY_RESOLVER = new KeyResolver() {
        @Override
        public ListenableFuture<String> resolve(@NonNull TaskSubmitter submitter) {
            return Futures.immediateFuture("");
        }
    };
    public static volatile boolean testMode;
    /**
     * Executes without resolving a key first, so requests a resolver sends through it do not wait
     * on another resolve. Single.fromFuture blocks its subscriber until the future completes.
     */
    public final TaskSubmitter submitter = new TaskSubmitter() {
        @Override
        public <T> Single<T> submit(final RequestTask<T> requestTask) {
            executor.execute(requestTask);
            return Single.fromFuture(requestTask.getFuture());
        }
    };

    public static ThreadFactory createThreadFactory(final int bucket) {
        return new NamedThreadFactoryBuilder().setName("NetworkTaskManager").setBucket(bucket).build();
    }

    /**
     * Any failure is only logged, and the app continues without an HTTP response cache.
     */
    public static void installHttpCache(final String cacheName, final long size, final CapacityUnit unit) {
        try {
            HttpResponseCache.install(new File(PfCommons.getAppContext().getCacheDir(), cacheName), unit.toBytes(size));
        } catch (Throwable e) {
            Log.errorThrowable("NetworkTaskManager", "HTTP response cache installation failed:", e);
        }
    }

    public NetworkTaskManager() {
        this(EMPTY_RESOLVER);
    }

    public NetworkTaskManager(final KeyResolver resolver) {
        this(resolver, 0);
    }

    public static int threadHashBucket() {
        // The & 255 keeps the result in 0–255 even for a negative hash: −1 & 255 = 255.
        return Thread.currentThread().getName().hashCode() & 255;
    }

    public NetworkTaskManager(final KeyResolver resolver, final int bucket) {
        // Idle threads above the core size would be kept for 30 seconds, but with the default
        // sizes the two are equal.
        this(CORE_POOL_SIZE, MAX_POOL_SIZE, 30, KEEP_ALIVE_UNIT, resolver, bucket);
    }

    /**
     * The executor and its thread factory are built before the resolver is null-checked.
     */
    public NetworkTaskManager(final int corePoolSize, final int maximumPoolSize, final long keppAliveTime, @NonNull final TimeUnit keepAliveUnit, @NonNull final KeyResolver resolver, final int bucket) {
        this.executor = PriorityExecutor.create(corePoolSize, maximumPoolSize, keppAliveTime, keepAliveUnit, createThreadFactory(bucket));
        this.resolver = Preconditions2.checkNotNull(resolver);
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * Whether requests are written to the log (the test setting).
     */
    public static boolean isPrintNetworkRequest() {
        return testMode;
    }

    public static void setTestMode(final boolean value) {
        testMode = value;
    }

    public void shutdown2()  {
        executor.pauseAll();
    }

    /** Aborts the queued tasks (they are paused and give up when run); new tasks still run. */
    public void cancelAllTask() {
        shutdown2();
    }

    /**
     * Lazy: nothing happens until the Completable is subscribed. Queued tasks are then paused, no
     * new ones are accepted, and the subscribing thread blocks until every thread has finished.
     */
    public io.reactivex.Completable shutdownAsync() {
        return io.reactivex.Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                executor.pauseAll();
                executor.shutdown();
                try {
                    executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
                } catch (Throwable throwable) {
                    // An interrupted wait is rethrown, so the Completable ends with an error.
                    throw Exceptions.propagate(throwable);
                }
            }
        });
    }

    /**
     * Completes once no task runs and none waits in the queue (checked every 50 ms), so work that
     * must not race downloads (clearing the caches) can follow it. Subscribe off the main thread.
     */
    public io.reactivex.Completable whenIdle() {
        return io.reactivex.Completable.fromAction(() -> {
            // The Action may throw, so an interrupted sleep ends the Completable with an error.
            while (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
                Thread.sleep(50L);
            }
        });
    }

    /**
     * This is the same resolve step that submitAsync and submitResponseAsync run before each
     * request.
     */
    public ListenableFuture<String> resolveKey() {
        return resolver.resolve(submitter);
    }

    public ListenableFuture<File> enqueue(@io.reactivex.annotations.NonNull final DownloadTask2 downloadTask) {
        // Downloads skip key resolution and go straight to the executor.
        executor.execute(downloadTask);
        return downloadTask.getFuture();
    }

    public <Result> ListenableFuture<Result> submitAsync(@io.reactivex.annotations.NonNull final RequestTask<Result> requestTask) {
        // The resolved key is not used: resolution only gates execution. If resolve fails, the
        // returned future fails and the task is never executed.
        return ChainedFuture.wrap(resolver.resolve(submitter))
                .transformAsync(new AsyncFunction<String, Result>() {
                    @Override
                    public ListenableFuture<Result> apply(final String key) throws Exception {
                        executor.execute(requestTask);
                        return requestTask.getFuture();
                    }
                });
    }

    public final <T> ListenableFuture<NetworkResponse<T>> submitResponseAsync(
            @io.reactivex.annotations.NonNull final HttpRequestTask<T> requestTask) {
        return ChainedFuture.wrap(resolver.resolve(submitter))
                .transformAsync(new AsyncFunction<String, NetworkResponse<T>>() {
                    @Override
                    public ListenableFuture<NetworkResponse<T>> apply(final String key) {
                        executor.execute(requestTask);
                        return requestTask.getFuture();
                    }
                });
    }

    public <Result> Single<Result> submitObserved(@io.reactivex.annotations.NonNull final RequestTask<Result> task, @Nullable final Scheduler callbackScheduler) {
        // Without a scheduler, callbacks run on whichever thread completes the future.
        final Single<Result> single = ListenableFutures.fromListenable(submitAsync(task), CallingThread.ANY);
        if (callbackScheduler != null) {
            return single.observeOn(callbackScheduler);
        }
        return single;
    }

    public <T> Single<NetworkResponse<T>> submitObservable(@io.reactivex.annotations.NonNull final HttpRequestTask<T> t) {
        // Unlike submitObserved, this offers no scheduler option.
        return ListenableFutures.fromListenable(submitResponseAsync(t), CallingThread.ANY);
    }

    public interface TaskSubmitter {
        <T> Single<T> submit(RequestTask<T> requestTask);
    }

    /**
     * Declared from lowest to highest, so the ordinal rises with priority.
     */
    public enum TaskPriority {
        LOWER,
        LOW,
        NORMAL,
        HIGH;
        TaskPriority() {
        }
    }
}
