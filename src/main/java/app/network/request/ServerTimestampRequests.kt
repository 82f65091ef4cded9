/*
 * Builds a request for the server timestamp with only the common parameters, and decodes the reply
 * into ServerTimestamp with Gson. No channel or task context is involved.
 */
package app.network.request

import app.response.GsonBaseResponse
import app.response.ServerTimestamp
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import com.google.gson.reflect.TypeToken
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter

class ServerTimestampRequests {
    companion object {
        @JvmStatic
        fun create(): RequestProvider {
            // With no context argument, the provider is built from the lambda alone; buildParams
            // runs when that lambda is invoked.
            return NetworkRequestProvider({ buildParams() })
        }

        @JvmStatic
        fun responseType(): ResponseConverter<ServerTimestamp> {
            return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, object : TypeToken<ServerTimestamp>() {})
        }

        private fun buildParams(): ApiRequest {
            val httpRequest = ApiRequest(YMKNetworkAPI.getServerTimestampUrl())
            // Common parameters are added before logging, so they appear in the logged URL.
            YMKNetworkAPI.addCommonParams(httpRequest)
            Log.debug(
                "GetServerTimestamp",
                "GetServerTimestamp request url: " + httpRequest.buildUrl()
            )
            return httpRequest
        }
    }
}
