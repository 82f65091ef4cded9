/*
 * Creates the task for this app setting and reads the reply as a SettingsResponse.
 * createVellezoAppSettingTask forwards to VellezoRequestFactory.createVellezoTask. That method
 * pairs a provider, which builds the ApiRequest from a NetworkTaskContext on demand, with a Gson
 * converter.
 */
package app.network.request

import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import app.response.GsonBaseResponse
import app.response.SettingsResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.network.RequestTask
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import app.content.LocaleHelper
import kotlin.jvm.JvmStatic

/**
 * Builds the app setting request whose type is ai_face_attr_vellezo.
 */
class VellezoRequest {

    object VellezoRequestFactory {
        private fun buildVellezoRequest(networkTaskContext: NetworkTaskHelper.NetworkTaskContext): ApiRequest {
            // Platform, product, version and versiontype are copied one field at a time from the
            // context instead of through addContextParams. lang comes from Value.
            val httpRequest = ApiRequest(YMKNetworkAPI.getAppSettingUrl())
            httpRequest.addParam("platform", networkTaskContext.platform)
            httpRequest.addParam("product", networkTaskContext.product)
            httpRequest.addParam("version", networkTaskContext.version)
            httpRequest.addParam("versiontype", networkTaskContext.versionType)
            // contentver is the integer 2 here, while the NFT entry request sends the string 1.0
            // to the same app setting URL.
            httpRequest.addParam("contentver", 2)
            httpRequest.addParam("lang", Value.getLanguage())
            httpRequest.addParam("type", "ai_face_attr_vellezo")
            // The country param is filled by LocaleHelper, the same way the feature notices
            // request adds it.
            LocaleHelper.addRegionTo(httpRequest, "country")
            Log.debug("GetVellezoAIAppSetting", "GetVellezoAIAppSetting request url: " + httpRequest.toUrl())
            return httpRequest
        }

        fun createVellezoParser(): ResponseConverter<SettingsResponse> {
            return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson,
                object : com.google.gson.reflect.TypeToken<SettingsResponse>() {})
        }

        fun createVellezoProvider(info: NetworkTaskHelper.NetworkTaskContext): RequestProvider {
            // The context goes both to the lambda, which reads its fields when the request is
            // built, and to NetworkRequestProvider.
            return NetworkRequestProvider(
                { buildVellezoRequest(info) }, info)
        }

        @JvmStatic
        fun createVellezoTask(channelId: NetworkTaskHelper.NetworkTaskContext): RequestTask.Builder<SettingsResponse> {
            // The parameter named channelId is the NetworkTaskContext itself and is passed
            // straight to the provider.
            return RequestTask.Builder(createVellezoProvider(channelId), createVellezoParser())
        }
    }

    companion object {

        @JvmStatic
        fun createVellezoAppSettingTask(networkTaskContext: NetworkTaskHelper.NetworkTaskContext): RequestTask.Builder<SettingsResponse> {
            // The companion entry point hands off to the factory; @JvmStatic lets Java callers
            // call it as a static method of VellezoRequest.
            return VellezoRequestFactory.createVellezoTask(networkTaskContext)
        }
    }
}
