package com.pf.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cache.CachePolicy;
import io.reactivex.Single;

/**
 * The cache rules content requests rest on: a fresh cache is served without asking the network,
 * an expired one is refreshed from the network, and a cache miss falls back to the network.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheStrategiesTest {

    /** A cache holding "cached" (or nothing), with the given expiry; convert tags network data. */
    static final class Handler implements CacheStrategies.CacheHandler<String, Integer> {
        final boolean expired;
        final boolean miss;

        Handler(boolean expired, boolean miss) {
            this.expired = expired;
            this.miss = miss;
        }

        @Override
        public ListenableFuture<String> getCached() {
            return miss ? Futures.immediateFailedFuture(new IllegalStateException("no cache"))
                    : Futures.immediateFuture("cached");
        }

        @Override
        public CachePolicy getState() {
            return new CachePolicy.Builder().expired(expired).build();
        }

        @Override
        public String convert(Integer response) {
            return "network " + response;
        }
    }

    private static Single<Integer> network(AtomicBoolean asked) {
        return Single.fromCallable(() -> {
            asked.set(true);
            return 7;
        });
    }

    @Test
    public void freshCacheIsServedWithoutTheNetwork() {
        AtomicBoolean asked = new AtomicBoolean();
        String result = CacheStrategies.refreshWhenExpired(new Handler(false, false), network(asked)).blockingGet();
        assertEquals("cached", result);
        assertFalse(asked.get());
    }

    @Test
    public void expiredCacheOrMissGoesToTheNetwork() {
        AtomicBoolean asked = new AtomicBoolean();
        assertEquals("network 7", CacheStrategies.refreshWhenExpired(new Handler(true, false), network(asked)).blockingGet());
        assertTrue(asked.get());

        asked.set(false);
        assertEquals("network 7", CacheStrategies.refreshWhenExpired(new Handler(false, true), network(asked)).blockingGet());
        assertTrue(asked.get());
    }
}
