/*
 * Caches generic settings by channel (ValueListResponse) through ApiCacheHandler, using the shared
 * helper.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.response.ValueListResponse;

public class GenericSettingByChannelsHandler
        extends ApiCacheHandler<ValueListResponse, ValueListResponse> {

    public GenericSettingByChannelsHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.getGenericSettingByChannelsHelper);
    }
}
