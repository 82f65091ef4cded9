/*
 * Produces a POST request task that fetches a face-aging key. create combines createRequest's
 * provider with responseType's KeyData converter and adds a bearer Authorization header. The URL
 * itself carries no query parameters.
 */
package app.network.request

import app.response.GsonBaseResponse
import app.response.KeyData
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.network.RequestMethod
import com.pf.common.network.RequestTask
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import com.google.gson.reflect.TypeToken
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter

class FaceAgingApiKeyRequests {
    companion object {
        @JvmStatic
        fun create(token: String): RequestTask.Builder<KeyData> {
            // The token is inserted as given after the scheme word, so a token abc yields the
            // header value Bearer abc.
            return RequestTask.Builder<KeyData>(createRequest(), responseType())
                .setRequestMethod(RequestMethod.POST)
                .addHeader("Authorization", "Bearer $token")
        }

        @JvmStatic
        fun createRequest(): RequestProvider {
            return NetworkRequestProvider({ buildParams() })
        }

        private fun buildParams(): ApiRequest {
            val httpRequest = ApiRequest(YMKNetworkAPI.getFaceAgingApiKeyUrl())
            Log.debug(
                "GetFaceAgingApiKey",
                "request url: " + httpRequest.buildUrl()
            )
            return httpRequest
        }

        @JvmStatic
        fun responseType(): ResponseConverter<KeyData> {
            return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, object : TypeToken<KeyData>() {})
        }
    }
}
