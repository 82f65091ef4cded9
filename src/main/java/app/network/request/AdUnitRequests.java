/*
 * Builds and parses the ad-unit status call. adUnitsTask wraps buildAdUnitsRequest in a
 * NetworkRequestProvider, and adUnitsParser decodes the reply into AdStatusResponse with the
 * shared GsonBaseResponse.gson.
 */
package app.network.request;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.google.gson.reflect.TypeToken;

import app.response.AdStatusResponse;
import app.response.GsonBaseResponse;

public final class AdUnitRequests {

    /**
     * The lambda keeps a reference to ids, not a copy, so changes made to the iterable before the
     * lambda runs show up in the request.
     */
    public static RequestProvider adUnitsTask(@NonNull Iterable<String> ids) {
        return new NetworkRequestProvider(() -> buildAdUnitsRequest(ids));
    }

    public static ApiRequest buildAdUnitsRequest(Iterable<String> ids) {
        final ApiRequest r = new ApiRequest(YMKNetworkAPI.adUnitsUrl());
        YMKNetworkAPI.addCommonParameters(r);
        // Adds one adUnitIDs parameter per id, in iteration order; for example ["a","b"] adds the
        // name twice, and an empty iterable adds none.
        for (String id : ids) {
            r.addParam("adUnitIDs", id);
        }
        return r;
    }

    public static ResponseConverter<AdStatusResponse> adUnitsParser() {
        return new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<AdStatusResponse>() {});
    }
}
