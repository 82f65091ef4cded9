/*
 * Caches skincare brand entries one by one as JSON strings in the shared skincareBrandCache, keyed
 * by brand id. convert saves each entry of a network BrandList. getCached rebuilds a BrandList for
 * the requested brands only when every one of them is stored with a matching lastModified;
 * otherwise it fails with CacheMissingException so the caller fetches again.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CachePolicy;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.PreferenceCacheSource;
import app.response.GsonBaseResponse;
import app.skincare.BrandList;
import app.skincare.BrandResponse;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SkincareBrandCacheStrategy
        extends CacheStrategies.AbstractCacheHandler<BrandList, BrandList> {

    public final PreferenceCacheSource skincareBrandProvider =
            CacheProviders.JSONCacheProviders.INSTANCE.skincareBrandCache;
    /**
     * The brands requested by the caller. Their ids and lastModified values decide whether the
     * cache can answer.
     */
    public final Collection<BrandResponse.BrandProducts> brands;

    public SkincareBrandCacheStrategy(@NonNull Collection<BrandResponse.BrandProducts> brands) {
        this.brands = brands;
    }

    @Override
    public ListenableFuture<BrandList> getCached() {
        List<BrandList.BrandEntry> result = new ArrayList<>();
        for (BrandResponse.BrandProducts entry : brands) {
            String json = skincareBrandProvider.get(entry.getBrandId());
            BrandList.BrandEntry cachedEntry = GsonBaseResponse.gson
                    .fromJson(json, BrandList.BrandEntry.class);
            // Gson parses a null string to null, so a missing brand stops the loop here. A
            // lastModified mismatch with the requested entry also stops it.
            if (cachedEntry == null || cachedEntry.getLastModified() != entry.getLastModified()) {
                break;
            }
            result.add(cachedEntry);
        }
        // Any early break leaves result shorter than brands (for example 3 of 5), and the whole
        // read then fails. An empty brands collection gives an empty BrandList.
        return (result.size() == brands.size())
                ? Futures.immediateFuture(new BrandList(result))
                : Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
    }

    @Override
    public BrandList convert(BrandList list) {
        // Entries are written in list order, and the list is returned unchanged. A failure on one
        // entry does not stop the others.
        for (BrandList.BrandEntry entry : list.getBrandIds()) {
            saveBrand(entry);
        }
        return list;
    }

    @Override
    public CachePolicy getState() {
        // The policy comes straight from the shared preference source.
        return skincareBrandProvider.getCachePolicy();
    }

    public final void saveBrand(BrandList.BrandEntry entry) {
        try {
            // Any Throwable from serializing or storing is swallowed, so that entry is simply not
            // cached.
            skincareBrandProvider.put(entry.getBrandId(),
                    GsonBaseResponse.gson.toJson(entry, BrandList.BrandEntry.class));
        } catch (Throwable th) {
            // ignore
        }
    }
}
