/*
 * Builds a request for category details by id list in the current language and parses the reply
 * into a CategoryResponse. createCategoryTask defers building to the provider's supplier, and
 * categoryResponseParser supplies the converter.
 */
package app.network.request;

import app.download.cache.ListJoiner;
import app.response.CategoryResponse;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import java.util.Collection;

import app.net.SneakyThrow;

public final class CategoryRequest {
    public static ApiRequest buildCategoryRequest(Collection<Long> categoryIdList) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getCategoriesUrl());
        YMKNetworkAPI.addCommonParameters(request);
        // The language is read each time the request is built. A language change between builds is
        // reflected in the next request.
        String language = Value.getLanguage();
        // The Long ids are joined by ListJoiner into a single categoryIds value.
        request.addParameter("categoryIds", ListJoiner.join(categoryIdList));
        request.addParameter("lang", language);
        return request;
    }

    public static RequestProvider createCategoryTask(@NonNull Collection<Long> categoryIds) {
        // categoryIds is captured by reference and read only when the supplier runs.
        return new NetworkRequestProvider(() -> CategoryRequest.buildCategoryRequest(categoryIds));
    }

    public static ResponseConverter<CategoryResponse> categoryResponseParser() {
        return new ResponseConverter<CategoryResponse>() {
            @Override
            public CategoryResponse convert(String response) {
                try {
                    return new CategoryResponse(response);
                } catch (Throwable e) {
                    throw SneakyThrow.propagate(e);
                }
            }
        };
    }
}
