package app.network.request;

import app.content.LocaleHelper;
import app.download.cache.ListJoiner;
import app.response.GsonBaseResponse;
import app.response.DalveTroListResponse;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ProviderNetworkTask;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.google.common.collect.Lists;
import com.pf.common.utility.ApiRequest;

import networking.RequestProvider;
import networking.ResponseConverter;

import reflect.TypeCapture;

public final class DalveTroRequest {
    public static ApiRequest buildDalveTroRequest() {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getDalveTroUrl());
        // Uses the basic parameter set, not the common one most other requests here add.
        YMKNetworkAPI.addBasicParameters(request);
        request.addParameter("contentver", 2f);
        // Type is sent in joined-list form with the single entry DalveTro.
        request.addParameter("type", ListJoiner.join(Lists.newArrayList("DalveTro")));
        // The region is sent under the parameter name "country".
        LocaleHelper.addRegionTo(request, "country");
        return request;
    }

    public static RequestProvider createDalveTroTask() {
        return new ProviderNetworkTask(DalveTroRequest::buildDalveTroRequest);
    }

    public static ResponseConverter<DalveTroListResponse> dalveTroResponseParser() {
        return new ResponseConverter.Typed<>(GsonBaseResponse.gson, new TypeCapture<DalveTroListResponse>() {});
    }
}
