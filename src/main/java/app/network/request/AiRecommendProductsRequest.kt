/*
 * Asks the AI recommendation service for products that match an uploaded image. createRequestTask
 * defers buildRequest into a Callable. createResponseParser decodes the body with the shared Gson
 * instance into a ProductResponse, using the AiRecommendProductsResponseType token. The brand id
 * is read from ConsultationModeUnit when the request is built, not when the task is created, so a
 * brand change in between is picked up.
 */
package app.network.request

import app.net.SneakyThrow
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.google.gson.reflect.TypeToken
import app.response.GsonBaseResponse
import app.response.ProductResponse
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import java.util.Objects
import java.util.concurrent.Callable

class AiRecommendProductsRequest {
    companion object {
        private val requestName = "GetAIRecommendProducts"
        private val uploadOption = "take_photo"

        @JvmStatic
        fun createRequestTask(imageUrl: String, mainColorEyeShadow: Boolean): RequestProvider {
            return NetworkRequestProvider(Callable { buildRequest(imageUrl, mainColorEyeShadow) })
        }

        @JvmStatic
        fun createResponseParser(): ResponseConverter<ProductResponse> {
            return ResponseConverter.GsonResponseConverter(
                GsonBaseResponse.gson,
                AiRecommendProductsRequest.Companion.AiRecommendProductsResponseType()
            )
        }

        private fun buildRequest(imageUrl: String, mainColorEyeShadow: Boolean): ApiRequest {
            val request = ApiRequest(YMKNetworkAPI.getAiRecommendProductsUrl())
            // Any Throwable raised while adding parameters, including one from the brand lookup,
            // is passed to SneakyThrow.rethrow. requireNonNull lets its result serve as the throw
            // operand.
            try {
                YMKNetworkAPI.addAiServiceParameters(request)
                request.addParameter("imageUrl", imageUrl)
                request.addParameter("brandId", ConsultationModeUnit.getCurrentBrandSetting().getBrandId())
                request.addParameter("upload_option", uploadOption)
                request.addParameter("redis", "true")
                // The Boolean is sent in text form, "true" or "false".
                request.addParameter("maincoloreyeshadow", mainColorEyeShadow.toString())
            } catch (t: Throwable) {
                throw Objects.requireNonNull(SneakyThrow.rethrow(t))
            }
            Log.debug(requestName, "GetAIRecommendProducts request url: " + request.getUrl())
            return request
        }

        /**
         * A concrete TypeToken subclass keeps ProductResponse as the runtime type argument that
         * the Gson converter receives.
         */
        class AiRecommendProductsResponseType : TypeToken<ProductResponse>()
    }
}
