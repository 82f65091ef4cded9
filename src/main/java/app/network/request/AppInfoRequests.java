/*
 * Builds the app-info call and turns its body into an IbonSettingResponse. appInfoTask hands
 * buildAppInfoRequest to a NetworkRequestProvider. The request carries the base parameters, fixed
 * product, version and platform values, the current language, and a country taken from
 * LocaleHelper. The parser leaves all decoding to the IbonSettingResponse constructor.
 */
package app.network.request;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import app.content.LocaleHelper;
import app.net.SneakyThrow;
import app.response.IbonSettingResponse;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
public class AppInfoRequests {
    public static RequestProvider appInfoTask() {
        return new NetworkRequestProvider(AppInfoRequests::buildAppInfoRequest);
    }

    public static ApiRequest buildAppInfoRequest() {
        final ApiRequest r = new ApiRequest(YMKNetworkAPI.appInfoUrl());
        YMKNetworkAPI.addBaseParameters(r);
        // These four values are constants, so every request sends the same product and version
        // identity regardless of device or locale.
        r.addParam("product", "Perfect Sweet Makeup");
        r.addParam("version", "1.0");
        r.addParam("versiontype", "for Android");
        r.addParam("platform", "Android");
        r.addParam("lang", Value.getLanguage());
        // LocaleHelper writes the region under the name country, the same key CountryRequests
        // uses.
        LocaleHelper.addRegionTo(r, "country");
        return r;
    }

    public static ResponseConverter<IbonSettingResponse> appInfoResponseParser() {
        return new ResponseConverter<IbonSettingResponse>() {
            @Override
            public IbonSettingResponse convert(String entity) {
                try {
                    return new IbonSettingResponse(entity);
                } catch (Throwable e) {
                    throw SneakyThrow.rethrow(e);
                }
            }
        };
    }
}
