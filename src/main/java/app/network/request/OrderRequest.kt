/*
 * Builds the order query for one order id, with basic parameters plus app version, time zone,
 * phone id and UMA id. Its converter reads the reply only as a plain GsonBaseResponse.
 * createRequest returns only the provider. The device values are read each time buildRequest runs
 * in the provider's lambda.
 */
package app.network.request

import app.response.GsonBaseResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.google.gson.reflect.TypeToken
import java.util.Locale
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import metrics.analytics.UmaIdHelper

object OrderRequest {
    @JvmStatic
    fun createRequest(orderId: String): RequestProvider {
        return NetworkRequestProvider { OrderRequest.buildRequest(orderId) }
    }

    @JvmStatic
    fun createParser(): ResponseConverter<GsonBaseResponse> {
        return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, OrderRequest.OrderResponseType())
    }

    private fun buildRequest(orderId: String): ApiRequest {
        val apiRequest = ApiRequest(YMKNetworkAPI.getOrderUrl()).apply {
            YMKNetworkAPI.appendBasicParams(this)
            addParameter("appversion", Value.getAppVersion())
            addParameter("timezone", Value.getTimeZone())
            addParameter("phoneid", Value.getPhoneId())
            addParameter("umaId".lowercase(Locale.ENGLISH), UmaIdHelper.getUmaId(Globals.getAppContext()))
            addParameter("orderid", orderId)
        }
        return apiRequest
    }

    /**
     * The reply is read as the base response type, with no order-specific fields.
     */
    private class OrderResponseType : TypeToken<GsonBaseResponse>()
}
