/*
 * Builds the store lookup for one store id with the default parameters, plus a Gson converter for
 * its reply. createRequest returns only the provider, so callers pair it with createParser.
 */
package app.network.request

import app.response.GetDeviceInfoResponse
import app.response.GsonBaseResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.google.gson.reflect.TypeToken
object StoreRequest {
    @JvmStatic
    fun createRequest(storeId: String): RequestProvider {
        return NetworkRequestProvider { buildRequest(storeId) }
    }

    private fun buildRequest(storeId: String): ApiRequest {
        return ApiRequest(YMKNetworkAPI.getStoreUrl()).apply {
            YMKNetworkAPI.appendDefaultParams(this)
            addParameter("storeId", storeId)
        }
    }

    @JvmStatic
    fun createParser(): ResponseConverter<GetDeviceInfoResponse> {
        // The reply is decoded as GetDeviceInfoResponse, so the store endpoint's JSON is mapped
        // onto that type's fields.
        return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, StoreResponseType())
    }

    private class StoreResponseType : TypeToken<GetDeviceInfoResponse>()
}
