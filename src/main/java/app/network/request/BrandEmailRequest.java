/*
 * Builds a request that sends a brand id, an email and a JSON payload, and returns the reply body
 * as a plain String through StringConverter. The request is built lazily inside the provider's
 * supplier.
 */
package app.network.request;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
public final class BrandEmailRequest {
    public static ApiRequest buildBrandEmailRequest(String brandId,
                                           String email,
                                           String payloadJson) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getBrandEmailUrl());
        // This request uses addBasicParameters, whereas the brand activation request uses
        // addCommonParameters.
        YMKNetworkAPI.addBasicParameters(request);

        request.addParameter("brandId", brandId);
        request.addParameter("email", email);
        // payloadJson is added as one string parameter. No encoding or validation happens here.
        request.addParameter("payload", payloadJson);

        return request;
    }

    public static RequestProvider createBrandEmailTask(@NonNull String brandId,
                                                          @NonNull String email,
                                                          @NonNull String payloadJson) {
        return new NetworkRequestProvider(() -> buildBrandEmailRequest(brandId, email, payloadJson));
    }

    /**
     * A new StringConverter is created on each call, so callers receive the body unparsed.
     */
    public static ResponseConverter<String> stringResponseParser() {
        return new ResponseConverter.StringConverter();
    }
}
