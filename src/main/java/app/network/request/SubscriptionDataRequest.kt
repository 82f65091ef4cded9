/*
 * Fetches subscription data and turns the JSON into a GetSubscriptionDataResponse.
 * createRequestTask returns a RequestTask.Builder that already holds a lazily built request
 * provider and a parser, so callers only configure and run it. Parsing goes through
 * Model.parseFromJSON rather than the shared Gson converter.
 */
package app.network.request

import com.pf.common.network.ResponseConverter
import app.util.Exceptions
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetSubscriptionDataResponse
import com.renvivel.model.Model
import com.pf.common.network.RequestTask
import com.pf.common.utility.ApiRequest
import com.pf.common.network.RequestProvider
import java.util.concurrent.Callable

object SubscriptionDataRequest {

    /**
     * Build an HTTP request for sending to the server.
     */
    fun buildRequest(): ApiRequest {
        val request = ApiRequest(YMKNetworkAPI.getSubscriptionDataUrl())
        // Subscription parameters are the only values added to the base URL.
        YMKNetworkAPI.addSubscriptionParameters(request);
        return request
    }

    /**
     * Each call creates a fresh provider and parser, so no two builders share them.
     */
    fun createRequestTask(): RequestTask.Builder<GetSubscriptionDataResponse?> {
        return RequestTask.Builder<GetSubscriptionDataResponse?>(createRequestProvider(), createResponseParser())
    }

    private fun createRequestProvider(): RequestProvider {
        return NetworkRequestProvider(Callable<ApiRequest?> {
            SubscriptionDataRequest.buildRequest()
        })
    }

    private fun createResponseParser(): ResponseConverter<GetSubscriptionDataResponse?> {
        // The converter is a lambda that hands each response body to parseResponse.
        return ResponseConverter<GetSubscriptionDataResponse?> { response ->
            SubscriptionDataRequest.parseResponse(response)
        }
    }

    /**
     * Any Throwable from Model.parseFromJSON is rethrown through Exceptions.of, so a failed parse surfaces
     * as an exception rather than a null result.
     */
    fun parseResponse(responseContent: String?): GetSubscriptionDataResponse? {
        try {
            return Model.parseFromJSON<GetSubscriptionDataResponse>(
                GetSubscriptionDataResponse::class.java,
                responseContent
            )
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }
}
