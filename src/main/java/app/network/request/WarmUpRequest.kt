/*
 * Builds a request to the warm-up URL that carries only the default parameters and has no parser.
 * The URL is logged each time the provider builds the request.
 */
package app.network.request

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import com.pf.common.network.RequestProvider

object WarmUpRequest {
    private val tag = "WarmUp"

    @JvmStatic
    fun createRequest(): RequestProvider {
        return NetworkRequestProvider { buildRequest() }
    }

    private fun buildRequest(): ApiRequest {
        val httpRequest = ApiRequest(YMKNetworkAPI.getWarmUpUrl())

        YMKNetworkAPI.appendDefaultParams(httpRequest)

        Log.debug(WarmUpRequest.tag, "WarmUp request url: " + httpRequest.buildUrl())
        return httpRequest
    }
}
