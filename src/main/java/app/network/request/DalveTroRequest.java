/*
 * Builds the DalveTro list request with content version 2 and the country region, and parses the
 * reply with Gson into a DalveTroListResponse. The provider references the builder method, so the
 * request is built when the supplier runs.
 */
package app.network.request;

import app.content.LocaleHelper;
import app.download.cache.ListJoiner;
import app.response.GsonBaseResponse;
import app.response.DalveTroListResponse;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.google.common.collect.Lists;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.google.gson.reflect.TypeToken;

public final class DalveTroRequest {
    public static ApiRequest buildDalveTroRequest() {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getDalveTroUrl());
        YMKNetworkAPI.addBasicParameters(request);
        // contentver is sent as the float 2f. The ad unit request instead sends contentVer as the
        // double 9d.
        request.addParameter("contentver", 2f);
        // Type is sent in joined-list form with the single entry DalveTro.
        request.addParameter("type", ListJoiner.join(Lists.newArrayList("DalveTro")));
        // The country region is added on every build.
        LocaleHelper.addRegionTo(request, "country");
        return request;
    }

    public static RequestProvider createDalveTroTask() {
        return new NetworkRequestProvider(DalveTroRequest::buildDalveTroRequest);
    }

    public static ResponseConverter<DalveTroListResponse> dalveTroResponseParser() {
        // Parsing uses the shared GsonBaseResponse.gson together with a TypeToken that keeps the
        // target type at runtime.
        return new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<DalveTroListResponse>() {});
    }
}
