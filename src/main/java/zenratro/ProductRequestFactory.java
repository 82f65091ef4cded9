/*
 * Makes request-task builders for two product lookups, one by product type and one by a collection
 * of product GUIDs. Each builder pairs a lazy parameter provider with a Gson converter for its
 * reply type. The parameters are assembled inside the provider lambda, so the URL is built when
 * the task asks for it, not when the builder is made. Both parameter builders add the common
 * parameters and the country region, then their lookup key, and add a store id only when one is
 * given.
 */
package zenratro;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.network.RequestTask;
import com.pf.common.utility.ApiRequest;

import java.util.Collection;

import app.content.LocaleHelper;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import app.network.request.ParamJoiner;

import com.google.gson.reflect.TypeToken;

import app.response.GsonBaseResponse;

import checks.Preconditions2;

public final class ProductRequestFactory {

    @NonNull
    public static RequestTask.Builder<ProductSummaryResponse> productTaskByType(@NonNull final String productType,
                                                                                @NonNull final String storeId) {
        // Only productType is checked. An empty storeId passes and is simply left out of the
        // request.
        Preconditions2.checkNotNull(productType, "productType must not be null");
        final RequestProvider requestProvider =
                () -> buildProductTypeParams(productType, storeId);

        final ResponseConverter<ProductSummaryResponse> responseConverter =
                new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<ProductSummaryResponse>() {});

        return new RequestTask.Builder<>(requestProvider, responseConverter);
    }

    @NonNull
    public static RequestTask.Builder<ProductListResponse> productTaskByGuids(@NonNull final Collection<String> productGuids,
                                                                              @NonNull final String storeId) {
        Preconditions2.checkNotNull(productGuids, "productGuids must not be null");
        final RequestProvider requestProvider =
                () -> buildProductGuidsParams(productGuids, storeId);

        final ResponseConverter<ProductListResponse> responseConverter =
                new ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, new TypeToken<ProductListResponse<ProductListResponse.ProductEntry>>() {});

        return new RequestTask.Builder<>(requestProvider, responseConverter);
    }

    public static ApiRequest buildProductTypeParams(final String productType, final String storeId) {
        final ApiRequest params = new ApiRequest(YMKNetworkAPI.getProductsByTypeUrl());
        YMKNetworkAPI.addCommonParams(params);
        LocaleHelper.addRegionTo(params, "country");
        params.add("producttype", productType);
        // TextUtils.isEmpty treats both null and "" as absent, so neither sends a storeid key.
        if (!TextUtils.isEmpty(storeId)) {
            params.add("storeid", storeId);
        }
        return params;
    }

    public static ApiRequest buildProductGuidsParams(
            final Collection productGuids,
            final String storeId) {
        final ApiRequest params = new ApiRequest(YMKNetworkAPI.getProductsByGuidsUrl());
        YMKNetworkAPI.addCommonParams(params);
        LocaleHelper.addRegionTo(params, "country");
        // All GUIDs are joined into one parameter value by ParamJoiner.
        params.add("productguids", ParamJoiner.joinGuids(productGuids));
        if (!TextUtils.isEmpty(storeId)) {
            params.add("storeid", storeId);
        }
        return params;
    }
}
