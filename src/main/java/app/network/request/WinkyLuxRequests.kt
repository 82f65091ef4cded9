/*
 * Builds a product-info request whose type and content version come from the caller. It adds the
 * task context through addContextParams, plus the app version and region, and decodes the reply
 * into ProductInfoResponse with Gson.
 */
package app.network.request

import app.content.LocaleHelper
import app.response.GsonBaseResponse
import app.response.ProductInfoResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import com.google.gson.reflect.TypeToken
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter

object WinkyLuxRequests {
    @JvmStatic
    fun createRequest(info: NetworkTaskHelper.NetworkTaskContext,
                      type: String?, contentVer: Float?): RequestProvider {
        // buildParams takes contentVer before type, so the lambda passes create's arguments in the
        // order buildParams expects.
        return NetworkRequestProvider({ buildParams(info, contentVer, type) }, info)
    }

    private fun buildParams(info: NetworkTaskHelper.NetworkTaskContext,
                            contentVer: Float?, type: String?): ApiRequest {
        val httpRequest = ApiRequest(YMKNetworkAPI.getProductInfoUrl())
        // Context fields are added through the helper instead of one by one.
        YMKNetworkAPI.addContextParams(httpRequest, info)
        httpRequest.addParam("appversion", Value.getAppVersion())
        // Both contentVer and type may be null here; how a null value is handled is left to
        // ApiRequest.addParam.
        httpRequest.addParam("contentver", contentVer)
        httpRequest.addParam("type", type)
        LocaleHelper.addRegionTo(httpRequest, "country")
        Log.debug("GetWinkyLux", "httpRequest = " + httpRequest.buildUrl())
        return httpRequest
    }

    @JvmStatic
    fun responseType(): ResponseConverter<ProductInfoResponse> {
        return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, object : TypeToken<ProductInfoResponse>() {})
    }
}
