/*
 * Builds the template-list request for a list of guids and wraps it in a request provider.
 * createListRequest passes a lambda, so buildListRequest runs when the provider invokes that
 * lambda, not when the provider is created.
 */
package app.network.request;

import androidx.annotation.NonNull;

import app.download.cache.ListJoiner;

import com.pf.common.network.RequestProvider;
import com.pf.common.utility.ApiRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.util.List;

/**
 * The animated templates (effects, stickers) of the guids, in the template version the app
 * supports.
 */
public final class ListRequests {
    private ListRequests() {
    }

    public static ApiRequest buildListRequest(List<String> guids, String supportVersion) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getTemplateUrl());
        YMKNetworkAPI.addCommonParameters(request);
        request.addParameter("lang", Value.getLanguage());
        request.addParameter("guids", ListJoiner.join(guids));
        request.addParameter("supportVer", supportVersion);
        return request;
    }

    public static RequestProvider createListRequest(@NonNull List<String> guids, @NonNull String supportVersion) {
        // The lambda holds the guids list itself, so changes made to that list before the lambda
        // runs appear in the joined guids parameter.
        return new NetworkRequestProvider(() -> buildListRequest(guids, supportVersion));
    }
}
