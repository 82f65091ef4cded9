/*
 * Serves a map of promotion pages for a fixed set of keys from one shared file cache, and stores
 * each page found in a server response back under its key. getCached builds the whole map or fails
 * as a unit. convert caches the pages before turning the response into a page map.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CachePolicy;
import checks.Preconditions2;
import app.response.PageMapResponse;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetPromotionPageDataHandler extends CacheStrategies.AbstractCacheHandler<PageMapResponse.PageMap, PageMapResponse> {

    public final FileCacheSource cache = CacheProviders.JSONCacheProviders.INSTANCE.promotionPageCache;
    public final Collection<String> keys;

    public GetPromotionPageDataHandler(@NonNull Collection<String> keys) {
        this.keys = Preconditions2.checkNotNull(keys);
    }

    @Override
    public ListenableFuture<PageMapResponse.PageMap> getCached() {
        try {
            Map<String, PageMapResponse.Page> map = new HashMap<>();
            for (String key : keys) {
                // Any throw while reading or wrapping a page becomes a failed future, so one bad
                // key fails the whole lookup.
                JSONObject page = cache.get(key);
                map.put(key, new PageMapResponse.Page(page));
            }

            return Futures.immediateFuture(PageMapResponse.PageMap.of(map));
        } catch (Throwable e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    @Override
    public PageMapResponse.PageMap convert(PageMapResponse from) {
        for (String key : keys) {
            PageMapResponse.Page page = from.getPage(key);
            // Pages missing from the response are skipped, which leaves any older cached copy for
            // that key in place.
            if (page != null) {
                cache.put(key, page.json);
            }
        }

        return PageMapResponse.PageMap.fromResponse(from);
    }

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder().build();
    }

}
