/*
 * Network-only handler for BrandActivationResponse. Expiry is always reported, so the cached path
 * is never taken as fresh, and getCached fails every time with DataHandlers.CacheMissingException.
 * convert stores nothing and passes the response through.
 */
package app.cache.strategies;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.DataHandlers;

import app.cache.CachePolicy;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandActivationResponse;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

public final class BrandActivationCacheStrategy extends CacheStrategies.AbstractCacheHandler<BrandActivationResponse, BrandActivationResponse> {

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder()
                .expired(true)
                .build();
    }

    @Override
    public ListenableFuture<BrandActivationResponse> getCached() {
        return Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
    }

    /**
     * Returns its argument as is; a null response comes back as null.
     */
    @Override
    public BrandActivationResponse convert(BrandActivationResponse response) {
        return response;
    }

}
