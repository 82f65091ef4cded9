/*
 * Caches skincare product entries one by one as JSON strings in the shared skincareProductCache,
 * keyed by product id. convert stores each wrapper from a network ProductList. getCached rebuilds
 * a ProductList for the requested products only if every one of them is present with the same
 * lastModified; otherwise it fails with CacheMissingException.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CachePolicy;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.PreferenceCacheSource;
import app.response.GsonBaseResponse;
import app.skincare.BrandResponse;
import app.skincare.ProductList;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SkincareProductCacheStrategy
        extends CacheStrategies.AbstractCacheHandler<ProductList, ProductList> {

    public final PreferenceCacheSource skincareProductProvider =
            CacheProviders.JSONCacheProviders.INSTANCE.skincareProductCache;
    /**
     * The products requested by the caller. Each one's id and lastModified are checked against
     * what is stored.
     */
    public final Collection<BrandResponse.ProductEntry> products;

    public SkincareProductCacheStrategy(@NonNull Collection<BrandResponse.ProductEntry> products) {
        this.products = products;
    }

    @Override
    public ListenableFuture<ProductList> getCached() {
        List<ProductList.ProductWrapper> result = new ArrayList<>();
        for (BrandResponse.ProductEntry entry : products) {
            String json = skincareProductProvider.get(entry.getProductId());
            ProductList.ProductWrapper cachedEntry = GsonBaseResponse.gson
                    .fromJson(json, ProductList.ProductWrapper.class);
            // A missing string parses to null with Gson and ends the scan here. So does a stored
            // entry whose lastModified differs from the requested one.
            if (cachedEntry == null || cachedEntry.getLastModified() != entry.getLastModified()) {
                break;
            }
            result.add(cachedEntry);
        }
        // All-or-nothing: for example, 4 hits out of 6 requested still fails the read. An empty
        // products collection gives an empty ProductList.
        return (result.size() == products.size())
                ? Futures.immediateFuture(new ProductList(result))
                : Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
    }

    @Override
    public ProductList convert(ProductList list) {
        // Saves in list order and returns the same list. An entry that fails to save is skipped by
        // saveProduct without stopping the loop.
        for (ProductList.ProductWrapper entry : list.getProductIds()) {
            saveProduct(entry);
        }
        return list;
    }

    @Override
    public CachePolicy getState() {
        // Reported straight from the shared preference source.
        return skincareProductProvider.getCachePolicy();
    }

    public final void saveProduct(ProductList.ProductWrapper entry) {
        try {
            // Any Throwable from serializing or storing is swallowed, and the product is simply
            // left uncached.
            skincareProductProvider.put(entry.getProductId(),
                    GsonBaseResponse.gson.toJson(entry, ProductList.ProductWrapper.class));
        } catch (Throwable th) {
            // ignore
        }
    }
}
