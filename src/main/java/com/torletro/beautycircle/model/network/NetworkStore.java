package com.torletro.beautycircle.model.network;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.renvivel.model.Model;
import com.renvivel.model.network.store.AddProductResponse;
import com.renvivel.model.network.store.CheckoutResponse;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.renvivel.model.network.store.QueryProductBySkuResponse;
import com.renvivel.model.network.store.QueryShoppingCartResponse;
import com.torletro.beautycircle.utility.AccountManager;

import java.util.Collections;
import java.util.List;

/**
 * The beauty-circle store's requests: the products of SKU items and of looks, adding a product to
 * the shopping cart and reading the cart. Each waits for the init answer and takes its endpoint
 * from the answer's store group; a missing endpoint fails with notInitialized.
 */
public enum NetworkStore {
    INSTANCE;

    /** The products of a query, in the order asked. */
    public static class ProductList<T> extends Model {
        public List<T> results;
    }

    public static class SkuProducts extends ProductList<QueryProductBySkuResponse> {
    }

    public static class LookProducts extends ProductList<QueryProductByLookResponse> {
    }

    private interface EndpointOf {
        @Nullable
        String of(Key.Init.Response.Store store);
    }

    private interface Params {
        void addTo(ApiRequest request);
    }

    /** The products of these SKU items. */
    public ListenableFuture<List<QueryProductBySkuResponse>> queryProductBySku(List<String> skuItemGuids) {
        return results(call(store -> store.queryProduct, request -> request.addParam("skuItemGuids", TextUtils.join(",", skuItemGuids)),
                SkuProducts.class));
    }

    /** The products with these ids (a live show's product list), in the order asked. */
    public ListenableFuture<List<QueryProductByLookResponse>> queryProductsByIds(List<String> productIds) {
        return results(call(store -> store.queryProduct, request -> request.addParam("productIds", TextUtils.join(",", productIds)),
                LookProducts.class));
    }

    /** The products of these looks; skipDetail leaves out the products' detail attributes. */
    public ListenableFuture<List<QueryProductByLookResponse>> queryProductByLook(List<String> lookGuids, boolean skipDetail) {
        return results(call(store -> store.queryProductByLook, request -> {
            request.addParam("lookGuids", TextUtils.join(",", lookGuids));
            request.addParam("skipDetail", skipDetail);
        }, LookProducts.class));
    }

    /** The products of these looks with the products of the SKUs each look wears. */
    public ListenableFuture<List<QueryProductByLookResponse>> queryLookProducts(List<String> lookGuids) {
        return results(call(store -> store.queryProductByLooks, request -> request.addParam("lookGuids", TextUtils.join(",", lookGuids)),
                LookProducts.class));
    }

    /** Adds the product to the cart (a new cart when cartId is null) of the signed-in user. */
    public ListenableFuture<AddProductResponse> addProduct(String productId, @Nullable Long cartId) {
        return future(call(store -> store.addProduct, request -> {
            request.addParam("productId", productId);
            if (cartId != null) {
                request.addParam("cartId", cartId);
            }
            request.addParam("token", AccountManager.getAccountToken());
        }, AddProductResponse.class));
    }

    /** The cart of the signed-in user (its account token). */
    public ListenableFuture<QueryShoppingCartResponse> queryShoppingCart(@Nullable Long cartId, @Nullable String accessToken) {
        return future(call(store -> store.queryShoppingCart, request -> {
            if (cartId != null) {
                request.addParam("cartId", cartId);
            }
            request.addParam("token", accessToken);
        }, QueryShoppingCartResponse.class));
    }

    /** The cart a web shop session (its cookies) holds. */
    public ListenableFuture<QueryShoppingCartResponse> queryCart(@Nullable Long cartId, @Nullable String cookies) {
        return future(call(store -> store.queryShoppingCart, request -> {
            if (cartId != null) {
                request.addParam("cartId", cartId);
            }
            request.addParam("cookie", cookies);
        }, QueryShoppingCartResponse.class));
    }

    /** Checks the cart out (cartId, else the signed-in user's cart); productId narrows it to one product. */
    public ListenableFuture<CheckoutResponse> checkout(@Nullable Long cartId, @Nullable String productId, @Nullable String locale,
                                                       @Nullable String source, @Nullable String sourceId) {
        return future(call(store -> store.checkout, request -> {
            if (cartId != null) {
                request.addParam("cartId", cartId);
            }
            if (productId != null) {
                request.addParam("productId", productId);
            }
            request.addParam("token", AccountManager.getAccountToken());
            request.addParam("locale", locale);
            request.addParam("source", source);
            request.addParam("sourceId", sourceId);
        }, CheckoutResponse.class));
    }

    private static <T> PromisedTask<?, ?, T> call(final EndpointOf endpoint, final Params params, final Class<T> resultClass) {
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags featureFlags) {
                        final String url = FeatureFlags.response != null && FeatureFlags.response.store != null
                                ? endpoint.of(FeatureFlags.response.store) : null;
                        if (url == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }
                        final ApiRequest request = new ApiRequest(url);
                        params.addTo(request);
                        return request;
                    }
                })
                .setNext(NetTask.postNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, T>() {
                    @Override
                    public T doWork(String body) throws TaskError {
                        final T result = Model.parseFromJSON(resultClass, body);
                        if (result == null) {
                            throw new PromisedTask.TaskError().withCode(NetTask.ErrorCode.emptyResponse.getCode());
                        }
                        return result;
                    }
                });
    }

    private static <T> ListenableFuture<T> future(PromisedTask<?, ?, T> task) {
        final SettableFuture<T> future = SettableFuture.create();
        task.toSingle().subscribe(future::set, future::setException);
        return future;
    }

    private static <T> ListenableFuture<List<T>> results(PromisedTask<?, ?, ? extends ProductList<T>> task) {
        final SettableFuture<List<T>> future = SettableFuture.create();
        task.toSingle().subscribe(list -> future.set(list.results != null ? list.results : Collections.emptyList()), future::setException);
        return future;
    }
}
