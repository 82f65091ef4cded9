/*
 * Builds a request to the promotion-upgrade URL for a given content type and version, and hands
 * back the reply body as a raw string instead of a parsed object. The task context is given both
 * to NetworkRequestProvider and, when the lambda runs, to appendContextParams. So the
 * context-dependent parameters are added at build time.
 */
package app.network.request

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter

object LauncherLookRequest {
    @JvmStatic
    fun createRequest(
            info: NetworkTaskHelper.NetworkTaskContext,
            type: String,
            version: String
    ): RequestProvider {
        return NetworkRequestProvider({
            buildRequest(info, type, version)
        }, info)
    }

    @JvmStatic
    fun createParser(): ResponseConverter<String> {
        // No JSON parsing happens here; callers get the body text and must decode it themselves.
        return ResponseConverter.StringConverter()
    }

    private fun buildRequest(
            context: NetworkTaskHelper.NetworkTaskContext,
            type: String,
            contentver: String
    ): ApiRequest {
        val result: ApiRequest = ApiRequest(YMKNetworkAPI.getPromotionUpgradeUrl())
        YMKNetworkAPI.appendContextParams(result, context)
        result.addParameter("type", type)
        // The version argument is sent under the parameter name contentver.
        result.addParameter("contentver", contentver)
        Log.debug("GetLauncherLook", "getRequestProvider() httpRequest = " + result.buildUrl())
        return result
    }
}
