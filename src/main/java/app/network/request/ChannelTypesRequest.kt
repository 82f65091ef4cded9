/*
 * Requests the value list for a set of channel types. createRequestTask hands the
 * NetworkTaskContext both to buildRequest, where it supplies the channel parameters, and to the
 * NetworkRequestProvider itself. The request is assembled lazily inside the Callable, and the
 * response is decoded with the shared Gson instance into a ValueListResponse.
 */
package app.network.request

import app.download.cache.ListJoiner
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.google.gson.reflect.TypeToken
import app.response.GsonBaseResponse
import app.response.ValueListResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import java.util.concurrent.Callable

class ChannelTypesRequest {
    companion object {
        @JvmStatic
        fun createRequestTask(types: Collection<String?>,
                              channelId: NetworkTaskHelper.NetworkTaskContext): RequestProvider {
            return NetworkRequestProvider(
                Callable<ApiRequest> { buildRequest(channelId, types) },
                channelId
            )
        }

        @JvmStatic
        fun createResponseParser(): ResponseConverter<ValueListResponse> {
            return ResponseConverter.GsonResponseConverter(
                GsonBaseResponse.gson,
                ChannelTypesRequest.Companion.ChannelTypesResponseType()
            )
        }

        private fun buildRequest(channelContext: NetworkTaskHelper.NetworkTaskContext, types: Collection<String?>): ApiRequest {
            val request = ApiRequest(YMKNetworkAPI.getChannelTypesUrl())
            YMKNetworkAPI.addChannelParameters(request, channelContext)

            // ListJoiner joins the whole collection into one string, which is sent as a single
            // types parameter. The element type allows nulls, and how ListJoiner treats them
            // decides the result.
            val typesString: String = ListJoiner.join(types)
            request.addParameter("types", typesString)
            return request
        }

        private class ChannelTypesResponseType : TypeToken<ValueListResponse>() {}
    }
}
