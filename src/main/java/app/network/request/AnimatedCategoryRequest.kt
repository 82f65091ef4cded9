/*
 * Builds the animated-category request for a set of category ids and a language, and the Gson
 * converter that reads the reply as CategoryListResponse. createRequest joins both in a
 * RequestTask.Builder. The URL and default parameters are resolved only when the provider calls
 * buildRequest.
 */
package app.network.request

import app.response.CategoryListResponse
import app.response.GsonBaseResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.network.RequestTask
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.google.gson.reflect.TypeToken
object AnimatedCategoryRequest {
    @JvmStatic
    fun createRequest(categoryIds: String, lang: String): RequestTask.Builder<CategoryListResponse> {
        return RequestTask.Builder<CategoryListResponse>(
                createRequestProvider(categoryIds, lang), createParser())
    }

    fun createRequestProvider(categoryIds: String, lang: String): RequestProvider {
        return NetworkRequestProvider { buildRequest(categoryIds, lang) }
    }

    private fun buildRequest(categoryIds: String, lang: String): ApiRequest {
        val httpRequest = ApiRequest(YMKNetworkAPI.getAnimatedCategoryUrl())
        YMKNetworkAPI.appendDefaultParams(httpRequest)
        // categoryIds is passed through as one string, so the caller decides its list format.
        httpRequest.addParameter("categoryIds", categoryIds)
        httpRequest.addParameter("lang", lang)
        // buildUrl is called here only for the debug log; the request object itself is returned.
        Log.debug("GetAnimatedCategoryRequest", "GetAnimatedCategoryRequest(): url = " + httpRequest.buildUrl())
        return httpRequest
    }

    fun createParser(): ResponseConverter<CategoryListResponse> {
        return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, AnimatedCategoryResponseType())
    }

    private class AnimatedCategoryResponseType : TypeToken<CategoryListResponse>()
}
