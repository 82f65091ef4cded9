package app.network.request;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.LazyRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import app.content.LocaleHelper;
import app.net.SneakyThrow;
import app.response.IbonSettingResponse;

import er.RequestProvider;
import er.ResponseConverter;

public class AppInfoRequests {
    public static RequestProvider appInfoTask() {
        return new LazyRequestProvider(AppInfoRequests::buildAppInfoRequest);
    }

    public static ApiRequest buildAppInfoRequest() {
        final ApiRequest r = new ApiRequest(YMKNetworkAPI.appInfoUrl());
        YMKNetworkAPI.addBaseParameters(r);
        r.addParam("product", "Perfect Sweet Makeup");
        r.addParam("version", "1.0");
        r.addParam("versiontype", "for Android");
        r.addParam("platform", "Android");
        r.addParam("lang", Value.getLanguage());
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
