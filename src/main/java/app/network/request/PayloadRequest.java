/*
 * Sends a JSON payload with an environment name and a makeup version, and parses the reply into an
 * ApiResponse. The parse method is public and is also exposed as a converter through a method
 * reference.
 */
package app.network.request;

import androidx.annotation.NonNull;

import app.response.ApiResponse;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import app.net.SneakyThrow;

public final class PayloadRequest {
    public static ApiRequest buildPayloadRequest(String payloadJson,
                                                  String env,
                                                  float makeupver) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getPayloadUrl());
        // Common parameters are added before the payload fields.
        YMKNetworkAPI.addCommonParameters(request);

        request.addParameter("payload", payloadJson);
        request.addParameter("env", env);
        // The float is turned into text with String.valueOf. For example, 2f becomes "2.0" and
        // 1.5f becomes "1.5".
        request.addParameter("makeupver", String.valueOf(makeupver));

        return request;
    }

    /**
     * A failure in ApiResponse is rethrown through SneakyThrow.propagate rather than returning
     * null.
     */
    public static ApiResponse parsePayloadResponse(String response) {
        try {
            return new ApiResponse(response);
        } catch (Throwable e) {
            throw SneakyThrow.propagate(e);
        }
    }

    public static RequestProvider createPayloadTask(@NonNull String payloadJson,
                                                      @NonNull String env,
                                                      float makeupver) {
        // makeupver is a primitive and is captured by value. The two strings are captured by
        // reference.
        return new NetworkRequestProvider(() -> buildPayloadRequest(payloadJson, env, makeupver));
    }

    public static ResponseConverter<ApiResponse> payloadResponseParser() {
        return PayloadRequest::parsePayloadResponse;
    }
}
