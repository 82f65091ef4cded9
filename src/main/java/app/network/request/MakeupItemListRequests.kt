/*
 * Builds the makeup item list request for a given order and type within a channel context, and
 * decodes the reply into ItemsResponse2 with Gson. create defers parameter assembly to a lambda
 * over buildParams. Any failure while adding parameters is converted and rethrown before logging,
 * so a half-built request is never logged or returned.
 */
package app.network.request

import app.response.GsonBaseResponse
import app.response.ItemsResponse2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import app.util.Exceptions
import java.util.Objects
import com.google.gson.reflect.TypeToken
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter

class MakeupItemListRequests {
    companion object {
        /**
         * Used both as the log tag and as the prefix of the logged message.
         */
        private val TAG: String = "GetMakeupItemListV3"

        @JvmStatic
        fun create(order: String, type: String,
                   channelId: NetworkTaskHelper.NetworkTaskContext): RequestProvider {
            return NetworkRequestProvider({ buildParams(channelId, order, type) }, channelId)
        }

        @JvmStatic
        fun responseType(): ResponseConverter<ItemsResponse2> {
            return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, object : TypeToken<ItemsResponse2>() {})
        }

        private fun buildParams(channelId: NetworkTaskHelper.NetworkTaskContext, order: String,
                                type: String): ApiRequest {
            val httpRequest = ApiRequest(YMKNetworkAPI.getMakeupItemListUrl())
            try {
                YMKNetworkAPI.addChannelParams(httpRequest, channelId)
                httpRequest.addParam("lang", Value.getLanguage())
                httpRequest.addParam("order", order)
                httpRequest.addParam("type", type)
                // CONTENT_VERSION is sent in its toString form.
                httpRequest.addParam("contentVer", TemplateUtils.CONTENT_VERSION.toString())
            } catch (t: Throwable) {
                // Rethrow any failure as an unchecked exception
                throw Objects.requireNonNull(Exceptions.of(t))
            }
            // Runs only after every addParam has succeeded, so the logged URL includes the full
            // query.
            Log.debug(
                TAG, TAG + " request url: " + httpRequest.buildUrl()
            )
            return httpRequest
        }
    }
}
