/*
 * Caches ContentCategoryResponse through ApiCacheHandler, using the shared content-category helper
 * from JSONCacheProviders.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.response.ContentCategoryResponse;

public class ContentCategoryHandler extends ApiCacheHandler<ContentCategoryResponse, ContentCategoryResponse> {

    public ContentCategoryHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.getContentCategoryHelper);
    }
}
