/*
 * Packages a case-result lookup as a request provider plus a Gson converter for
 * GetCaseResultResponse. createRequest hands NetworkRequestProvider a lambda over buildParams
 * together with the channel context. As a result, the URL, channel parameters, device id and case
 * ids are assembled only when that lambda is invoked, not when createRequest returns.
 */
package app.network.request

import app.appinfo.PfCommons
import app.response.GsonBaseResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCaseResultResponse
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import app.util.Exceptions
import java.util.Objects
import metrics.analytics.UmaIdHelper
import com.google.gson.reflect.TypeToken
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter

object CaseResultRequests {
    @JvmStatic
    fun createRequest(channelId: NetworkTaskHelper.NetworkTaskContext, caseIds: String): RequestProvider {
        // The channel context is used twice: inside the lambda, where it becomes query parameters,
        // and as the provider's own context argument.
        return NetworkRequestProvider({ buildParams(channelId, caseIds) }, channelId)
    }

    private fun buildParams(channelId: NetworkTaskHelper.NetworkTaskContext, caseIds: String): ApiRequest {
        val httpRequest = ApiRequest(YMKNetworkAPI.getCaseResultUrl())
        try {
            YMKNetworkAPI.addChannelParams(httpRequest, channelId)
            // The device id is looked up when buildParams runs, not when createRequest is called.
            httpRequest.addParam("deviceId", UmaIdHelper.getDeviceId(PfCommons.getAppContext()))
            httpRequest.addParam("caseIds", caseIds)
        } catch (t: Throwable) {
            // Rethrow any failure as an unchecked exception
            throw Objects.requireNonNull(Exceptions.of(t))
        }
        Log.debug(
            "GetCaseResultABTesting",
            "GetCaseResultABTesting request url: " + httpRequest.buildUrl()
        )
        return httpRequest
    }

    @JvmStatic
    fun responseType(): ResponseConverter<GetCaseResultResponse> {
        // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson can decode
        // into GetCaseResultResponse.
        return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, object : TypeToken<GetCaseResultResponse>() {})
    }
}
