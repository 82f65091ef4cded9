/*
 * Sends a brand id with a payload string and reads back a UuidResponse. brandPayloadTask captures
 * both strings in a lambda for NetworkRequestProvider. buildBrandPayloadRequest adds them after
 * the base parameters, and brandPayloadParser decodes the reply with GsonBaseResponse.gson.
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
import app.response.UuidResponse;

public final class BrandPayloadRequests {
    public static ApiRequest buildBrandPayloadRequest(String brandId, String payload) {
        final ApiRequest r = new ApiRequest(YMKNetworkAPI.brandPayloadUrl());
        YMKNetworkAPI.addBaseParameters(r);
        // Both values are added unchanged. The @NonNull hints appear only on brandPayloadTask, so
        // direct callers of this builder get no such annotation check.
        r.addParam("brandId", brandId);
        r.addParam("payload", payload);
        return r;
    }

    public static RequestProvider brandPayloadTask(@NonNull String brandId, @NonNull String payload) {
        return new NetworkRequestProvider(() -> buildBrandPayloadRequest(brandId, payload));
    }

    public static ResponseConverter<UuidResponse> brandPayloadParser() {
        return new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<UuidResponse>() {
        });
    }
}
