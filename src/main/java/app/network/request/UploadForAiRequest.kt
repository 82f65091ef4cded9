/*
 * Uploads an image file to the AI service as multipart form data and returns a URL response.
 * buildRequest reads the brand's mode and S3 region and loads the whole file. It then signs the
 * file name, a fresh nonce, the region and the ttl with S3FileUploader, and sends that same nonce
 * alongside the signature. It runs lazily inside the Callable, and the reply is decoded with the
 * shared Gson instance into a UrlResponse.
 */
package app.network.request

import android.text.TextUtils
import app.net.SneakyThrow
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.google.gson.reflect.TypeToken
import app.response.GsonBaseResponse
import app.response.UrlResponse
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import org.apache.commons.io.FileUtils
import java.io.File
import java.util.Objects
import java.util.concurrent.Callable

class UploadForAiRequest {
    companion object {
        private val uploadTag = "UploadForAI"

        @JvmStatic
        fun createRequestTask(file: File): RequestProvider {
            return NetworkRequestProvider(Callable<ApiRequest> { buildRequest(file) })
        }

        @JvmStatic
        fun createResponseParser(): ResponseConverter<UrlResponse?> {
            return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, UploadForAiRequest.Companion.UploadForAiResponseType())
        }

        private fun buildRequest(file: File): ApiRequest {
            // The mode value is used as the ttl, both as a parameter and, in string form, inside
            // the signature.
            val ttl = ConsultationModeUnit.getCurrentBrandSetting().getMode()
            val region = ConsultationModeUnit.getCurrentBrandSetting().getS3Region()

            val request = ApiRequest(YMKNetworkAPI.getUploadForAiUrl())
            request.setContentType("multipart/form-data")
            val nonce = S3FileUploader.createNonce()
            try {
                YMKNetworkAPI.addAiServiceParameters(request)
                // readFileToByteArray loads the entire file into memory, so memory use grows with
                // file size. An IOException raised here lands in the catch below.
                request.addFile("file", FileUtils.readFileToByteArray(file), "application/octet-stream", file.name)
                request.addParameter("ttl", ttl)
                // A null or empty region is not sent as a parameter, but the same region value
                // still goes into computeSignature.
                if (!TextUtils.isEmpty(region)) {
                    request.addParameter("region", region)
                }
                request.addParameter("signature", S3FileUploader.computeSignature(file.name, nonce, region, ttl.toString()))
                request.addParameter("nonce", nonce)
            } catch (t: Throwable) {
                throw Objects.requireNonNull(SneakyThrow.rethrow(t))
            }
            Log.debug(uploadTag, "UploadForAI request url: " + request.getUrl())

            return request
        }

        private class UploadForAiResponseType : TypeToken<UrlResponse?>() {}
    }

}
