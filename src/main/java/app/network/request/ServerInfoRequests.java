/*
 * Builds the server info request and parses the reply with GsonBaseResponse.gson into a
 * VendorListResponse. serverInfoTask takes no input and wraps buildServerInfoRequest in a
 * NetworkRequestProvider.
 */
package app.network.request;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.google.gson.reflect.TypeToken;

import app.content.LocaleHelper;

import app.response.GsonBaseResponse;
import app.response.VendorListResponse;

public final class ServerInfoRequests {
    public static RequestProvider serverInfoTask() {
        return new NetworkRequestProvider(() -> buildServerInfoRequest());
    }

    public static ApiRequest buildServerInfoRequest(){
        final ApiRequest request = new ApiRequest(YMKNetworkAPI.getServerInfoUrl());

        // Only client parameters and the region are sent. This call includes no language or
        // content version.
        YMKNetworkAPI.addClientParameters(request);

        // Parameters
        LocaleHelper.addRegionTo(request, "country");

        return request;
    }

    public static ResponseConverter<VendorListResponse> serverInfoParser() {
        return new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<VendorListResponse>(){});
    }
}
