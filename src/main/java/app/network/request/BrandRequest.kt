/*
 * Builds the brand lookup request for one brand id and the converter that reads its reply as
 * SkuListResponse. createRequest returns just the provider, so the caller must combine it with
 * createParser. buildRequest, with the language lookup in it, runs when the provider calls the
 * lambda.
 */
package app.network.request

import app.response.GsonBaseResponse
import app.response.SkuListResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.google.gson.reflect.TypeToken
object BrandRequest {
    @JvmStatic
    fun createRequest(brandId: String): RequestProvider {
        return NetworkRequestProvider { buildRequest(brandId) }
    }

    private fun buildRequest(brandId: String): ApiRequest {
        return ApiRequest(YMKNetworkAPI.getBrandUrl()).apply {
            YMKNetworkAPI.appendDefaultParams(this)
            addParameter("brandId", brandId)
            // The language is read each time the request is built, not when the provider is
            // created.
            addParameter("lang", Value.getLanguage())
        }
    }

    @JvmStatic
    fun createParser(): ResponseConverter<SkuListResponse> {
        // An anonymous TypeToken subclass keeps the generic SkuListResponse type for Gson, which
        // a plain class literal would lose.
        return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, object : TypeToken<SkuListResponse>() {})
    }
}
