/*
 * Runs a conversion-tracking request and reports it through LiveData.
 * postConversionTrackingRequest posts LOADING. Then getServerResponse moves to the IO dispatcher,
 * reads the advertising ID and builds a query from fixed keys and device values. It hands the HTTP
 * reply to ServerResponseTask for JSON parsing. Any failure on that path comes back as null, which
 * the launcher turns into ERROR plus a message, while a parsed response is posted with DONE. The
 * response LiveData starts with an empty ConversionTrackingResponse, so observers have a value
 * before any request.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.appconversiontracking

import android.app.Application
import android.content.Context
import android.os.Build

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.MutableLiveData

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.appconversiontracking.ConversionTrackingResponse

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.renvivel.model.Model
import com.pf.common.utility.ApiRequest
import com.pf.common.utility.Log
import com.pf.common.utility.NetTask
import com.pf.common.utility.PromisedTask

import java.net.HttpURLConnection

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlinx.coroutines.Dispatchers

class AppConversionTrackingViewModel(application: Application) : AndroidViewModel(application) {

    private val appContext: Context = getApplication<Application>().applicationContext
    private val statusLiveData: MutableLiveData<AppConversionTrackingApiStatus> = MutableLiveData<AppConversionTrackingApiStatus>()
    /**
     * postValue delivers on the main thread later, so this default appears asynchronously rather
     * than at construction.
     */
    private val responseLiveData: MutableLiveData<ConversionTrackingResponse> = MutableLiveData<ConversionTrackingResponse>().apply { postValue(ConversionTrackingResponse()) }
    private val messageLiveData: MutableLiveData<String> = MutableLiveData()

    val conversionTrackingResponse: LiveData<ConversionTrackingResponse>
        get() = responseLiveData

    val apiStatus: LiveData<AppConversionTrackingApiStatus>
        get() = statusLiveData

    /**
     * getAdvertisingIdInfo blocks and must stay off the main thread; it is only called inside
     * getServerResponse's IO context. On any exception the fallback has an empty id and
     * limit-ad-tracking set, so the request then sends lat=1.
     */
    private suspend fun fetchAdvertisingInfo(): AdvertisingIdClient.Info {
        return try {
            AdvertisingIdClient.getAdvertisingIdInfo(appContext)
        } catch (ex: Exception) {
            Log.errorThrowable(TAG, "getAdvertisingIdInfo failed", ex)
            AdvertisingIdClient.Info("", true)
        }
    }

    private suspend fun getServerResponse(): ConversionTrackingResponse? {
        return withContext(Dispatchers.IO) {
            try {
                val apiRequest = ApiRequest(BASE_URL).apply {
                    addParameter(DEV_TOKEN_KEY, DEV_TOKEN_VALUE)
                    addParameter(LINK_ID_KEY, LINK_ID_VALUE)
                    addParameter(APP_EVENT_TYPE_KEY, APP_EVENT_TYPE_VALUE)
                    val advertisingInfo = fetchAdvertisingInfo()
                    addParameter(RDID_KEY, advertisingInfo.id)
                    addParameter(ID_TYPE_KEY, ID_TYPE_VALUE)
                    addParameter(LAT_KEY, if (advertisingInfo.isLimitAdTrackingEnabled) "1" else "0")
                    val appVersion = Globals.getAppVersion()
                    addParameter(APP_VERSION_KEY, appVersion)
                    addParameter(OS_VERSION_KEY, Build.VERSION.RELEASE)
                    // app_version and sdk_version both carry the same app version string.
                    addParameter(SDK_VERSION_KEY, appVersion)
                    // Whole seconds since the epoch; integer division truncates, so 12,999 ms
                    // gives "12".
                    addParameter(TIMESTAMP_KEY, (System.currentTimeMillis() / 1000).toString())
                }
                // The HTTP reply feeds ServerResponseTask, whose result is returned here. Any
                // exception in building or sending the request is logged and collapsed to null,
                // the same outcome as a rejected reply.
                NetTask.getNoRetry().execute2(apiRequest).setNext(ServerResponseTask()).get2()
            }  catch (ex: Exception) {
                Log.error(TAG, ex.toString())
                null
            }
        }
    }

    private class ServerResponseTask : PromisedTask<NetTask.HttpResponse, Void?, ConversionTrackingResponse>() {
        override fun doWork(httpResponse: NetTask.HttpResponse): ConversionTrackingResponse? {
            var resp: ConversionTrackingResponse? = null
            // Only status 200 with a non-empty body is parsed; a 204, or a 200 with an empty body,
            // yields null.
            if (httpResponse.statusCode == HttpURLConnection.HTTP_OK
                && !httpResponse.body.isNullOrEmpty()) {
                resp = Model.parseFromJSON(ConversionTrackingResponse::class.java, httpResponse.body)
            } else {
                Log.debug(TAG, "Get response failed")
            }
            return resp
        }
    }

    /**
     * Returns the launched Job so a caller can wait for or cancel it. postValue keeps only the
     * latest pending value, so observers may see DONE or ERROR without LOADING when the request
     * ends quickly.
     */
    fun postConversionTrackingRequest(): Job = viewModelScope.launch {
        statusLiveData.postValue(AppConversionTrackingApiStatus.LOADING)
        try {
            // null here covers both failed requests and non-200 or empty replies, so they share
            // the ERROR path.
            val response = getServerResponse()
            if (response != null) {
                responseLiveData.postValue(response)
                statusLiveData.postValue(AppConversionTrackingApiStatus.DONE)
            } else {
                statusLiveData.postValue(AppConversionTrackingApiStatus.ERROR)
                messageLiveData.postValue("Response is null")
            }
        }  catch (ex: Exception) {
            statusLiveData.postValue(AppConversionTrackingApiStatus.ERROR)
            messageLiveData.postValue(ex.message)
            Log.error(TAG, ex.toString())
        }
    }

    companion object {
        private const val TAG = "AppConversionTrackingViewModel"
        private const val BASE_URL = "https://www.googleadservices.com/pagead/conversion/app/1.0"
        private const val DEV_TOKEN_KEY = "dev_token"
        private const val DEV_TOKEN_VALUE = "YOUR_DEV_TOKEN"
        private const val LINK_ID_KEY = "link_id"
        private const val LINK_ID_VALUE = "YOUR_LINK_ID"
        private const val APP_EVENT_TYPE_KEY = "app_event_type"
        private const val APP_EVENT_TYPE_VALUE = "first_open"
        private const val RDID_KEY = "rdid"
        private const val ID_TYPE_KEY = "id_type"
        private const val ID_TYPE_VALUE = "advertisingid"
        private const val LAT_KEY = "lat"
        private const val APP_VERSION_KEY = "app_version"
        private const val OS_VERSION_KEY = "os_version"
        private const val SDK_VERSION_KEY = "sdk_version"
        private const val TIMESTAMP_KEY = "timestamp"
    }
}
