package veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.skincare.BrandList;
import app.skincare.BrandResponse;
import app.skincare.ProductList;
import app.skincare.SkinCareApi;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import network.NetworkTaskProvider;
import skincare.Brand;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

/**
 * The skin care brands sold in the user's country and their products, as the skin care camera and
 * the skin diary recommend them: a product suits a skin record when the record's age is in the
 * product's age range and the record's score of a skin type (spot, wrinkle, texture, dark circle)
 * is in the product's range for that type. A camera loads one and registers it under a key, so the
 * diary it opens reuses it instead of loading again.
 */
public final class SkinCareBrandCenter {
    private static final String TAG = "SkinCareBrandCenter";
    private static final Map<String, SkinCareBrandCenter> REGISTRY = new ConcurrentHashMap<>();

    /** Brand id -> brand, in the server's order. */
    private volatile Map<String, Brand> brands = Collections.emptyMap();
    /** Brand id -> its products. */
    private volatile Map<String, List<Product>> products = Collections.emptyMap();

    public static void register(@NonNull String key, @NonNull SkinCareBrandCenter center) {
        REGISTRY.put(key, center);
    }

    @NonNull
    public static Optional<SkinCareBrandCenter> fromKey(@NonNull String key) {
        return Optional.fromNullable(REGISTRY.get(key));
    }

    /** Loads the country's brands and their products; emits the brands once loaded. */
    public Observable<List<Brand>> load() {
        return Factory.create(SkinCareApi.brandCountryTask(), SkinCareApi.brandResponseType())
                .submit(NetworkTaskProvider.getTaskManager(), Schedulers.io())
                .flatMap(this::loadDetails)
                .toObservable();
    }

    public Observable<List<Brand>> loadBrands() {
        return load();
    }

    private Single<List<Brand>> loadDetails(BrandResponse response) {
        final List<BrandResponse.BrandProducts> countryBrands = response.getBrandIds();
        final List<String> brandIds = new ArrayList<>();
        final List<String> productIds = new ArrayList<>();
        for (BrandResponse.BrandProducts brand : countryBrands) {
            brandIds.add(brand.getBrandId());
            for (BrandResponse.ProductEntry product : brand.getProducts()) {
                productIds.add(product.getProductId());
            }
        }
        final Single<BrandList> brandList = Factory.create(SkinCareApi.brandListTask(brandIds), SkinCareApi.brandListType())
                .submit(NetworkTaskProvider.getTaskManager(), Schedulers.io());
        final Single<ProductList> productList = Factory.create(SkinCareApi.productListTask(productIds), SkinCareApi.productListType())
                .submit(NetworkTaskProvider.getTaskManager(), Schedulers.io());
        return Single.zip(brandList, productList, (infos, details) -> {
            build(countryBrands, infos, details);
            return getBrands();
        });
    }

    private void build(List<BrandResponse.BrandProducts> countryBrands, BrandList infos, ProductList details) {
        final Map<String, BrandList.BrandEntry> entries = new LinkedHashMap<>();
        for (BrandList.BrandEntry entry : infos.getBrandIds()) {
            entries.put(entry.getBrandId(), entry);
        }
        final Map<String, Product> productById = new LinkedHashMap<>();
        for (ProductList.ProductWrapper wrapper : details.getProductIds()) {
            try {
                productById.put(wrapper.getProductId(), Product.fromResponse(wrapper));
            } catch (RuntimeException e) {
                Log.errorThrowable(TAG, "bad product " + wrapper.getProductId(), e);
            }
        }
        final Map<String, Brand> newBrands = new LinkedHashMap<>();
        final Map<String, List<Product>> newProducts = new LinkedHashMap<>();
        for (BrandResponse.BrandProducts countryBrand : countryBrands) {
            final BrandList.BrandEntry entry = entries.get(countryBrand.getBrandId());
            if (entry == null) {
                continue;
            }
            try {
                newBrands.put(countryBrand.getBrandId(), Brand.create(entry, countryBrand));
            } catch (RuntimeException e) {
                Log.errorThrowable(TAG, "bad brand " + countryBrand.getBrandId(), e);
                continue;
            }
            final List<Product> list = new ArrayList<>();
            for (BrandResponse.ProductEntry productEntry : countryBrand.getProducts()) {
                final Product product = productById.get(productEntry.getProductId());
                if (product != null) {
                    list.add(product);
                }
            }
            newProducts.put(countryBrand.getBrandId(), Collections.unmodifiableList(list));
        }
        products = newProducts;
        brands = newBrands;
    }

    @NonNull
    private List<Brand> getBrands() {
        return Collections.unmodifiableList(new ArrayList<>(brands.values()));
    }

    /** The brands with at least one product suiting the record, in the server's order. */
    @NonNull
    public List<Brand> getBrandsFor(int skinAge, int spot, int wrinkle, int texture, int darkCircle) {
        final List<Brand> result = new ArrayList<>();
        for (Brand brand : brands.values()) {
            if (!getProductsForAll(brand.getId(), skinAge, spot, wrinkle, texture, darkCircle).isEmpty()) {
                result.add(brand);
            }
        }
        return result;
    }

    /** The brand's products suiting a record of this age and score of the type, marked with the type. */
    @NonNull
    public List<Product> getProductsFor(@NonNull String brandId, @NonNull Product.Type type, int skinAge, int score) {
        final List<Product> result = new ArrayList<>();
        final List<Product> list = products.get(brandId);
        if (list == null) {
            return result;
        }
        for (Product product : list) {
            final Optional<Product.ScoreRange> range = product.getScoreRange(type);
            if (product.isAgeInRange(skinAge) && range.isPresent() && range.get().contains(score)) {
                result.add(new Product(product, type));
            }
        }
        return result;
    }

    public List<Product> queryProducts(@NonNull String brandId, @NonNull Product.Type type, int skinAge, int score) {
        return getProductsFor(brandId, type, skinAge, score);
    }

    /** The brand's products suiting the record for any of the four skin types, in type order. */
    @NonNull
    public List<Product> getProductsForAll(@NonNull String brandId, int skinAge, int spot, int wrinkle, int texture, int darkCircle) {
        final List<Product> result = new ArrayList<>();
        result.addAll(getProductsFor(brandId, Product.Type.SPOT, skinAge, spot));
        result.addAll(getProductsFor(brandId, Product.Type.WRINKLE, skinAge, wrinkle));
        result.addAll(getProductsFor(brandId, Product.Type.TEXTURE, skinAge, texture));
        result.addAll(getProductsFor(brandId, Product.Type.DARK_CIRCLE, skinAge, darkCircle));
        return result;
    }

    public List<Product> queryAllTypeProducts(@NonNull String brandId, int skinAge, int spot, int wrinkle, int texture, int darkCircle) {
        return getProductsForAll(brandId, skinAge, spot, wrinkle, texture, darkCircle);
    }
}
