/*
 * Caches metadata for a requested set of makeup categories in MakeupCategoryStore, with
 * cachedMetadata as an in-memory copy shared between calls. getCached fills the map from the
 * database and succeeds only when every requested category is found. getState asks for network
 * when any requested category is missing from the map or its maxId differs from the requested
 * detail. Because getState reads only the map, it reports stale until getCached has filled it.
 * convert writes a fresh response back, marks categories whose maxId changed, and records the
 * current language. A language change wipes both the store and the map.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CachePolicy;
import app.ids.YmkDatabase;
import app.response.CategoryResponse;
import app.util.CollectionUtils;
import checks.Preconditions2;
import app.makeup.MakeupCategory;
import app.makeup.MakeupCategoryStore;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.collect.Collections2;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MKCategoryMetadataCacheStrategy extends CacheStrategies.AbstractCacheHandler<List<MakeupCategory>, CategoryResponse> {

    /**
     * Keyed by category id. Only getCached adds entries, and it clears them on a language change.
     * convert reads the map but never adds to it.
     */
    public final Map<Long, MakeupCategory> cachedMetadata = new HashMap<>();
    public final List<Long> categoryIds;
    public final List<MakeupItemTreeManager.CategoryDetail> categories;

    public MKCategoryMetadataCacheStrategy(List<MakeupItemTreeManager.CategoryDetail> categoryDetails) {
        categories = categoryDetails;
        // Collections2.transform returns a lazy view. Copying it into an ArrayList applies
        // toCategoryId to every detail once, here in the constructor.
        categoryIds = new ArrayList<>(
                Collections2.transform(categories, MKCategoryMetadataCacheStrategy::toCategoryId)
        );
    }

    @Override
    public ListenableFuture<List<MakeupCategory>> getCached() {
        // On a language mismatch the store and the map are wiped and the read fails, so the caller
        // has to go to network. convert then stores the new language.
        if (!PreferenceHelper.getStringPreference("MAKEUP_CATEGORY_LANGUAGE", "").equals(Value.getLanguage())) {
            MakeupCategoryStore.clear(YmkDatabase.getWritableDatabase());
            cachedMetadata.clear();
            return Futures.immediateFailedFuture(new RuntimeException("language changed"));
        }
        // Found rows overwrite map entries. An entry already in the map stays there even if the
        // database no longer returns that row.
        for (int i = 0, size = categories.size(); i < size; i++) {
            MakeupItemTreeManager.CategoryDetail detail = categories.get(i);
            MakeupCategory category = MakeupCategoryStore.get(
                    YmkDatabase.getReadableDatabase(), detail.categoryId);
            if (category != null) {
                cachedMetadata.put(detail.categoryId, category);
            }
        }
        // Compares the map size with the number of requested details. Duplicate ids collapse into
        // one map key, so for example three details with two distinct ids give a map of size 2 and
        // the read fails as a miss.
        if (cachedMetadata.size() == categories.size()) {
            List<MakeupCategory> categoryList = collectCachedCategories();

            Log.debug(getClass().getName(), " getFromCache:" + categoryList);
            return Futures.immediateFuture(categoryList);
        }
        // A partial hit still fails the whole read. Categories found so far stay in the map for
        // getState to use.
        return Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
    }

    /**
     * Returns the cached categories in categoryIds order, skipping any id that is missing from the
     * map.
     */
    public final List<MakeupCategory> collectCachedCategories() {
        List<MakeupCategory> categories = new ArrayList<>();

        for (Long id : categoryIds) {
            if (cachedMetadata.containsKey(id)) {
                categories.add(cachedMetadata.get(id));
            }
        }
        return categories;
    }

    /**
     * Returns true at the first requested category that is absent from the map or fails
     * isCategoryUnchanged. An empty request list gives false.
     */
    public final boolean hasStaleCategories() {

        for (MakeupItemTreeManager.CategoryDetail category : categories) {
            if (!cachedMetadata.containsKey(category.categoryId)
                    || !isCategoryUnchanged(cachedMetadata.get(category.categoryId), category)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<MakeupCategory> convert(CategoryResponse response) {
        // A null response, or one with no categories, raises NullPointerException. Nothing is
        // written and the language is not updated.
        if (response == null || CollectionUtils.isEmpty(response.getCategories())) {
            throw new NullPointerException("getCategoryResponse is null");
        }

        List<MakeupCategory> categories = response.getCategories();
        if (CollectionUtils.isEmpty(categories)) {
            throw new RuntimeException("category metadata response is empty");
        }

        for (int i = 0; i < categories.size(); i++) {
            MakeupCategory category = categories.get(i);

            if (category != null) {
                // If an entry exists, changed is set when maxId differs (cached 40 against new 42
                // gives true, equal values give false) and the row is updated. Otherwise a new row
                // is inserted.
                MakeupCategory oldCategoryInfo = cachedMetadata.get(category.getCategoryId());

                if (oldCategoryInfo != null) {
                    category.setChanged((oldCategoryInfo.getMaxId() != category.getMaxId()));
                    MakeupCategoryStore.update(YmkDatabase.getWritableDatabase(), category);
                } else {
                    MakeupCategoryStore.insert(YmkDatabase.getWritableDatabase(), category.getCategoryId(), category);
                }
            }
        }
        // Written only after every row was stored. An exception above leaves the previous language
        // value in place.
        PreferenceHelper.putStringPreference("MAKEUP_CATEGORY_LANGUAGE", Value.getLanguage());
        return categories;
    }

    /**
     * Used by the constructor. The detail passes through Preconditions2.checkNotNull before its id
     * is read.
     */
    public static Long toCategoryId(MakeupItemTreeManager.CategoryDetail cat) {
        return Preconditions2.checkNotNull(cat).categoryId;
    }

    /**
     * A null cached category counts as changed. Otherwise the category is unchanged only when both
     * maxId values are equal.
     */
    public static boolean isCategoryUnchanged(MakeupCategory category, MakeupItemTreeManager.CategoryDetail remote) {
        return category != null && category.getMaxId() == remote.maxId;
    }

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder()
                .setAlwaysNetwork(hasStaleCategories())
                .build();
    }

    @NonNull
    @Override
    public String toString() {
        return "[GetMKCategoryMetadataHandler, key:" + categoryIds + "]";
    }
}
