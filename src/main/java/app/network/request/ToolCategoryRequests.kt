/*
 * Builds the tool-info request for a set of guids, asking either for tool categories or for tools,
 * and decodes the reply into ProductResponse2 with Gson. The context supplies platform, product,
 * version and version type. ListJoiner joins the guids collection into a single parameter.
 */
package app.network.request

import app.content.LocaleHelper
import app.download.cache.ListJoiner
import app.response.GsonBaseResponse
import app.response.ProductResponse2
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.google.gson.reflect.TypeToken
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter

class ToolCategoryRequests {
    companion object {
        @JvmStatic
        fun create(info: NetworkTaskHelper.NetworkTaskContext,
                   guids: Collection<String>, isCategory: Boolean): RequestProvider {
            // The flag and the guid collection reach buildParams in the opposite order from
            // create's parameters.
            return NetworkRequestProvider({ buildParams(info, isCategory, guids) }, info)
        }

        @JvmStatic
        fun responseType(): ResponseConverter<ProductResponse2> {
            return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, object : TypeToken<ProductResponse2>() {})
        }

        private fun buildParams(info: NetworkTaskHelper.NetworkTaskContext,
                                isCategory: Boolean, guids: Collection<String>): ApiRequest {
            val httpRequest = ApiRequest(YMKNetworkAPI.getToolInfoUrl())
            httpRequest.addParam("lang", Value.getLanguage())
            httpRequest.addParam("platform", info.platform)
            httpRequest.addParam("product", info.product)
            httpRequest.addParam("version", info.version)
            httpRequest.addParam("versiontype", info.versionType)
            // isCategory selects the request type: true sends type=ToolCategory, and false sends
            // type=Tool.
            httpRequest.addParam("type", if (isCategory) "ToolCategory" else "Tool")
            // The collection is read when the lambda runs, so changes made to it after create and
            // before that point are included.
            httpRequest.addParam("guids", ListJoiner.join(guids))
            httpRequest.addParam("contentver", "1.0")
            LocaleHelper.addRegionTo(httpRequest, "country")
            return httpRequest
        }
    }
}
