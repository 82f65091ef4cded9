/*
 * Caches EffectTreeResponse through ApiCacheHandler, using the shared effect-tree helper.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.response.EffectTreeResponse;

public class EffectTreeHandler extends ApiCacheHandler<EffectTreeResponse, EffectTreeResponse> {

    public EffectTreeHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.getEffectTreeHelper);
    }
}
