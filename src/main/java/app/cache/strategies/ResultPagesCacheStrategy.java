/*
 * Caches result pages in CacheStore under a key built from the given ids. getCached and isStale
 * both look that key up, getState reports expiry from isStale, and convert tags a response with
 * the ids before storing it, so reads and writes meet on the same entry.
 */
package app.cache.strategies;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.DataHandlers;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetResultPagesResponse;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.model.Cache;
import com.pf.common.utility.CacheStrategies;

import java.util.Calendar;
import java.util.Collection;

import com.pf.common.database.CacheStore;

import app.cache.CachePolicy;

/**
 * Stores result pages in CacheStore under cacheKey(ids). The entry expires when it was last
 * modified on a different calendar day.
 */
public final class ResultPagesCacheStrategy extends CacheStrategies.AbstractCacheHandler<GetResultPagesResponse, GetResultPagesResponse> {

    /**
     * Stored as given, with no null check, and used both for the cache key and for the ids set on
     * a response.
     */
    public final Collection<String> ids;

    public ResultPagesCacheStrategy(@NonNull Collection<String> ids) {
        this.ids = ids;
    }

    @Override
    public ListenableFuture<GetResultPagesResponse> getCached() {
        Cache cache = CacheStore.getInstance()
                .get(GetResultPagesResponse.cacheKey(ids));

        // A missing entry makes cache.data throw NullPointerException inside this try, which
        // becomes CacheMissingException; a throw from CacheStore.get itself is not caught.
        try {
            return Futures.immediateFuture(new GetResultPagesResponse(cache.data));
        } catch (Throwable e) {
            return Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
        }
    }

    public final boolean isStale() {
        // check if the cache exists

        Cache cache = CacheStore.getInstance().get(GetResultPagesResponse.cacheKey(ids));
        if (cache == null) {
            return true;
        }

        // stale when last modified on another calendar day

        Calendar now = Calendar.getInstance();
        // Calendar.getInstance uses the default time zone, so the day boundary is local midnight;
        // 23:59 on Dec 31 against 00:01 on Jan 1 differs in year and counts as stale.
        Calendar lastModify = Calendar.getInstance();
        lastModify.setTimeInMillis(cache.lastModified.getTime());
        return !(lastModify.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && lastModify.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR));
    }

    @Override
    public GetResultPagesResponse convert(GetResultPagesResponse response) {
        // A null response is neither stored nor changed and is returned as null.
        if (response != null) {
            response.setIds(ids);
            Cache cache = response.toCache();
            CacheStore.getInstance().put(cache);
        }
        return response;
    }

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder()
                .expired(isStale())
                .build();
    }

}
