/*
 * Asks the share service for a share-site URL for a look. buildRequest takes its endpoint from the
 * init response and adds fixed app and action values, the caller's JSON data, an optional image
 * URL and the current language. It runs lazily inside the Callable, and the reply is decoded with
 * the shared Gson instance into a nullable ShareInfo.
 */
package app.network.request

import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.google.gson.reflect.TypeToken
import app.response.GsonBaseResponse
import app.response.ShareInfo
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import org.json.JSONObject
import java.util.concurrent.Callable

object LookShareUrlRequest {

    /**
     * Convenient helper for sending requests to get the share site url and returning the response request task
     */
    @JvmStatic
    fun createRequestTask(dataJsonObject: JSONObject, imageUrl: String?): RequestProvider {
        return NetworkRequestProvider(Callable<ApiRequest?> { buildRequest(dataJsonObject, imageUrl) })
    }

    /**
     * Build an HTTP request for sending to the server.
     */
    private fun buildRequest(dataJsonObject: JSONObject, img: String?): ApiRequest {
        val request = ApiRequest(shareUrl)
        request.addParameter("app", "YMK")
        request.addParameter("action", "LOOK")
        // The JSONObject is passed directly as the parameter value, so ApiRequest.addParameter
        // decides how it is serialized.
        request.addParameter("data", dataJsonObject)
        // When img is null the parameter is left out entirely rather than sent empty.
        if (img != null) {
            request.addParameter("img", img)
        }
        request.addParameter("lang", Value.getLanguage())
        Log.debug("LookSharingGetShareUrl", "getRequestProvider() httpRequest = " + request.getUrl())

        return request
    }

    /**
     * Recomputed on each access, like the share-info lookup, and yields "" when no init response
     * exists.
     */
    private val shareUrl: String
        get() {
            var shareUrl = ""
            val initResp = YMKInitDomainHandler.getInitResponse()
            if (initResp != null) {
                shareUrl = initResp.info.getShareUrl
            }
            return shareUrl
        }

    @JvmStatic
    fun createResponseParser(): ResponseConverter<ShareInfo?> {
        return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, object : TypeToken<ShareInfo?>() {})
    }
}
