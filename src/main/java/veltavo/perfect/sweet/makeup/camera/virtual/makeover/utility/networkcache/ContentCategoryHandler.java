package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.response.CategoryResponse2;

public class ContentCategoryHandler extends ApiCacheHandler<CategoryResponse2, CategoryResponse2> {

    public ContentCategoryHandler() {
        // Every instance shares the one content category helper.
        super(CacheProviders.JSONCacheProviders.INSTANCE.getContentCategoryHelper);
    }
}
