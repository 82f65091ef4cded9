/*
 * Builds the content version request and parses its reply with GsonBaseResponse.gson into
 * ItemListResponse2. contentVersionTask creates one NetworkTaskContext and hands that same object
 * both to the NetworkRequestProvider and to the builder lambda. As a result, the parameters the
 * builder takes from the context come from the context the provider also holds.
 */
package app.network.request;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.google.gson.reflect.TypeToken;

import app.response.GsonBaseResponse;
import app.response.ItemListResponse2;

import app.content.LocaleHelper;

public final class ContentVersionRequests {
    public static RequestProvider contentVersionTask() {
        final NetworkTaskHelper.NetworkTaskContext networkTaskContext = NetworkTaskHelper.newContext();

        return new NetworkRequestProvider(() -> buildContentVersionRequest(networkTaskContext), networkTaskContext);
    }

    public static ApiRequest buildContentVersionRequest(final NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        final ApiRequest request = new ApiRequest(YMKNetworkAPI.getContentVersionUrl());

        // Takes its base parameters from the shared task context instead of the common parameter
        // set.
        YMKNetworkAPI.addContextParameters(request, networkTaskContext);

        // Parameters
        request.addParameter("lang", Value.getLanguage());
        // Sends whatever Value.ContentVersion.value holds when the builder runs.
        request.addParameter("contentver", Value.ContentVersion.value);
        LocaleHelper.addRegionTo(request, "country");

        return request;
    }

    public static ResponseConverter<ItemListResponse2> contentVersionParser() {
        return new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<ItemListResponse2>(){});
    }
}
