/*
 * Shares a single in-flight request for the ad settings among all callers. getCachedAds creates
 * the request lazily using double-checked locking on lock. The response is validated, and cache()
 * replays one result to every subscriber. doFinally clears the shared field under the same lock
 * when the request ends, so the next call starts a fresh request, and isLoading reports whether
 * one currently exists. whenReady subscribes so that a failed fetch still runs the given action.
 */
package app.ads3;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetAdsResponse;
import com.pf.common.utility.CacheStrategies;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import app.tracing.TraceSections;

import app.content.CacheConfig;

public final class AdsCache {
    /**
     * Guards both the creation and the clearing of cachedAds.
     */
    public static final Object lock = new Object();
    /**
     * Volatile so that the unlocked read in getCachedAds sees a value published by another thread.
     */
    public static volatile Completable cachedAds;

    @NonNull
    public static Completable createAdsCache() {
        Completable cache = new Factory.AdsRequestBuilder()
                .setStrategy(CacheStrategies.Strategy.REFRESH_WHEN_EXPIRED)
                .build()
                .map(new Function<GetAdsResponse, GetAdsResponse>() {
                    @Override public GetAdsResponse apply(@io.reactivex.annotations.NonNull GetAdsResponse r) throws Exception {
                        // A response without ads or without a result becomes an error, which every
                        // subscriber of the cached Completable receives.
                        if (r.ads == null || r.ads.result == null) {
                            throw new NullPointerException("Ad is null");
                        }

                        return r;
                    }
                })
                .doFinally(new Action() {
                    // Sits upstream of cache(), so it runs once for the shared request, when that
                    // request succeeds, fails or is disposed, rather than once per subscriber.
                    @Override public void run() throws Exception {
                        synchronized (getLock()) {
                            setCachedAds(null);
                        }
                    }
                })
                .cache()
                .ignoreElement()
                ;
        return cache;
    }

    public static boolean isNeedQuery() {
        // The trace section brackets only the expiry check and is closed before the method
        // returns.
        TraceSections.TraceSection section = TraceSections.beginSection("AdNetworkUtility", " - isNeedQuery-  PeriodicCacheUtils.NATIVE_AD.isNeedQuery");
        boolean isNeedQuery = CacheConfig.nativeAd.isExpired();
        section.close();
        return isNeedQuery;
    }

    // Fetch ad parameter from cache or server.
    @NonNull
    public static Completable getCachedAds() {
        // The volatile field is read once into a local, so the fast path returns a consistent
        // value without taking the lock.
        Completable task = cachedAds;
        if (task == null) {
            synchronized (lock) {
                // The check is repeated under the lock so that two racing callers cannot both
                // create a request.
                if (cachedAds == null) {
                    cachedAds = createAdsCache();
                }
                task = cachedAds;
            }
        }
        return task;
    }

    private static final AdsCache INSTANCE = new AdsCache();

    public static AdsCache getInstance() {
        return INSTANCE;
    }

    /** Runs the action on the scheduler once the ad settings are fetched, or their fetch failed. */
    public void whenReady(@NonNull Action action, @NonNull io.reactivex.Scheduler scheduler) {
        // onErrorComplete turns a fetch failure into completion, so the action runs on the
        // scheduler in both the success and the failure case.
        getCachedAds().onErrorComplete().observeOn(scheduler).subscribe(action, rx.ErrorConsumers.errorLogger);
    }

    /** A request for the ad settings is made and has not finished yet. */
    public static boolean isLoading() {
        // This is true from the moment getCachedAds creates the request until doFinally clears it,
        // including the time before anyone subscribes.
        return cachedAds != null;
    }

    public static Object getLock() {
        return lock;
    }

    /**
     * The argument is returned to allow chaining. Callers that change the field from outside
     * should hold getLock(), as doFinally does.
     */
    public static Completable setCachedAds(Completable cachedAds) {
        AdsCache.cachedAds = cachedAds;
        return cachedAds;
    }
}
