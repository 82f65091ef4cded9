package app.network.request

import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import app.response.GsonBaseResponse
import app.response.NftTabResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import kotlin.jvm.JvmStatic

/**
 * Provider and parser for the NFT entry setting, read from the shared app setting endpoint.
 */
object NftEntryRequest {
    @JvmStatic
    fun createNftEntryTask(info: NetworkTaskHelper.NetworkTaskContext): RequestProvider {
        // The same context is given both to the request builder and to the provider.
        return NetworkRequestProvider({ buildNftEntryRequest(info) }, info)
    }

    @JvmStatic
    fun createNftEntryParser(): ResponseConverter<NftTabResponse> {
        return ResponseConverter.GsonResponseConverter(
            GsonBaseResponse.gson,
            object : com.google.gson.reflect.TypeToken<NftTabResponse>() {})
    }

    private fun buildNftEntryRequest(networkTaskContext: NetworkTaskHelper.NetworkTaskContext): ApiRequest {
        // This request differs from other app setting requests, such as VellezoRequest, only by
        // its type and contentver values and by how the context params are added.
        val httpRequest = ApiRequest(YMKNetworkAPI.getAppSettingUrl())
        YMKNetworkAPI.addContextParams(
            httpRequest,
            networkTaskContext
        )
        // type and contentver fixed to specific values
        httpRequest.addParam("type", "NFT_entry")
        httpRequest.addParam("contentver", "1.0")
        Log.verbose("GetNftEntry", "getRequestProvider() httpRequest = ${httpRequest.toUrl()}")
        return httpRequest
    }
}
