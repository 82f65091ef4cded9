/*
 * Caches HotCategoryResponse through ApiCacheHandler, using the shared animation hot-category
 * helper from JSONCacheProviders as its provider.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.response.HotCategoryResponse;

public class AnimationHotCategoryHandler extends ApiCacheHandler<HotCategoryResponse, HotCategoryResponse> {

    public AnimationHotCategoryHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.getAnimationHotCategoryHelper);
    }
}
