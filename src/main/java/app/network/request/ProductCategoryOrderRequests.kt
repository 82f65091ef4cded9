/*
 * Builds the product-info request that asks for the product category order, and decodes the reply
 * into CategoryOrderResponse with Gson. Platform, product, version and version type are taken from
 * the task context and added one by one rather than through a helper.
 */
package app.network.request

import app.content.LocaleHelper
import app.response.CategoryOrderResponse
import app.response.GsonBaseResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.google.gson.reflect.TypeToken
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter

class ProductCategoryOrderRequests {
    companion object {
        @JvmStatic
        fun create(info: NetworkTaskHelper.NetworkTaskContext): RequestProvider {
            // The context is captured by the lambda and is also given to the provider.
            return NetworkRequestProvider({ buildParams(info) }, info)
        }

        @JvmStatic
        fun responseType(): ResponseConverter<CategoryOrderResponse> {
            return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, object : TypeToken<CategoryOrderResponse>() {})
        }

        private fun buildParams(info: NetworkTaskHelper.NetworkTaskContext): ApiRequest {
            val httpRequest = ApiRequest(YMKNetworkAPI.getProductInfoUrl())
            httpRequest.addParam("lang", Value.getLanguage())
            httpRequest.addParam("platform", info.platform)
            httpRequest.addParam("product", info.product)
            httpRequest.addParam("version", info.version)
            httpRequest.addParam("versiontype", info.versionType)
            // The request type and content version are fixed strings, so every request from this
            // class asks for ProductCategoryOrder at content version 1.0.
            httpRequest.addParam("type", "ProductCategoryOrder")
            httpRequest.addParam("contentver", "1.0")
            LocaleHelper.addRegionTo(httpRequest, "country")
            return httpRequest
        }
    }
}
