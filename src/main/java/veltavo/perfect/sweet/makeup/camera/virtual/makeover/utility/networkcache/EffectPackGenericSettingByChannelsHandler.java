/*
 * Caches the effect-pack generic settings (ValueListResponse) through ApiCacheHandler, using the
 * shared by-channels helper.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.response.ValueListResponse;

public class EffectPackGenericSettingByChannelsHandler
        extends ApiCacheHandler<ValueListResponse, ValueListResponse> {

    public EffectPackGenericSettingByChannelsHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.getEffectPackGenericSettingByChannelsHelper);
    }
}
