/*
 * Reports a CJ event or purchase, choosing the endpoint and the parameter set by the param's
 * isPurchase flag. The reply is parsed into an ApiResponse that must carry an OK status.
 * createRequest joins the provider and the parser in a RequestTask.Builder. The parser turns both
 * parse failures and non-OK statuses into a single thrown exception.
 */
package app.network.request

import app.response.ApiResponse
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.cj.CjRequestParam
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.network.RequestTask
import com.pf.common.utility.ApiRequest
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import app.util.Exceptions

object CjEventRequest {
    @JvmStatic
    fun createRequest(cjInstallParam: CjRequestParam): RequestTask.Builder<ApiResponse> {
        return RequestTask.Builder<ApiResponse>(
                createRequestProvider(cjInstallParam), createParser())
    }

    fun createRequestProvider(param: CjRequestParam): RequestProvider {
        return NetworkRequestProvider {
            buildRequest(param)
        }
    }

    private fun buildRequest(param: CjRequestParam): ApiRequest {
        val apiRequest = ApiRequest(if (param.isPurchase) YMKNetworkAPI.getCjPurchaseUrl() else YMKNetworkAPI.getCjEventUrl())
        // Only the basic parameters are appended, not the default set used by most other requests
        // here.
        YMKNetworkAPI.appendBasicParams(apiRequest)

        apiRequest.run {
            addParameter("cjevent", param.cjEvent)
            addParameter("oid", param.oid)
            addParameter("currency", param.currency)
            // cjevent, oid, currency and discount are sent for both kinds of request.
            addParameter("discount", param.discount.toString())
        }

        if (param.isPurchase) {
            apiRequest.run {
                addParameter("items", param.skuId)
                addParameter("amts", param.amount.toString())
                // A purchase is always reported as one item of skuId, with the amount sent as
                // amts. For example, an amount whose toString is "9.99" gives amts "9.99" and qtys
                // "1".
                addParameter("qtys", "1")
            }
        } else {
            apiRequest.run {
                // A non-purchase event sends the amount under "amount" instead, with no item
                // fields.
                addParameter("amount", param.amount.toString())
            }
        }
        return apiRequest
    }

    fun createParser(): ResponseConverter<ApiResponse> {
        return ResponseConverter { s: String -> toCjResponse(s) }
    }

    private fun toCjResponse(jsonString: String): ApiResponse {
        try {
            val response = ApiResponse(jsonString)
            if (response.status != YMKNetworkAPI.ResponseStatus.OK) {
                // A reply that parses but has a non-OK status is treated as a failure, just like
                // unparseable text.
                throw Throwable("The status is not OK.")
            }
            return response
        } catch (e: Throwable) {
            // Both failure cases leave the converter through Exceptions.of.
            throw Exceptions.of(e)
        }
    }
}
