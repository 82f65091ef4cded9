/*
 * Downloads the editor pick items from a setting chosen by feature flags and decodes them in two
 * passes. After the flags are initialized, getEditorChoice requests the ED_PICK_POSTS setting
 * keyed by the current date and parses the reply. It then parses the first result's metadata
 * string into the item list. Only one fetch runs at a time per instance, and each state is also
 * posted to resultLiveData.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.remote

import androidx.lifecycle.MutableLiveData
import app.content.Result2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.bc.BCEditorChoice
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.bc.BCGetEditorChoiceMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.bc.BCGetEditorChoiceSettingResponse
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.torletro.beautycircle.model.network.FeatureFlags
import com.google.common.util.concurrent.Uninterruptibles
import com.pf.common.utility.Log
import com.squareup.moshi.Moshi
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * Works with the editor choice API to get information.
 *
 */
class EditorChoiceRemoteDataSource(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    private val resultLiveData = MutableLiveData<Result2<List<BCEditorChoice>>>()

    private val fetching = AtomicBoolean(false)

    /**
     * Fetch editor choice items.
     */
    suspend fun getEditorChoice(): Result2<List<BCEditorChoice>> = withContext(ioDispatcher) {
        // A request is already running.
        if (!fetching.compareAndSet(false, true)) {
            // Concurrent callers get Info with no data at once instead of waiting for the running
            // fetch.
            return@withContext Result2.Info()
        }
        resultLiveData.postValue(Result2.Info())

        val millis = System.currentTimeMillis()
        // Locale.US keeps the yyyyMMdd key in ASCII digits; the date follows the device's default
        // time zone, so the key changes at local midnight.
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
        val postKey = sdf.format(millis)

        try {
            // Runs before FeatureFlags.response is read, so the editor picks id comes from the
            // initialized flags.
            FeatureFlags.getInstance().waitForInit()

            val editorPicksId = FeatureFlags.response?.misc?.listEditorPicks

            // A missing listEditorPicks id is passed on as an empty string rather than ending the
            // request here.
            val responseJson = Uninterruptibles.getUninterruptibly(
                Factory.getSetting(editorPicksId.orEmpty(), "ED_PICK_POSTS", postKey).toFuture()
            )
            Log.debug(TAG, "Get response finish")
            val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
            val editorChoiceResponse = moshi.adapter(BCGetEditorChoiceSettingResponse::class.java)
                .fromJson(responseJson)
            Log.debug(TAG, "editorChoiceResponse: $editorChoiceResponse")
            // The metadata field is itself a JSON string that needs a second parse; an empty
            // results list or a null parse throws here and ends as Failure.
            val editorChoiceMetaData = editorChoiceResponse!!.results[0].metadata
            val metadata = moshi.adapter(BCGetEditorChoiceMetadata::class.java)
                .fromJson(editorChoiceMetaData)
            val copyResult = metadata!!.items

            resultLiveData.postValue(
                Result2.Success(data = copyResult)
            )
            Log.debug(TAG, "metadata = ${metadata.items}")
            Result2.Success(data = copyResult)
        } catch (e: Exception) {
            Log.errorThrowable(TAG, "getEditorChoice error", e)
            resultLiveData.postValue(Result2.Failure(e))
            Result2.Failure(e)
        } finally {
            fetching.set(false)
        }
    }

    companion object {
        private const val TAG = "EditorChoiceRemoteDataSource"
    }

}
