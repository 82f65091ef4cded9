/*
 * Fetches the information for a shared look, identified by a share id. The endpoint is taken from
 * the init response held by YMKInitDomainHandler rather than from a fixed URL, so it depends on
 * what that response holds when the Callable runs. The reply is decoded with the shared Gson
 * instance into a LookInfo.
 */
package app.network.request

import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.google.gson.reflect.TypeToken
import app.response.GsonBaseResponse
import app.response.LookInfo
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import java.util.concurrent.Callable

object LookShareInfoRequest {

    @JvmStatic
    fun createResponseParser(): ResponseConverter<LookInfo> {
        return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, object : TypeToken<LookInfo>() {})
    }

    /**
     * Convenient helper for sending requests to get the shared look info and returning the response request task
     */
    @JvmStatic
    fun createRequestTask(shareId: String): RequestProvider {
        return NetworkRequestProvider(Callable<ApiRequest?> { buildRequest(shareId) })
    }

    /**
     * Build an HTTP request for sending to the server.
     */
    private fun buildRequest(shareId: String): ApiRequest {
        val request = ApiRequest(shareInfo)
        request.addParameter("share_id", shareId)
        Log.debug("LookSharingGetShareInfo", "getRequestProvider() httpRequest = " + request.getUrl())

        return request
    }

    /**
     * Computed on every access and never cached. It returns the current init response's share-info
     * value, or "" when getInitResponse returns null.
     */
    private val shareInfo: String
        get() {
            var shareInfo = ""
            val initResp = YMKInitDomainHandler.getInitResponse()
            if (initResp != null) {
                shareInfo = initResp.info.getShareInfo
            }
            return shareInfo
        }
}
