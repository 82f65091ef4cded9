/*
 * Looks up product price data for a set of product GUIDs. createRequestTask builds the request
 * lazily in a Callable and also passes the task context to the provider. Two parsers use the same
 * shared Gson instance to decode into different shapes, PriceResponse or NestedPriceResponse, and
 * the caller picks the one that fits the response it expects for the given type.
 */
package app.network.request

import app.download.cache.ListJoiner
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.google.gson.reflect.TypeToken
import app.response.GsonBaseResponse
import app.response.NestedPriceResponse
import app.response.PriceResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import java.util.concurrent.Callable

class ProductInfoByGuidsRequest {
    companion object {
        @JvmStatic
        fun createRequestTask(info: NetworkTaskHelper.NetworkTaskContext, guids: Collection<String?>, type: String): RequestProvider {
            return NetworkRequestProvider(Callable<ApiRequest> { buildRequest(info, type, guids) }, info)
        }

        @JvmStatic
        fun createProductResponseParser(): ResponseConverter<PriceResponse?> {
            return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, ProductInfoByGuidsRequest.Companion.ProductInfoResponseType())
        }

        @JvmStatic
        fun createGuidsResponseParser(): ResponseConverter<NestedPriceResponse?> {
            return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, ProductInfoByGuidsRequest.Companion.GuidsResponseType())
        }

        private fun buildRequest(info: NetworkTaskHelper.NetworkTaskContext, type: String, guids: Collection<String?>): ApiRequest {
            val request = ApiRequest(YMKNetworkAPI.getProductsByGuidsUrl())
            // Platform, product, version and versiontype are copied one by one from the context
            // instead of through a shared helper. These four are the only context values this
            // request sends.
            request.addParameter("platform", info.getPlatform())
            request.addParameter("product", info.getProduct())
            request.addParameter("version", info.getVersion())
            request.addParameter("versiontype", info.getVersionType())
            request.addParameter("type", type)
            // ListJoiner collapses all guids into one string, sent as a single guids parameter.
            val guidString: String = ListJoiner.join(guids)
            request.addParameter("guids", guidString)
            return request
        }

        private class ProductInfoResponseType : TypeToken<PriceResponse?>() {}
        private class GuidsResponseType : TypeToken<NestedPriceResponse?>() {}
    }
}
