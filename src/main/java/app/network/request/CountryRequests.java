/*
 * Requests country-based data and decodes it into MessageGuidsResponse. countryTask wraps
 * buildCountryRequest, which adds the common parameters and the device region as country.
 * countryResponseParser uses this class's own Gson rather than GsonBaseResponse.gson.
 */
package app.network.request;

import app.content.LocaleHelper;
import app.response.MessageGuidsResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.google.gson.reflect.TypeToken;

public final class CountryRequests {
    /**
     * Plain Gson with default settings. It is built once in the static initializer when the class
     * loads and is shared by every converter this class returns.
     */
    public static final Gson baseConfig;

    static {
        baseConfig = new GsonBuilder().create();
    }

    public static RequestProvider countryTask() {
        return new NetworkRequestProvider(CountryRequests::buildCountryRequest);
    }

    public static ApiRequest buildCountryRequest() {
        final ApiRequest r = new ApiRequest(YMKNetworkAPI.countryRequestUrl());
        YMKNetworkAPI.addCommonParameters(r);
        LocaleHelper.addRegionTo(r, "country");
        return r;
    }

    public static ResponseConverter<MessageGuidsResponse> countryResponseParser() {
        return new ResponseConverter.GsonResponseConverter<>(baseConfig, new TypeToken<MessageGuidsResponse>() {
        });
    }

}
