/*
 * Builds the multipart upload of one file to the AIBA endpoint, signed with values from the
 * current consultation brand setting, and a Gson converter for the RecommendationResponse reply.
 * Unlike the aging upload, createRequest returns only the provider, so callers pair it with
 * createParser themselves. buildRequest runs inside the provider's lambda, so the brand setting
 * and the file contents are read at that time.
 */
package app.network.request

import android.text.TextUtils
import app.util.Exceptions
import app.response.GsonBaseResponse
import app.response.RecommendationResponse
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.Objects
import org.apache.commons.io.FileUtils

object AibaUploadRequest {
    private val tag = "UploadForAIBA"

    @JvmStatic
    fun createRequest(file: File, timestamp: Long): RequestProvider {
        return NetworkRequestProvider {
            buildRequest(file, timestamp)
        }
    }

    @JvmStatic
    fun createParser(): ResponseConverter<RecommendationResponse> {
        return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, AibaResponseType())
    }

    private fun buildRequest(file: File, timestamp: Long): ApiRequest {
        // ttl and region come from two separate reads of the brand setting. Both feed the
        // signature as well as the parameters.
        val ttl = ConsultationModeUnit.getCurrentBrandSetting().watermarkDays
        val region = ConsultationModeUnit.getCurrentBrandSetting().s3Region
        val request = ApiRequest(YMKNetworkAPI.getUploadForAibaUrl()).apply {
            setContentType("multipart/form-data")
        }
        try {
            request.apply {
                YMKNetworkAPI.appendDefaultParams(request)
                // The file is sent as generic binary, whatever its real type.
                addFileParameter("file", FileUtils.readFileToByteArray(file), "application/octet-stream", file.name)
                addParameter("ttl", ttl)
                // A null or empty region is left out of the parameters, yet the same value still
                // goes into computeSignature below.
                if (!TextUtils.isEmpty(region)) {
                    addParameter("region", region)
                }
                // The signature covers the file name, timestamp, region and ttl as strings. The
                // timestamp parameter after it carries the same value that was signed.
                addParameter("signature", S3FileUploader.computeSignature(file.name, timestamp.toString(), region, ttl.toString()))
                addParameter("timestamp", timestamp)
            }
        } catch (t: Throwable) {
            throw Objects.requireNonNull(Exceptions.of(t))
        }
        Log.debug(tag, "UploadForAIBA request url: ${request.buildUrl()}")
        return request
    }

    private class AibaResponseType : TypeToken<RecommendationResponse>()
}
