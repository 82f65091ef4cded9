/*
 * Builds the detail request for one item id and parses the reply with GsonHelper.gson into a
 * BrandListResponse. itemDetailTask wraps buildItemDetailRequest in a NetworkRequestProvider. The
 * builder adds common parameters, the language, the id and the region.
 */
package app.network.request;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import app.response.BrandListResponse;

import com.google.gson.reflect.TypeToken;

import json.GsonHelper;

import app.content.LocaleHelper;

public final class ItemDetailRequests {
    public static RequestProvider itemDetailTask(@NonNull final String itemId) {
        return new NetworkRequestProvider(() -> buildItemDetailRequest(itemId));
    }

    public static ApiRequest buildItemDetailRequest(final String id){
        final ApiRequest request = new ApiRequest(YMKNetworkAPI.getItemDetailUrl());

        YMKNetworkAPI.addCommonParameters(request);

        // Parameters
        request.addParameter("lang", Value.getLanguage());
        // The id is sent as given. The @NonNull requirement is declared only on itemDetailTask,
        // not on this builder.
        request.addParameter("id", id);
        LocaleHelper.addRegionTo(request, "country");

        return request;
    }

    public static ResponseConverter<BrandListResponse> itemDetailParser() {
        return new ResponseConverter.GsonResponseConverter<>(GsonHelper.gson, new TypeToken<BrandListResponse>(){});
    }
}
