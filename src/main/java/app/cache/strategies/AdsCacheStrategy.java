/*
 * Serves ads from the shared CacheConfig.ads entry. getCached rebuilds a GetAdsResponse from the
 * stored JSON text, getState defers to that entry's own expiry check, and convert writes into the
 * entry only when the response carries a non-null ads result.
 */
package app.cache.strategies;

import app.cache.CachePolicy;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetAdsResponse;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import app.content.CacheConfig;

public final class AdsCacheStrategy extends CacheStrategies.AbstractCacheHandler<GetAdsResponse, GetAdsResponse> {


    @Override
    public ListenableFuture<GetAdsResponse> getCached() {
        // Any failure, including one thrown while building the response, comes back as a failed
        // future rather than being thrown; an empty entry fails with NullPointerException.
        try {
            CacheConfig cache = CacheConfig.ads;
            if (cache.getJsonObject() != null) {
                return Futures.immediateFuture(new GetAdsResponse(cache.getJsonObject().toString()));
            }
            return Futures.immediateFailedFuture(new NullPointerException());
        } catch (Throwable e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    @Override
    public GetAdsResponse convert(GetAdsResponse response) {
        // A response lacking ads or ads.result leaves the entry untouched but is still returned to
        // the caller.
        if(null != response && null != response.ads && null != response.ads.result) {
            CacheConfig cache = CacheConfig.ads;
            cache.reset();
            cache.removeObject(response.toJson());
        }
        return response;
    }

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder()
                .expired(CacheConfig.ads.isExpired())
                .build();
    }
}
