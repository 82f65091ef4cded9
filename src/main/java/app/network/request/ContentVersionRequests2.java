/*
 * Asks for content version data with a fixed contentVer of 3.0 and decodes the reply into
 * PurchaseResponse with GsonBaseResponse.gson. contentVersionTask passes
 * buildContentVersionRequest to NetworkRequestProvider. The only varying input is the forced IP
 * country from TestConfigHelper.
 */
package app.network.request;

import android.text.TextUtils;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.google.gson.reflect.TypeToken;

import app.response.GsonBaseResponse;
import app.response.PurchaseResponse;

public class ContentVersionRequests2 {
    public static RequestProvider contentVersionTask() {
        return new NetworkRequestProvider(ContentVersionRequests2::buildContentVersionRequest);
    }

    public static ApiRequest buildContentVersionRequest() {
        final ApiRequest r = new ApiRequest(YMKNetworkAPI.contentVersionUrl());
        YMKNetworkAPI.addCommonParameters(r);
        r.addParam("contentVer", "3.0");
        String forceCountry = TestConfigHelper.getInstance().getForceIpCountry();
        // TextUtils.isEmpty treats null and "" alike. The country parameter is therefore sent only
        // when the test setting supplies a non-empty value; otherwise the request has no country
        // at all.
        if (!TextUtils.isEmpty(forceCountry)) {
            r.addParam("country", forceCountry);
        }
        return r;
    }

    public static ResponseConverter<PurchaseResponse> contentVersionParser() {
        return new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<PurchaseResponse>() {
        });
    }
}
