/*
 * Requests promoted content items for a given type and content version, localized by language and
 * region. buildRequest adds four context values, the language, the type, the content version and a
 * region value. It is invoked lazily from the Callable, and the same context is also given to the
 * provider. Responses are decoded with the shared Gson instance into a ContentListResponse.
 */
package app.network.request

import app.content.LocaleHelper
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.google.gson.reflect.TypeToken
import app.response.ContentListResponse
import app.response.GsonBaseResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import java.util.concurrent.Callable

object PromoteItemsRequest{
    @JvmStatic
    fun createRequestTask(info: NetworkTaskHelper.NetworkTaskContext, type: String, version: String): RequestProvider {
        return NetworkRequestProvider(Callable<ApiRequest> { buildRequest(info, type, version) }, info)
    }

    /**
     * buildRequest is public, so callers can build the request directly without going through a
     * provider.
     */
    fun buildRequest(info: NetworkTaskHelper.NetworkTaskContext, type: String, version: String): ApiRequest {
        val request = ApiRequest(YMKNetworkAPI.getPromoteItemsUrl())
        request.addParameter("platform", info.getPlatform())
        request.addParameter("product", info.getProduct())
        request.addParameter("version", info.getVersion())
        request.addParameter("versiontype", info.getVersionType())
        request.addParameter("lang", Value.getLanguage())
        request.addParameter("type", type)
        request.addParameter("contentver", version)
        // LocaleHelper.addRegionTo receives this request along with the name "country".
        LocaleHelper.addRegionTo(request, "country")
        Log.debug("GetPromoteItems", "GetPromoteItems(): http request = " + request.getUrl())

        return request
    }

    @JvmStatic
    fun createResponseParser(): ResponseConverter<ContentListResponse?> {
        return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, object : TypeToken<ContentListResponse?>() {})
    }
}
