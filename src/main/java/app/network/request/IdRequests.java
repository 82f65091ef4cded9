/*
 * Sends a list of ids to the ids endpoint and parses the reply as ApiResponse. idsTask wraps
 * buildIdsRequest, which joins the ids with ListJoiner after adding the base parameters. idsParser
 * is a lambda that feeds the raw body to the ApiResponse constructor and rethrows any failure
 * through SneakyThrow.
 */
package app.network.request;

import app.download.cache.ListJoiner;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import app.net.SneakyThrow;
import app.response.ApiResponse;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import java.util.Collection;

public final class IdRequests {

    public static RequestProvider idsTask(@NonNull Collection<String> ids){
        return new NetworkRequestProvider(() -> buildIdsRequest(ids));
    }

    public static ApiRequest buildIdsRequest(Collection<String> ids) {
        // Same method name as IdListRequests.buildIdsRequest, but this one uses idsUrl.
        final ApiRequest r = new ApiRequest(YMKNetworkAPI.idsUrl());
        YMKNetworkAPI.addBaseParameters(r);
        r.addParam("ids", ListJoiner.join(ids));
        return r;
    }

    public static ResponseConverter<ApiResponse> idsParser(){
        return response -> {
            try {
                return new ApiResponse(response);
            } catch (Throwable e) {
                throw SneakyThrow.rethrow(e);
            }
        };
    }
}
