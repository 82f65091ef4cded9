/*
 * Builds the request for the effect category tree and parses the reply with GsonBaseResponse.gson
 * into an EffectTreeResponse. categoryTask takes no input and wraps buildCategoryRequest in a
 * NetworkRequestProvider.
 */
package app.network.request;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.google.gson.reflect.TypeToken;

import app.content.LocaleHelper;

import app.response.EffectTreeResponse;
import app.response.GsonBaseResponse;

public final class CategoryRequests {
    public static RequestProvider categoryTask() {
        return new NetworkRequestProvider(() -> buildCategoryRequest());
    }

    public static ApiRequest buildCategoryRequest() {
        final ApiRequest request = new ApiRequest(YMKNetworkAPI.getCategoryUrl());

        YMKNetworkAPI.addCommonParameters(request);

        // Parameters
        request.addParameter("lang", Value.getLanguage());
        // String.valueOf(9.0f) gives the text 9.0, which is sent as contentVer.
        request.addParameter("contentVer", String.valueOf(9.0f));
        // The category id here is the fixed text -1, not a value supplied by the caller.
        request.addParameter("categoryId", "-1");
        LocaleHelper.addRegionTo(request, "country");

        return request;
    }

    public static ResponseConverter<EffectTreeResponse> categoryParser() {
        return new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<EffectTreeResponse>(){});
    }
}
