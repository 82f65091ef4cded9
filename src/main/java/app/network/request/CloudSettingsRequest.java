/*
 * Fetches cloud settings for the keys listed by CloudSettingUtils and parses the reply with
 * Model.parseFromJSON. A reply is accepted only if its status reads OK. The URL and the raw
 * response are both logged at verbose level. createCloudSettingsRequestTask pairs this class's
 * provider and converter in a RequestTask.Builder. Unlike the other request classes, this one is
 * not final.
 */
package app.network.request;

import app.content.LocaleHelper;
import app.download.cache.ListJoiner;
import app.util.Exceptions;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudSettingUtils;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse;
import com.renvivel.model.Model;
import com.pf.common.network.RequestTask;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
public class CloudSettingsRequest {

    public static ApiRequest buildCloudSettingsRequest() {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getCloudSettingsUrl());
        YMKNetworkAPI.addCommonParameters(request);
        // The country region is always added here, with no flag to skip it.
        LocaleHelper.addRegionTo(request, "country");
        // The setting keys are read from the CloudSettingUtils singleton at build time and joined
        // into one ids value.
        request.addParameter("ids", ListJoiner.join(CloudSettingUtils.INSTANCE.getSettingKeys()));
        // The full URL is logged, including every parameter added so far.
        Log.verbose("GetCloudSettings", "url: " + request.getUrl());
        return request;
    }

    public static GetCloudSettingsResponse parseCloudSettingsResponse(String response) {
        Log.verbose("GetCloudSettings", "response: "+response);
        try {
            GetCloudSettingsResponse cloudSettingsResponse = Model.parseFromJSON(GetCloudSettingsResponse.class, response);
            // A null parse result or any status other than "OK" is treated as failure. The
            // comparison ignores case, so "ok" passes. The Throwable thrown here is caught just
            // below, so it takes the same path as a JSON error.
            if (cloudSettingsResponse == null || !"OK".equalsIgnoreCase(cloudSettingsResponse.status)) {
                throw new Throwable("The status is not OK.");
            }
            return cloudSettingsResponse;
        } catch (Throwable e) {
            // This catch uses Exceptions.propagate rather than SneakyThrow.
            throw Exceptions.propagate(e);
        }
    }

    /**
     * The builder is returned unbuilt, so the caller can configure it further before building the
     * task.
     */
    public static RequestTask.Builder<GetCloudSettingsResponse> createCloudSettingsRequestTask() {
        return new RequestTask.Builder<>(createCloudSettingsTask(), cloudSettingsResponseParser());
    }

    public static RequestProvider createCloudSettingsTask() {
        return new NetworkRequestProvider(CloudSettingsRequest::buildCloudSettingsRequest);
    }

    public static ResponseConverter<GetCloudSettingsResponse> cloudSettingsResponseParser() {
        return CloudSettingsRequest::parseCloudSettingsResponse;
    }
}
