/*
 * Caches the whole beauty category list in a local database table and tracks freshness with a
 * language-keyed preference. getCached returns every stored category with the total count set to
 * their number, or fails with CacheMissingException when the table is empty. convert replaces the
 * stored categories with the response's, numbered from 1, then records the profile's max age.
 * isExpired compares that stored number with the profile's current max age.
 */
package app.cache.strategies;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.DataHandlers.CacheMissingException;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import app.metadata.Category;
import app.metadata.CategoryMetadataDao;
import app.cache.CachePolicy;
import app.cache.PreferenceCache;
import checks.Preconditions2;
import app.ids.YmkDatabase;
import app.response.BeautyProfile;
import app.response.CategoryListResponse2;
import app.util.CollectionUtils;
import app.util.PreferencesWrapper;
import app.util.PriceParser;

import java.util.Collection;

public final class ListBeautyCategoryCacheStrategy
    extends CacheStrategies.AbstractCacheHandler<CategoryListResponse2, CategoryListResponse2> {

    public final BeautyProfile cacheConfig;
    /**
     * Static, so every instance reads and writes the same LAST_MODIFIED entry, kept separately per
     * language.
     */
    public static final PreferenceCache lastModifiedConfig =
        new PreferenceCache.Builder(new PreferencesWrapper("ListBeautyCategory"), "LAST_MODIFIED")
            .withLanguage()
            .build();

    public ListBeautyCategoryCacheStrategy(@NonNull BeautyProfile cacheConfig) {
        this.cacheConfig = Preconditions2.checkNotNull(cacheConfig);
    }

    @Override
    public ListenableFuture<CategoryListResponse2> getCached() {
        Collection<Category> result = CategoryMetadataDao.getAll(YmkDatabase.getReadableDatabase());
        if (!CollectionUtils.isEmpty(result)) {
            CategoryListResponse2 response = new CategoryListResponse2();
            response.setCategories(result);
            response.setTotalCount(result.size());
            return Futures.immediateFuture(response);
        }

        return Futures.immediateFailedFuture(new CacheMissingException());
    }

    @Override
    public CategoryListResponse2 convert(CategoryListResponse2 response) {
        Collection<Category> dbCategories = response.getCategories();
        // An empty response leaves the existing rows in place, yet the max age below is still
        // recorded.
        if (!dbCategories.isEmpty()) {
            CategoryMetadataDao.deleteAll(YmkDatabase.getWritableDatabase());
        }
        int index = 1;
        for (Category category : dbCategories) {
            CategoryMetadataDao.insert(YmkDatabase.getWritableDatabase(), index++, category);
        }

        lastModifiedConfig.setValue(String.valueOf(cacheConfig.getMaxAge()));
        return response;
    }

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder().setStale(isExpired(cacheConfig)).build();
    }

    public static boolean isExpired(BeautyProfile bp) {
        // Expired when the preference reports it needs a refresh or the stored number is below the
        // current max age, e.g. stored 100 against max age 120.
        return lastModifiedConfig.needsRefresh() || PriceParser.parseLong(lastModifiedConfig.getValue()) < bp.getMaxAge();
    }
}
