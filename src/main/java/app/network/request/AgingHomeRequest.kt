/*
 * Builds the aging-home content request and pairs it with a plain string parser. createRequestTask
 * wraps buildRequest in a Callable, so the ApiRequest is put together only when the
 * NetworkRequestProvider invokes it. The provider also gets the same task context, and the raw
 * body comes back as a String for the caller to parse.
 */
package app.network.request

import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import java.util.concurrent.Callable

object AgingHomeRequest{
    fun buildRequest(info: NetworkTaskHelper.NetworkTaskContext, type: String, version: String): ApiRequest {
        val request = ApiRequest(YMKNetworkAPI.getPromoteItemsUrl())
        // Context parameters from info go in first, and the type and contentver values are added
        // after them.
        YMKNetworkAPI.addContextParameters(request, info)
        request.addParameter("type", type)
        request.addParameter("contentver", version)
        Log.debug("GetAgingHome", "getRequestProvider() httpRequest = " + request.getUrl())

        return request
    }

    @JvmStatic
    fun createResponseParser(): ResponseConverter<String> {
        return ResponseConverter.StringConverter()
    }

    @JvmStatic
    fun createRequestTask(info: NetworkTaskHelper.NetworkTaskContext, type: String, version: String): RequestProvider {
        return NetworkRequestProvider(Callable<ApiRequest> { buildRequest(info, type, version) }, info)
    }
}
