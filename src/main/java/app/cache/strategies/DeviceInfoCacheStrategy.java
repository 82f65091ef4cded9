/*
 * Network-only handler for GetDeviceInfoResponse. getState always reports expired and getCached
 * always fails with DataHandlers.CacheMissingException, so no device info is served from storage;
 * convert simply returns what the network produced.
 */
package app.cache.strategies;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.DataHandlers;

import app.cache.CachePolicy;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import app.response.GetDeviceInfoResponse;

public final class DeviceInfoCacheStrategy extends CacheStrategies.AbstractCacheHandler<GetDeviceInfoResponse, GetDeviceInfoResponse> {

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder()
                .expired(true)
                .build();
    }

    @Override
    public ListenableFuture<GetDeviceInfoResponse> getCached() {
        return Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
    }

    /**
     * No storage or transformation; the argument is returned unchanged, including null.
     */
    @Override
    public GetDeviceInfoResponse convert(GetDeviceInfoResponse response) {
        return response;
    }

}
