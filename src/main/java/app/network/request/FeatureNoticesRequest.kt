/*
 * Builds a provider and a parser for the feature notices endpoint. The provider's lambda builds an
 * ApiRequest from the task context, the ad unit IDs, an optional content version and an order, and
 * adds the app version and region. The parser reads the reply as a PopupResponse.
 * createFeatureNoticesTask returns a RequestProvider rather than a task builder, so the caller
 * must combine it with the parser.
 */
package app.network.request

import app.content.LocaleHelper
import app.download.cache.ListJoiner
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import app.response.GsonBaseResponse
import app.response.PopupResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import kotlin.jvm.JvmStatic

object FeatureNoticesRequest {

    /**
     * Creates a getFeatureNotices [RequestProvider]
     */
    @JvmStatic
    fun createFeatureNoticesTask(
        info: NetworkTaskHelper.NetworkTaskContext,
        adUnitIDs: Collection<String>,
        order: String?,
        contentVer: Float?
    ): RequestProvider {
        // The context is handed both to NetworkRequestProvider and to the lambda, which passes it
        // to addContextParams.
        return NetworkRequestProvider(
            { buildFeatureNoticesRequest(
                info,
                adUnitIDs,
                contentVer,
                order
            ) },
            info
        )
    }

    @JvmStatic
    fun createFeatureNoticesParser(): ResponseConverter<PopupResponse> {
        return ResponseConverter.GsonResponseConverter(
            GsonBaseResponse.gson,
            object : com.google.gson.reflect.TypeToken<PopupResponse>() {})
    }

    private fun buildFeatureNoticesRequest(
        networkTaskContext: NetworkTaskHelper.NetworkTaskContext,
        adUnitIDs: Collection<String>,
        contentVer: Float?,
        country: String?
    ): ApiRequest {
        val httpRequest = ApiRequest(YMKNetworkAPI.getFeatureNoticesUrl())
        YMKNetworkAPI.addContextParams(
            httpRequest,
            networkTaskContext
        )
        httpRequest.addParam("appversion", com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value.getAppVersion())
        // The argument named country holds the caller's order, because createFeatureNoticesTask
        // passes order in that position. It is sent under the order key, while the country param
        // itself is added by LocaleHelper below.
        val order = country
        httpRequest.addParam(
            "adUnitIDs",
            ListJoiner.join(adUnitIDs)
        )
        // contentVer and order are nullable and are passed to addParam as they are.
        httpRequest.addParam("contentVer", contentVer)
        httpRequest.addParam("order", order)

        LocaleHelper.addRegionTo(httpRequest, "country")

        Log.debug("GetFeatureNotices", "httpRequest = ${httpRequest.toUrl()}")
        return httpRequest
    }
}
