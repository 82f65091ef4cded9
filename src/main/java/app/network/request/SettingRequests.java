/*
 * Builds the app-settings request for a network task context and parses its response with Gson
 * into a SettingsResponse. settingTask reads the current context once and passes it both to the
 * lambda that builds the request and to NetworkRequestProvider.
 */
package app.network.request;

import app.content.LocaleHelper;
import app.response.GsonBaseResponse;
import app.response.SettingsResponse;

import com.google.gson.reflect.TypeToken;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ApiRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

/**
 * The app's settings for the current context (the app itself or a brand channel).
 */
public final class SettingRequests {
    private SettingRequests() {
    }

    public static ApiRequest buildSettingRequest(NetworkTaskHelper.NetworkTaskContext context) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getAppSettingUrl());
        // This adds parameters from the given context instead of calling addCommonParameters as
        // the other builders do.
        YMKNetworkAPI.addContextParameters(request, context);
        request.addParameter("lang", Value.getLanguage());
        LocaleHelper.addRegionTo(request, "country");
        return request;
    }

    public static RequestProvider settingTask() {
        // The context is fixed here, when settingTask is called. A context change made before the
        // lambda runs does not reach this request.
        NetworkTaskHelper.NetworkTaskContext context = NetworkTaskHelper.currentContext();
        return new NetworkRequestProvider(() -> buildSettingRequest(context), context);
    }

    public static ResponseConverter<SettingsResponse> settingParser() {
        // The anonymous TypeToken subclass keeps the SettingsResponse type available to Gson at
        // runtime.
        return new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<SettingsResponse>() {});
    }
}
