/*
 * Holds two id-list calls of the same shape. idsLangTask and buildIdsLangRequest send the joined
 * ids plus the current language to the ids-lang endpoint, and idsLangParser reads that reply as
 * PageMapResponse. idsTask and buildIdsRequest send only the joined ids to the replaced EC link
 * endpoint, read by replacedLinkParser as GetReplacedECLinkResponse. Because the two replies parse
 * into different types, output of idsTask goes with replacedLinkParser, not idsLangParser.
 */
package app.network.request;

import app.download.cache.ListJoiner;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetReplacedECLinkResponse;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import java.util.Collection;

import app.net.SneakyThrow;
import app.response.PageMapResponse;

public final class IdListRequests {

    public static RequestProvider idsLangTask(@NonNull Collection<String> ids) {
        return new NetworkRequestProvider(() -> buildIdsLangRequest(ids));
    }

    public static ApiRequest buildIdsLangRequest(Collection<String> ids) {
        final ApiRequest r = new ApiRequest(YMKNetworkAPI.idsLangUrl());
        YMKNetworkAPI.addBaseParameters(r);
        // ListJoiner.join builds the single ids value. The lang value comes from Value.getLanguage
        // at the moment this method runs.
        r.addParam("ids", ListJoiner.join(ids));
        r.addParam("lang", Value.getLanguage());
        return r;
    }

    public static ResponseConverter<PageMapResponse> idsLangParser() {
        return new ResponseConverter<PageMapResponse>() {
            @Override
            public PageMapResponse convert(String entity) {
                try {
                    return new PageMapResponse(entity);
                } catch (Throwable throwable) {
                    throw SneakyThrow.rethrow(throwable);
                }
            }
        };
    }

    /**
     * This method has the same name as IdRequests.idsTask but targets replacedEcLinkUrl rather
     * than idsUrl, so check which class is imported before calling it.
     */
    public static RequestProvider idsTask(@NonNull Collection<String> ids){
        return new NetworkRequestProvider(() -> buildIdsRequest(ids));
    }

    public static ApiRequest buildIdsRequest(Collection<String> ids) {
        final ApiRequest r = new ApiRequest(YMKNetworkAPI.replacedEcLinkUrl());
        YMKNetworkAPI.addBaseParameters(r);
        r.addParam("ids", ListJoiner.join(ids));
        return r;
    }

    public static ResponseConverter<GetReplacedECLinkResponse> replacedLinkParser(){
        return new ResponseConverter<GetReplacedECLinkResponse>(){
            @Override
            public GetReplacedECLinkResponse convert(String entity) {
                try {
                    // Parsing is done entirely by the GetReplacedECLinkResponse constructor;
                    // anything it throws goes through SneakyThrow.rethrow.
                    final GetReplacedECLinkResponse response = new GetReplacedECLinkResponse(entity);
                    return response;
                } catch (Throwable throwable) {
                    throw SneakyThrow.rethrow(throwable);
                }
            }
        };
    }

}
