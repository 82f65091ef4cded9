/*
 * Builds the skincare network calls: four static methods create ApiRequest objects for the brand
 * list, brand-by-country, product list and product-by-country endpoints. Each request gets the
 * common parameters plus either the joined IDs or the region under the country key. The task
 * methods wrap those builders in NetworkRequestProvider lambdas, and the type methods create Gson
 * converters for BrandList, BrandResponse, ProductList and SkinCareListInfo using the shared
 * GsonBaseResponse.gson instance.
 */
package app.skincare;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import java.util.Collection;

import app.content.LocaleHelper;

import app.download.cache.ListJoiner;

import app.response.GsonBaseResponse;

import com.google.gson.reflect.TypeToken;

public final class SkinCareApi {
    public static ApiRequest brandListRequest(Collection<String> brandIds) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getBrandListUrl());
        YMKNetworkAPI.addCommonParams(request);
        // All IDs go into one brandIds parameter as a single string produced by ListJoiner.
        request.addParam("brandIds", ListJoiner.join(brandIds));
        return request;
    }

    public static ApiRequest brandCountryRequest() {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getBrandCountryUrl());
        YMKNetworkAPI.addCommonParams(request);
        // Region, as LocaleHelper gives it, is added under the parameter name country.
        LocaleHelper.addRegionTo(request, "country");
        return request;
    }

    public static ApiRequest productListRequest(Collection<String> productIds) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getProductListUrl());
        YMKNetworkAPI.addCommonParams(request);
        request.addParam("productIds", ListJoiner.join(productIds));
        return request;
    }

    public static ApiRequest productCountryRequest() {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getProductCountryUrl());
        YMKNetworkAPI.addCommonParams(request);
        LocaleHelper.addRegionTo(request, "country");
        return request;
    }

    public static RequestProvider brandListTask(@NonNull Collection<String> brandIds) {
        // The lambda captures the collection itself, so the request reads brandIds only when the
        // lambda runs and reflects any change made to it after the task was created.
        return new NetworkRequestProvider(() -> brandListRequest(brandIds));
    }

    public static ResponseConverter<BrandList> brandListType() {
        // The empty anonymous subclass makes TypeToken keep the generic target type; each call
        // builds a new converter.
        return new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<BrandList>() {
        });
    }

    public static RequestProvider brandCountryTask() {
        return new NetworkRequestProvider(SkinCareApi::brandCountryRequest);
    }

    public static ResponseConverter<BrandResponse> brandResponseType() {
        return new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<BrandResponse>() {
        });
    }

    public static RequestProvider productListTask(@NonNull Collection<String> productIds) {
        return new NetworkRequestProvider(() -> productListRequest(productIds));
    }

    public static ResponseConverter<ProductList> productListType() {
        return new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<ProductList>() {
        });
    }

    public static RequestProvider productCountryTask() {
        return new NetworkRequestProvider(SkinCareApi::productCountryRequest);
    }

    public static ResponseConverter<SkinCareListInfo> skinCareListType() {
        return new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<SkinCareListInfo>() {
        });
    }
}
