/*
 * Builds a parameterless request to the environments URL, and a Gson converter that decodes the
 * reply into EnvListResponse.
 */
package app.network.request

import app.response.EnvListResponse
import app.response.GsonBaseResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import com.google.gson.reflect.TypeToken
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter

object EnvsRequests {
    private fun buildParams(): ApiRequest {
        // The URL alone is the whole request: no channel, common or context parameters are added.
        val httpRequest = ApiRequest(YMKNetworkAPI.getEnvsUrl())
        Log.debug("GetEnvs", "getRequestProvider() httpRequest = " + httpRequest.buildUrl())
        return httpRequest
    }

    @JvmStatic
    fun responseType(): ResponseConverter<EnvListResponse> {
        return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, object : TypeToken<EnvListResponse>() {})
    }

    @JvmStatic
    fun createRequest(): RequestProvider {
        // The provider gets no context argument, and buildParams runs only when the lambda is
        // invoked.
        return NetworkRequestProvider({ buildParams() })
    }
}
