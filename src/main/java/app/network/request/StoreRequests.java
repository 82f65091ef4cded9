/*
 * Builds the store settings request for a brand and store pair and parses the reply into a
 * StoreSettingResponse with GsonBaseResponse.gson. storeTask wraps buildStoreRequest in a
 * NetworkRequestProvider.
 */
package app.network.request;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.google.gson.reflect.TypeToken;

import app.response.GsonBaseResponse;
import app.response.StoreSettingResponse;

public final class StoreRequests {
    public static RequestProvider storeTask(@NonNull final String brandId, @NonNull final String storeId) {
        return new NetworkRequestProvider(() -> buildStoreRequest(brandId, storeId));
    }

    public static ApiRequest buildStoreRequest(final String brandId, final String storeId) {
        final ApiRequest request = new ApiRequest(YMKNetworkAPI.getStoreUrl());

        // This call sends the basic parameters plus both ids. No language or region is added.
        YMKNetworkAPI.addBasicParameters(request);

        // Parameters
        request.addParameter("brandId", brandId);
        request.addParameter("storeId", storeId);

        return request;
    }

    public static ResponseConverter<StoreSettingResponse> storeParser() {
        return new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<StoreSettingResponse>(){});
    }
}
