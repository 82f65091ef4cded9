/*
 * Caches subscription data in IAP preferences: getCached returns whatever IAPPrefHelper holds,
 * convert saves the response's string form along with the current time, and getState leaves
 * staleness to IAPPrefHelper.
 */
package app.cache.strategies;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper;

import app.cache.CachePolicy;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetSubscriptionDataResponse;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

public class SubscriptionDataCacheStrategy extends CacheStrategies.AbstractCacheHandler<GetSubscriptionDataResponse, GetSubscriptionDataResponse> {
    @Override
    public ListenableFuture<GetSubscriptionDataResponse> getCached() {
        // Never fails with a cache miss; whatever the helper holds is returned as a hit.
        return Futures.immediateFuture(IAPPrefHelper.getSubscriptionData());
    }

    @Override
    public GetSubscriptionDataResponse convert(GetSubscriptionDataResponse dataResponse) {
        IAPPrefHelper.setSubscriptionData(dataResponse.toString());
        IAPPrefHelper.setSubscriptionDataRequestTime(System.currentTimeMillis());
        return dataResponse;
    }

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder()
                .setStale(IAPPrefHelper.isSubscriptionDataStale())
                .build();
    }
}
