/*
 * Fetches a how-to resource from a URL the caller supplies, with no extra parameters, and returns
 * the body as a raw String. The URL is used exactly as given: the ApiRequest built inside the
 * Callable is only logged, never changed.
 */
package app.network.request

import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import java.util.concurrent.Callable

object HowToRequest{
    @JvmStatic
    fun createResponseParser(): ResponseConverter<String> {
        return ResponseConverter.StringConverter()
    }

    @JvmStatic
    fun createRequestTask(url: String): RequestProvider {
        return NetworkRequestProvider(Callable<ApiRequest> { buildRequest(url) })
    }

    private fun buildRequest(url: String): ApiRequest {
        val request = ApiRequest(url)
        Log.debug("GetHowTo", "httpRequest = " + request.getUrl())
        return request
    }
}
