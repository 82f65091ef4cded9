/*
 * Each instance builds its own BuiltInColorCache and caches ColorResponse through
 * ProviderCacheHandler.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.response.ColorResponse;

public final class DefaultCacheHandler extends ProviderCacheHandler<ColorResponse, ColorResponse> {

    public DefaultCacheHandler() {
        super(new CacheProviders.BuiltInColorCache());
    }
}
