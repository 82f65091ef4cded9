/*
 * Builds the POST task that requests a face aging token. buildFaceAgingTokenRequest in the
 * companion delegates to the factory. The factory pairs a provider, which builds the multipart
 * form request on demand, with a Gson converter into TokenResponse.
 */
package app.network.request

import app.util.Exceptions
import com.pf.common.network.RequestProvider
import com.pf.common.network.ResponseConverter
import app.response.GsonBaseResponse
import app.response.TokenResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.network.RequestMethod
import com.pf.common.network.RequestTask
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import inapp.billing.ApiKeyCodec
import java.util.Objects
import kotlin.jvm.JvmStatic

class FaceAgingTokenRequest {

  object FaceAgingTokenFactory {
    private fun buildTokenRequest(): ApiRequest {
      val formUrl = YMKNetworkAPI.getFaceAgingTokenUrl()
      val request = ApiRequest(formUrl)
      // The form carries a client id, a secret key produced by ApiKeyCodec.decode and a grant
      // type, sent as multipart/form-data.
      request.setContentType("multipart/form-data")
      try {
        request.addParam("clientId", "YOUR_CLIENT_ID")
        request.addParam("secretKey",
          ApiKeyCodec.decode("BSIdMvNgPcDAPdUGDL1wBDwxZSdcPPAfIAI8SxECJAl=", "YOUR_SECRET_PASSPHRASE"))
        request.addParam("grant_types", "agingKey")
      } catch (e: Throwable) {
        // Any Throwable raised while the params are added, including one from the decode call, is
        // wrapped by Exceptions.of and rethrown, so the failure comes out of the supplier.
        throw Objects.requireNonNull(Exceptions.of(e))
      }
      Log.verbose("GetFaceAgingApiToken", "request url: " + request.toUrl())
      return request
    }

    @JvmStatic
    fun createResponseParser(): ResponseConverter<TokenResponse> {
      return ResponseConverter.GsonResponseConverter(GsonBaseResponse.gson,
        object : com.google.gson.reflect.TypeToken<TokenResponse>() {})
    }

    @JvmStatic
    fun createTokenTask(): RequestTask.Builder<TokenResponse> {
      return RequestTask.Builder(
        createTokenProvider(), createResponseParser()
      )
        .setRequestMethod(RequestMethod.POST)
    }

    @JvmStatic
    fun createTokenProvider(): RequestProvider {
      // The trailing lambda defers building, so the decode call runs only when the supplier is
      // invoked.
      return NetworkRequestProvider {buildTokenRequest()}
    }
  }

  companion object {
    @JvmStatic
    fun buildFaceAgingTokenRequest(): RequestTask.Builder<TokenResponse> {
      return FaceAgingTokenFactory.createTokenTask()
    }
  }
}
