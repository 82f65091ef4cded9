/*
 * Fetches the aging home content: a blocking network request returns JSON, which is parsed, and
 * the landing and time-travel video URLs are taken from its file list. Both videos are then
 * downloaded and unzipped through AgingHomeRemoteDataSourceHelper, and their paths plus the custom
 * labels become an AgingHome. The same Result2 is posted to the private LiveData and returned to
 * the caller. The LiveData's Info state and the fetching flag together stop a second concurrent
 * call from starting another fetch, and such a call gets an empty Info instead.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel

import androidx.lifecycle.MutableLiveData
import app.appinfo.PfCommons
import app.content.Result2
import app.util.FileUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.MoshiConverter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc.AgingHome
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc.AgingHomeResponse
import com.google.common.util.concurrent.Uninterruptibles
import com.pf.common.utility.Log
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

object AgingHomeRemoteDataSource {
    private const val TAG = "AgingHomeRemoteDataSource"

    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    private val agingHome = MutableLiveData<Result2<AgingHome>>()

    private val fetching = AtomicBoolean(false)

    suspend fun getAgingHome(): Result2<AgingHome> = withContext(dispatcher) {
        // postValue is applied later on the main thread, so the Info check alone can miss a fetch
        // that has just begun; compareAndSet closes that gap by claiming the flag atomically.
        if (agingHome.value is Result2.Info || !fetching.compareAndSet(false, true)) {
            Log.debug(TAG, "getAgingHome(): already performing! early return!")
            return@withContext Result2.Info()
        }

        agingHome.postValue(Result2.Info())

        fun parseResponse(response: String): AgingHomeResponse? {
            Log.verbose(TAG, "response = $response")
            return MoshiConverter.moshiKotlinJsonConverter.adapter(AgingHomeResponse::class.java).fromJson(response)
        }

        try {
            // Blocks until the request and parse finish; a request failure or a null parse result
            // throws here and is handled by the catch below.
            val taskResult = Uninterruptibles.getUninterruptibly(
                AgingHomeRemoteDataSourceHelper.getAgingHomeTaskBuilder()
                    .map(::parseResponse)
                    .toFuture()
            )!!

            // Picks the first file entry whose name contains the marker, falling back to an empty
            // URL when none matches.
            val landingPageUrl = taskResult.result.files.firstOrNull { it.fileName.contains("Landing_Page") }?.URL ?: ""
            val timeTravelUrl = taskResult.result.files.firstOrNull { it.fileName.contains("Time_Travel") }?.URL ?: ""

            // coroutineScope returns only after its async child completes, so the landing download
            // finishes before the time-travel download starts.
            val landingVideoDef = coroutineScope {
                async {
                    // Remove the folder left by the older landing video download
                    if (File(PfCommons.getAppContext().filesDir, "aging_landing_video").exists()) {
                        FileUtils2.delete(File(PfCommons.getAppContext().filesDir, "aging_landing_video"))
                    }
                    AgingHomeRemoteDataSourceHelper.downloadVideo(landingPageUrl, "aging_landing_video_2")
                }
            }
            val timeTravelVideoDef = coroutineScope {
                async {
                    AgingHomeRemoteDataSourceHelper.downloadVideo(timeTravelUrl, "aging_time_travel_video")
                }
            }
            val landingVideo = landingVideoDef.await()
            val timeTravelVideo = timeTravelVideoDef.await()

            val home = AgingHome(
                landingVideo?.path ?: "",
                timeTravelVideo?.path ?: "",
                taskResult.result.settings.landingPage.customLabelList
            )

            Log.debug(TAG, "agingHome.landingVideoPath = ${home.landingVideoPath}")
            Log.debug(TAG, "agingHome.timeTravelVideoPath = ${home.timeTravelVideoPath}")

            agingHome.postValue(Result2.Success(home))
            Result2.Success(home)
        } catch (e: Exception) {
            Log.errorThrowable(TAG, "getAgingHome()", e)
            agingHome.postValue(Result2.Failure(e))
            Result2.Failure(e)
        } finally {
            // Runs on success and on failure alike, so the next call can fetch again.
            fetching.set(false)
        }
    }
}
