/*
 * An ApiCacheHandler with PurchaseResponse as both type arguments, backed by the
 * subscriptionIdsByCountryHelper JSON cache provider.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.response.PurchaseResponse;

/** Handles caching of subscription ids by country. */
public class SubscriptionIdsByCountryHandler extends ApiCacheHandler<PurchaseResponse, PurchaseResponse> {
    public SubscriptionIdsByCountryHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.subscriptionIdsByCountryHelper);
    }
}
