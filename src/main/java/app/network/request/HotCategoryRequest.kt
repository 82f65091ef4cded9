/*
 * Builds the hot-category request for animations, keyed by a purpose string, and a Gson converter
 * for HotCategoryResponse. createRequest returns only the provider, so callers pair it with
 * createParser.
 */
package app.network.request

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.google.gson.reflect.TypeToken
import app.response.GsonBaseResponse
import app.response.HotCategoryResponse

object HotCategoryRequest {
    @JvmStatic
    fun createRequest(purpose: String): RequestProvider {
        return NetworkRequestProvider { buildRequest(purpose) }
    }

    private fun buildRequest(purpose: String): ApiRequest {
        return ApiRequest(YMKNetworkAPI.getAnimationHotCategoryUrl()).apply {
            // This request uses the category parameter set instead of the default parameters.
            YMKNetworkAPI.appendCategoryParams(this)
            addParameter("purpose", purpose)
            // The log runs inside apply after every parameter is added, so the logged URL matches
            // what is sent.
            Log.debug("GetAnimationHotCategory", "GetAnimationHotCategory(): http request = " + buildUrl())
        }
    }

    @JvmStatic
    fun createParser(): ResponseConverter<HotCategoryResponse> {
        return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, object : TypeToken<HotCategoryResponse>() {})
    }
}
