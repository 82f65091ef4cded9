/*
 * Caches the list of subscription ids as JSON text under a CacheStore key. convert records the
 * request time, stores the response's string form and returns its result list; getCached parses
 * that text back. Both return an empty list instead of a null result, and staleness comes from
 * IAPPrefHelper.isSubscriptionIdRequestDue.
 */
package app.cache.strategies;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper;

import app.cache.CachePolicy;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetSubscriptionIdsResponse;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.model.Model;
import com.pf.common.database.CacheStore;
import com.pf.common.utility.CacheStrategies;

import java.util.ArrayList;

/**
 * A cache strategy for getting all subscription ids.
 */
public class SubscriptionIdsCacheStrategy extends CacheStrategies.AbstractCacheHandler<ArrayList<String>, GetSubscriptionIdsResponse>{

    @Override
    public ListenableFuture<ArrayList<String>> getCached() {
        final GetSubscriptionIdsResponse subscriptionIds;
        try {
            // The key must match the one used in convert.
            subscriptionIds = Model.parseFromJSON(GetSubscriptionIdsResponse.class, CacheStore.getInstance().getString("KEY_YMK_SUBSCRIPTION_ID"));
            return Futures.immediateFuture(subscriptionIds.result != null ? subscriptionIds.result : new ArrayList<>());
        } catch (Exception e) {
            return Futures.immediateFuture(new ArrayList<>());
        }
    }

    @Override
    public ArrayList<String> convert(GetSubscriptionIdsResponse getSubscriptionIdsResponse) {
        // The request time is stored even when the response carries no result list.
        IAPPrefHelper.setSubscriptionIdRequestTime(System.currentTimeMillis());
        CacheStore.getInstance().put("KEY_YMK_SUBSCRIPTION_ID", getSubscriptionIdsResponse.toString());
        final ArrayList<String> result = getSubscriptionIdsResponse.result;
        return result != null ? result : new ArrayList<>();
    }

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder()
                .setStale(IAPPrefHelper.isSubscriptionIdRequestDue())
                .build();
    }
}
