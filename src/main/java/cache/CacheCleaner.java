package cache;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.database.CacheStore;

import io.reactivex.schedulers.Schedulers;

/**
 * Clears the app's key-value cache (CacheStore: cached server answers and flags kept by key) on an
 * io thread; the future tells when it is done (true) or fails with the database error.
 */
public final class CacheCleaner {
    private CacheCleaner() {
    }

    public static ListenableFuture<Boolean> clearAll() {
        final SettableFuture<Boolean> future = SettableFuture.create();
        Schedulers.io().scheduleDirect(() -> {
            try {
                CacheStore.getInstance().clearAll();
                future.set(true);
            } catch (Throwable t) {
                future.setException(t);
            }
        });
        return future;
    }
}
