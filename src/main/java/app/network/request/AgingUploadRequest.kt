/*
 * Builds the multipart POST that uploads one photo file for face aging, and supplies a Gson
 * converter that reads the reply as AgingResponse. createRequest pairs the provider and the parser
 * in a RequestTask.Builder. The provider holds a lambda, so buildRequest reads the file and
 * chooses the URL only when the provider invokes it, not when createRequest is called.
 */
package app.network.request

import app.util.Exceptions
import app.response.AgingResponse
import app.response.GsonBaseResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.network.RequestMethod
import com.pf.common.network.RequestTask
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.Objects
import org.apache.commons.io.FileUtils

object AgingUploadRequest {
    @JvmStatic
    fun createRequest(file: File, key: String): RequestTask.Builder<AgingResponse> {
        return RequestTask.Builder<AgingResponse>(
            createRequestProvider(file, key),
            createParser()
        ).setRequestMethod(RequestMethod.POST)
    }

    @JvmStatic
    fun createRequestProvider(file: File, key: String): RequestProvider {
        return NetworkRequestProvider { buildRequest(file, key) }
    }

    private fun buildRequest(photo: File, apik: String): ApiRequest {
        val initResponse = YMKInitDomainHandler.getInitResponse()
        // The URL from the init response is used only when the response, its aiApi and a non-empty
        // aging value all exist. Otherwise, including before any init response has arrived, the
        // fixed face-aging URL is used.
        val url: String =
            if (initResponse != null && initResponse.aiApi != null && initResponse.aiApi.aging.isNotEmpty())
                initResponse.aiApi.aging
            else
                YMKNetworkAPI.getUrlForFaceAging()
        val request = ApiRequest(url).apply {
            setContentType("multipart/form-data")
        }
        try {
            request.apply {
                    // The MIME type is built from the extension as it stands: "face.jpg" gives
                    // "image/jpg", and a name with no extension gives "image/".
                    val imgPath = "image/" + photo.extension
                    // The whole file is loaded into memory. A missing or unreadable file throws
                    // here and is rethrown by the catch below.
                    addFileParameter("photo", FileUtils.readFileToByteArray(photo), imgPath, photo.name)
                    addParameter("apik", apik)
            }
        } catch (t: Throwable) {
            // requireNonNull makes the thrown value non-null even if Exceptions.of returns null,
            // failing with a NullPointerException in that case.
            throw Objects.requireNonNull(Exceptions.of(t))
        }
        Log.debug("UploadForFaceAging", "UploadForFaceAging request url: " + request.buildUrl())
        return request
    }

    @JvmStatic
    fun createParser(): ResponseConverter<AgingResponse> {
        return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson, AgingResponseType())
    }

    private class AgingResponseType : TypeToken<AgingResponse>()
}
