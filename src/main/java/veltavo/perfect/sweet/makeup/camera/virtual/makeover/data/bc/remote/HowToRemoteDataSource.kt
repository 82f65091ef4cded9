/*
 * Fetches the how-to setting response on the IO dispatcher once feature flags are initialized,
 * decodes the JSON with the shared Moshi converter, and returns it as a Result2. Each state is
 * also posted to resultLiveData. An AtomicBoolean allows one fetch at a time per instance.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.remote

import androidx.lifecycle.MutableLiveData
import app.content.Result2
import app.norrovan.HowToSettingSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.MoshiConverter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.bc.BCGetHowToSettingResponse
import com.torletro.beautycircle.model.network.FeatureFlags
import com.google.common.util.concurrent.Uninterruptibles
import com.pf.common.utility.Log
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Works with the how to API to get information.
 *
 */
class HowToRemoteDataSource(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    private val resultLiveData = MutableLiveData<Result2<BCGetHowToSettingResponse>>()

    private val fetching = AtomicBoolean(false)

    /**
     * Fetch how-to settings.
     */
    suspend fun getHowToResponse(): Result2<BCGetHowToSettingResponse> = withContext(ioDispatcher) {
        // A request is already running.
        if (!fetching.compareAndSet(false, true)) {
            // The caller gets Info with no data and must ask again later; the running fetch is not
            // awaited.
            return@withContext Result2.Info()
        }
        resultLiveData.postValue(Result2.Info())

        try {
            FeatureFlags.getInstance().waitForInit()

            val response = Uninterruptibles.getUninterruptibly(
                HowToSettingSource.fetchHowToSettingTask().toFuture())

            Log.verbose(TAG, "response = $response")
            val copyResponse = MoshiConverter.moshiKotlinJsonConverter
                .adapter(BCGetHowToSettingResponse::class.java)
                .fromJson(response)

            // A null decode fails the non-null assertion, so the catch below returns Failure
            // instead of a Success with no data.
            resultLiveData.postValue(Result2.Success(data = copyResponse!!))
            Result2.Success(data = copyResponse)
        } catch (e: Exception) {
            Log.errorThrowable(TAG, "getHowTos() error", e)
            resultLiveData.postValue(Result2.Failure(e))
            Result2.Failure(e)
        } finally {
            fetching.set(false)
        }
    }

    companion object {
        private const val TAG = "HowToRemoteDataSource"
    }

}
