/*
 * Builds the promotion-upgrade request for a content type and version, and parses the reply into
 * GetPromotionUpgradeResponse with Gson. It shares its URL, context parameters and parameter names
 * with LauncherLookRequest, which reads the same kind of request as raw text. The task context
 * goes to NetworkRequestProvider and is also applied to the request when the lambda runs.
 */
package app.network.request

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetPromotionUpgradeResponse
import com.pf.common.utility.ApiRequest
import app.response.GsonBaseResponse
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.google.gson.reflect.TypeToken
object PromotionUpgradeRequest {
    @JvmStatic
    fun createRequest(
            info: NetworkTaskHelper.NetworkTaskContext, 
            type: String, 
            version: String
    ): RequestProvider {
        return NetworkRequestProvider({ buildRequest(info, type, version) }, info)
    }

    @JvmStatic
    fun createParser(): ResponseConverter<GetPromotionUpgradeResponse> {
        return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, PromotionUpgradeResponseType())
    }

    private fun buildRequest(
            context: NetworkTaskHelper.NetworkTaskContext, 
            type: String, 
            version: String
    ): ApiRequest {
        return ApiRequest(YMKNetworkAPI.getPromotionUpgradeUrl()).apply {
            YMKNetworkAPI.appendContextParams(this, context)
            addParameter("type", type)
            // The version argument is sent under the parameter name contentver.
            addParameter("contentver", version)
        }
    }

    /**
     * A named TypeToken subclass keeps the generic response type available to Gson.
     */
    private class PromotionUpgradeResponseType : TypeToken<GetPromotionUpgradeResponse>()
}
