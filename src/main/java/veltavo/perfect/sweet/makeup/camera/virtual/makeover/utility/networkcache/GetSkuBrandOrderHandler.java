/*
 * Cache handler for the vendor list response, read through the shared SKU brand order cache helper
 * unchanged.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.response.VendorListResponse;

public class GetSkuBrandOrderHandler extends ApiCacheHandler<VendorListResponse, VendorListResponse> {

    public GetSkuBrandOrderHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.skuBrandOrderCacheHelper);
    }
}
