/*
 * Builds the request that asks the server to switch from the current brand to another, and parses
 * the reply into a StatusResponse with the shared GsonHelper.gson. brandSwitchTask wraps
 * buildBrandSwitchRequest in a NetworkRequestProvider, so nothing is built until the provider
 * calls the lambda.
 */
package app.network.request;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.google.gson.reflect.TypeToken;

import json.GsonHelper;

import app.content.LocaleHelper;

import app.response.StatusResponse;

public final class BrandSwitchRequests {
    public static RequestProvider brandSwitchTask(@NonNull final String currentBrandId, @NonNull final String switchBrandId) {
        return new NetworkRequestProvider(() -> buildBrandSwitchRequest(currentBrandId, switchBrandId));
    }

    public static ApiRequest buildBrandSwitchRequest(final String currentBrandId, final String switchBrandId) {
        final ApiRequest request = new ApiRequest(YMKNetworkAPI.getBrandSwitchUrl());

        // Common parameters come first. Language, both brand ids and the region follow.
        YMKNetworkAPI.addCommonParameters(request);

        // Parameters
        request.addParameter("lang", Value.getLanguage());
        request.addParameter("brandId", currentBrandId);
        request.addParameter("switchBrandId", switchBrandId);
        // LocaleHelper supplies the region value; this call only chooses country as the parameter
        // name.
        LocaleHelper.addRegionTo(request, "country");

        return request;
    }

    public static ResponseConverter<StatusResponse> brandSwitchParser() {
        return new ResponseConverter.GsonResponseConverter<>(GsonHelper.gson, new TypeToken<StatusResponse>(){});
    }
}
