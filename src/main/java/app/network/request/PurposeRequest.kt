/*
 * Fetches content categories for a purpose string. The request carries only the basic parameters
 * from YMKNetworkAPI plus the purpose. It is built lazily inside the Callable, and the reply is
 * decoded with the shared Gson instance into a ContentCategoryResponse.
 */
package app.network.request

import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.google.gson.reflect.TypeToken
import app.response.ContentCategoryResponse
import app.response.GsonBaseResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import java.util.concurrent.Callable

class PurposeRequest {
    companion object {
        @JvmStatic
        fun createRequestTask(purpose: String): RequestProvider {
            // No task context is passed to the provider here, only the Callable.
            return NetworkRequestProvider(Callable<ApiRequest> { buildRequest(purpose) })
        }

        @JvmStatic
        fun createResponseParser(): ResponseConverter<ContentCategoryResponse?> {
            return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, PurposeRequest.Companion.PurposeResponseType())
        }

        private fun buildRequest(purpose: String): ApiRequest {
            val request = ApiRequest(YMKNetworkAPI.getPurposeUrl())
            YMKNetworkAPI.addBasicParameters(request)
            request.addParameter("purpose", purpose)
            return request
        }

        /**
         * Subclassing keeps ContentCategoryResponse as a runtime type argument for the Gson converter.
         */
        private class PurposeResponseType : TypeToken<ContentCategoryResponse?>() {}
    }
}
