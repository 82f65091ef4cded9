/*
 * Builds the look-category tree request for a given tree type and channel. create hands
 * NetworkRequestProvider a lambda over buildParams plus the channel context, and responseType
 * decodes the reply into TreeResponse with Gson. The query carries channel parameters, language,
 * two content versions, a fixed APP mode, edit/live flags that depend on the tree type, and the
 * region under the name country.
 */
package app.network.request

import app.content.LocaleHelper
import app.response.GsonBaseResponse
import app.response.TreeResponse
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.google.gson.reflect.TypeToken
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter

class LookCategoryRequests {
    companion object {
        @JvmStatic
        fun create(lookTreeType: LookCategoryUnit.LookTreeType,
                   channelId: NetworkTaskHelper.NetworkTaskContext): RequestProvider {
            return NetworkRequestProvider({ buildParams(channelId, lookTreeType) }, channelId)
        }

        @JvmStatic
        fun responseType(): ResponseConverter<TreeResponse> {
            return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, object : TypeToken<TreeResponse>() {})
        }

        private fun buildParams(channelId: NetworkTaskHelper.NetworkTaskContext,
                                lookTreeType: LookCategoryUnit.LookTreeType): ApiRequest {
            val httpRequest = ApiRequest(YMKNetworkAPI.getLookCategoryUrl())
            YMKNetworkAPI.addChannelParams(httpRequest, channelId)
            httpRequest.addParam("lang", Value.getLanguage())
            // The template content version is converted to a string, while the category version is
            // passed as it stands.
            httpRequest.addParam("contentVer", TemplateUtils.CONTENT_VERSION.toString())
            httpRequest.addParam("categoryContentVer", Value.ContentVersion.CATEGORY)
            httpRequest.addParam("mode", "APP")
            // Only EDIT and LIVE send the flags, and exactly one of them is true. EDIT gives
            // editMode=true and liveMode=false; LIVE gives editMode=false and liveMode=true; any
            // other tree type sends neither parameter.
            if (lookTreeType === LookCategoryUnit.LookTreeType.EDIT
                || lookTreeType === LookCategoryUnit.LookTreeType.LIVE) {
                httpRequest.addParam("editMode", lookTreeType === LookCategoryUnit.LookTreeType.EDIT)
                httpRequest.addParam("liveMode", lookTreeType === LookCategoryUnit.LookTreeType.LIVE)
            }
            LocaleHelper.addRegionTo(httpRequest, "country")
            return httpRequest
        }
    }
}
