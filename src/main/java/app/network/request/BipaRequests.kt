/*
 * Builds the pieces of a privacy-consent info query. createBipaTask returns a request provider
 * whose lambda assembles an ApiRequest from the info URL, the common parameters and the country,
 * state and brand id. createInfoTask separately returns a Gson converter that parses a reply into
 * PrivacyConsent; the two factories are independent of each other.
 */
package app.network.request

import app.response.GsonBaseResponse
import app.response.PrivacyConsent
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.google.gson.reflect.TypeToken
object BipaRequests {
   
    @JvmStatic
    fun createInfoTask(): ResponseConverter<PrivacyConsent> {
        // The anonymous TypeToken subclass keeps the PrivacyConsent type for Gson, and each call
        // builds a new converter.
        return ResponseConverter.GsonResponseConverter(
            GsonBaseResponse.gson,
            object : TypeToken<PrivacyConsent>() {})
    }
   
    @JvmStatic
    fun createBipaTask(
        info: NetworkTaskHelper.NetworkTaskContext,
        country: String,
        state: String,
        brandId: String
    ): RequestProvider {
        // The same context object goes both to the provider and, through the lambda, into the
        // request's common parameters.
        return NetworkRequestProvider({
            buildBipaRequest(
                info,
                country,
                state,
                brandId
            )
        }, info)
    }
   
    private fun buildBipaRequest(
        info: NetworkTaskHelper.NetworkTaskContext,
        country: String,
        state: String,
        brandId: String
    ): ApiRequest {
        val request = ApiRequest(YMKNetworkAPI.getBipaInfoUrl())
        YMKNetworkAPI.appendCommonParameters(request, info)
        request.put("country", country)
        request.put("state", state)
        request.put("brandid", brandId)
        Log.debug("GetBIPAInfo", "getRequestProvider() httpRequest = ${request.toHttpRequest()}")
        return request
    }
}
