/*
 * Assembles a request task for the category tree endpoint. createCategoryTreeTask pairs a
 * provider, whose lambda builds the ApiRequest from the three string arguments, with a Gson
 * converter that reads the reply as a CategoryTreeResponse. Callers can configure the returned
 * builder further before building it.
 */
package app.network.request

import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import app.response.GsonBaseResponse
import app.response.CategoryTreeResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.network.RequestTask
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import kotlin.jvm.JvmStatic

object CategoryTreeRequest {

    /**
     * Creates a getCategoryTree [RequestTask.Builder]
     */
    @JvmStatic
    fun createCategoryTreeTask(
        categoryType: String,
        templateType: String,
        version: String
    ): RequestTask.Builder<CategoryTreeResponse> {
        // Each call creates its own provider and parser, so two tasks never hold the same pair.
        return RequestTask.Builder(
            createCategoryTreeProvider(categoryType, templateType, version),
            createCategoryTreeParser()
        )
    }

    private fun buildCategoryTreeRequest(
        categoryType: String,
        templateType: String,
        version: String
    ): ApiRequest {
        val httpRequest = ApiRequest(YMKNetworkAPI.getCategoryTreeUrl())
        // Default params are added before the three query params, and the arguments go in
        // unchanged; version is sent under the key contentver.
        YMKNetworkAPI.addDefaultParams(httpRequest)
        httpRequest.addParam("categorytype", categoryType)
        httpRequest.addParam("templatetype", templateType)
        httpRequest.addParam("contentver", version)
        Log.debug(
            "GetCategoryTreeRequest",
            "GetCategoryTreeRequest(): http request = ${httpRequest.toUrl()}"
        )
        return httpRequest
    }

    // Create request provider
    fun createCategoryTreeProvider(
        categoryType: String,
        templateType: String,
        version: String
    ): RequestProvider {
        // The lambda captures the three arguments, so the ApiRequest and its debug log are created
        // each time the supplier is invoked, not here.
        val requestSupplier = {
            buildCategoryTreeRequest(categoryType, templateType, version)
        }
        return NetworkRequestProvider(requestSupplier)
    }

    // Create response parser
    fun createCategoryTreeParser(): ResponseConverter<CategoryTreeResponse> {
        // The anonymous TypeToken subclass keeps the generic type at runtime so Gson can target
        // CategoryTreeResponse.
        return ResponseConverter.GsonResponseConverter(
            GsonBaseResponse.gson,
            object : com.google.gson.reflect.TypeToken<CategoryTreeResponse>() {}
        )
    }
}
