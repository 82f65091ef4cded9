/*
 * Wraps a caller-supplied URL with name and localTime query parameters into a request provider.
 * The response body comes back as a raw string rather than a Gson-decoded object.
 */
package app.network.request

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter

object EditorPicksRequests {
    private fun buildParams(url: String, name: String, localTime: String): ApiRequest {
        val httpRequest = ApiRequest(url)
        httpRequest.addParam("name", name)
        httpRequest.addParam("localTime", localTime)
        Log.debug("GetEditorPicksList", "httpRequest = " + httpRequest.buildUrl())
        return httpRequest
    }

    @JvmStatic
    fun responseType(): ResponseConverter<String> {
        return ResponseConverter.StringConverter()
    }

    @JvmStatic
    fun createRequest(url: String, name: String, localTime: String): RequestProvider {
        // No context is passed to the provider. The URL comes entirely from the caller.
        return NetworkRequestProvider({ buildParams(url, name, localTime) })
    }
}
