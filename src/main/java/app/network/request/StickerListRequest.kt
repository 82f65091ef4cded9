/*
 * Requests the sticker list for a content version, type and ordering, localized by region.
 * createRequestTask captures its arguments in a Callable that calls buildRequest when the provider
 * needs the request, and it also hands the context to the provider. The body is decoded with the
 * shared Gson instance into an ItemsResponse.
 */
package app.network.request

import app.content.LocaleHelper
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.google.gson.reflect.TypeToken
import app.response.GsonBaseResponse
import app.response.ItemsResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import java.util.concurrent.Callable

object StickerListRequest{
    /**
     * contentVer, type and orderType are nullable and go straight to addParameter, so ApiRequest
     * decides what a null value does there.
     */
    fun buildRequest(
        info: NetworkTaskHelper.NetworkTaskContext,
        contentVer: Float?,
        type: String?,
        orderType: String?
    ): ApiRequest {
        val request = ApiRequest(YMKNetworkAPI.getStickersUrl())
        YMKNetworkAPI.addContextParameters(request, info)
        request.addParameter("appversion", Value.getAppVersion())
        request.addParameter("contentVer", contentVer)
        request.addParameter("type", type)
        request.addParameter("ordertype", orderType)
        LocaleHelper.addRegionTo(request, "country")
        Log.debug("GetAllSticker", "httpRequest = " + request.getUrl())
        return request
    }

    @JvmStatic
    fun createResponseParser(): ResponseConverter<ItemsResponse> {
        return ResponseConverter.GsonResponseConverter(
            GsonBaseResponse.gson,
            object : TypeToken<ItemsResponse>() {}
        )
    }

    @JvmStatic
    fun createRequestTask(
        info: NetworkTaskHelper.NetworkTaskContext,
        type: String?,
        contentVer: Float?,
        orderType: String?
    ): RequestProvider {
        return NetworkRequestProvider(
            Callable<ApiRequest> {
                // The outer arguments are reordered here, with contentVer second and type third,
                // to match buildRequest rather than createRequestTask's own signature.
                StickerListRequest.buildRequest(
                    info,
                    contentVer,
                    type,
                    orderType
                )
            }, info
        )
    }

}
