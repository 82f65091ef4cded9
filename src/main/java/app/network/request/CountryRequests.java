package app.network.request;

import app.content.LocaleHelper;
import app.response.MessageGuidsResponse;

import co.e_2;
import co.f_2;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.LazyRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import er.RequestProvider;
import er.ResponseConverter;

import ho.a_2;

public final class CountryRequests {
    public static final e_2 baseConfig;

    static {
        baseConfig = new f_2().b();
    }

    public static RequestProvider countryTask() {
        return new LazyRequestProvider(CountryRequests::buildCountryRequest);
    }

    public static ApiRequest buildCountryRequest() {
        final ApiRequest r = new ApiRequest(YMKNetworkAPI.countryRequestUrl());
        YMKNetworkAPI.addCommonParameters(r);
        LocaleHelper.addRegionTo(r, "country");
        return r;
    }

    public static ResponseConverter<MessageGuidsResponse> countryResponseParser() {
        return new ResponseConverter.GsonConverter<>(baseConfig, new a_2<MessageGuidsResponse>() {
        });
    }

}
