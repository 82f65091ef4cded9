/*
 * Cache handler for the products-for-perfect-color response, read through its shared JSON cache
 * helper with no added behavior.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.response.MessageGuidsResponse;

public class GetProductsForPerfectColorHandler extends ApiCacheHandler<MessageGuidsResponse, MessageGuidsResponse> {


    public GetProductsForPerfectColorHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.productsForPerfectColorCacheHelper);
    }
}
