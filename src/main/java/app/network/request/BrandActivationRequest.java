/*
 * Builds a brand activation request from a brand id, a device id and an advertising id, plus the
 * device maker and model, and parses the reply into a BrandActivationResponse. The parsing lives
 * in a static method that the converter exposes through a method reference. This lets callers
 * parse a string directly or through the converter.
 */
package app.network.request;

import android.os.Build;

import androidx.annotation.NonNull;

import app.util.Base64Encoder;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandActivationResponse;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import app.net.SneakyThrow;

public final class BrandActivationRequest {
    public static ApiRequest buildActivationRequest(String brandId,
                                           String deviceId,
                                           String advertisingId) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getBrandActivationUrl());
        YMKNetworkAPI.addCommonParameters(request);
        request.addParameter("brandId", brandId);
        request.addParameter("deviceId", deviceId);
        // Only the advertising id goes through Base64Encoder. brandId and deviceId are sent as
        // given.
        request.addParameter("advertisingid", Base64Encoder.encode(advertisingId));
        // Build.MANUFACTURER and Build.MODEL come from the Android device constants and are read
        // each time the request is built.
        request.addParameter("vendorName", Build.MANUFACTURER);
        request.addParameter("modelName", Build.MODEL);
        // The decrypt flag is always sent as true.
        request.addParameter("decrypt", Boolean.TRUE);
        return request;
    }

    /**
     * Any construction failure is rethrown through SneakyThrow.propagate, so callers get an
     * exception rather than null.
     */
    public static BrandActivationResponse parseActivationResponse(String response) {
        try {
            return new BrandActivationResponse(response);
        } catch (Throwable e) {
            throw SneakyThrow.propagate(e);
        }
    }

    public static RequestProvider createActivationTask(@NonNull String brandId,
                                                          @NonNull String deviceId,
                                                          @NonNull String advertisingId) {
        return new NetworkRequestProvider(() -> buildActivationRequest(brandId, deviceId, advertisingId));
    }

    public static ResponseConverter<BrandActivationResponse> activationResponseParser() {
        // The method reference compiles as a ResponseConverter, so ResponseConverter has a single
        // abstract method that accepts a String.
        return BrandActivationRequest::parseActivationResponse;
    }
}
