/*
 * Builds a provider and a parser for fetching the NFTs owned by an access code. The provider's
 * lambda sends the access code as a JSON body param to a fixed path on the NFT host, and the
 * parser reads the reply as a NftInfoResponse.
 */
package app.network.request

import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import app.response.GsonBaseResponse
import app.response.NftInfoResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import kotlin.jvm.JvmStatic

object NftLookRequest {
    @JvmStatic
    fun createNftLookTask(accessCode: String): RequestProvider {
        return NetworkRequestProvider { buildNftLookRequest(accessCode) }
    }

    @JvmStatic
    fun createNftLookParser(): ResponseConverter<NftInfoResponse> {
        return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, object : com.google.gson.reflect.TypeToken<NftInfoResponse>() {});
    }

    private fun buildNftLookRequest(accessCode: String): ApiRequest {
        // The host comes from getNftBaseUrl each time the request is built, so a later init
        // response or testbed switch takes effect.
        val httpRequest = ApiRequest(getNftBaseUrl() + "/api/v1.0/nft/getOwnNft")
        httpRequest.addBodyParam("accessCode", accessCode)
        httpRequest.setContentType("application/json")
        Log.debug("GetNftLook", "getRequestProvider() httpRequest = ${httpRequest.toUrl()}")
        return httpRequest
    }

    fun getNftBaseUrl(): String {
        // With no init response the base is an empty string and the URL is only the path.
        // Otherwise the testbed flag chooses ymkNftTestbed over ymkNft.
        val initResp = YMKInitDomainHandler.getInitResponse() ?: return ""
        return if (YMKNetworkAPI.isTestbed()) initResp.info.ymkNftTestbed else initResp.info.ymkNft
    }
}
