/*
 * Exposes the aging home content and a "photo button clicked" flag to the UI, and starts the aging
 * model download without running two at once. Home items come from the repository, and
 * refreshAgingHomeData asks the repository to reload them. Errors from that refresh go to
 * CoroutineErrorHandler, which logs them. The clicked flag is a persisted boolean that
 * firstTimePhotoButton mirrors. ClairLibLoader's ready flag is shared state: it is set before a
 * download starts and cleared when the download ends.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.aging.model.AgingHomeItem
import app.imagecache.ClairLibLoader
import app.ui.ToastHelper
import app.util.PreferencesWrapper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.repository.nonbc.AgingHomeRepository
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.pf.common.utility.DatabaseSharedPreferences
import com.pf.common.utility.Log
import com.pf.common.utility.NetworkUtils
import io.reactivex.internal.functions.Functions
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class AgingHomeViewModel(
    private val repository: AgingHomeRepository,
    private val application: Application
) : ViewModel() {

    companion object

    /**
     * Only the refresh coroutine uses this handler, so a failing repository call is logged instead
     * of being rethrown from the launch.
     */
    private class CoroutineErrorHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.errorThrowable("AgingHomeViewModel", "coroutine error!", exception)
        }
    }

    private val exceptionHandler = CoroutineErrorHandler()

    /**
     * The store is opened on first access, and that access happens inside the IO blocks below.
     */
    private val preferences by lazy {
        PreferencesWrapper(DatabaseSharedPreferences.getInstance("AgingHomeViewModel"))
    }

    val firstTimePhotoButton = MutableLiveData<Boolean>()

    /**
     * The builder runs when this is first observed and emits the repository's LiveData itself, so
     * observers must also observe the inner value.
     */
    val agingHomeItems: LiveData<LiveData<AgingHomeItem?>> = liveData {
        emit(repository.getAgingHome())
    }

    @SuppressLint("CheckResult")
    fun downloadModelIfIdle() {
        // The flag stays set while a download is running
        if(ClairLibLoader.isReady()) {
            Log.debug("AgingHomeViewModel","Already Download task execute")
            return
        }

        // The flag is set before subscribing, so a second call made while the download is running
        // returns at the check above.
        ClairLibLoader.setReady(true)

        ClairLibLoader.prepareAsync()
                .doFinally {
                    // doFinally runs after both success and error, so a failed download can be
                    // started again.
                    ClairLibLoader.setReady(false)
                }
                .subscribe( Functions.emptyConsumer(), { e ->
                    Log.errorThrowable("AgingHomeViewModel","downloadClairModel error!", e)
                    ToastHelper.show5("Network connect : " + NetworkUtils.networkState())
                } )
    }

    fun deleteAgingImageFolder() {
        viewModelScope.launch(Dispatchers.IO) {
            val agingFolder = File(DownloadFolderHelper.getAiAgingFolder())
            // listFiles gives null when the folder is missing, and the safe call then skips the
            // loop.
            agingFolder.listFiles()?.forEach {
                it.delete()
            }
            agingFolder.delete()
        }
    }

    fun launchDownloadModel() {
        // This runs on Main, so the flag check and set in downloadModelIfIdle happen on the main
        // thread.
        viewModelScope.launch(Dispatchers.Main) {
            downloadModelIfIdle()
        }
    }

    @SuppressLint("NullSafeMutableLiveData")
    fun loadFirstClickPhotoButton() {
        viewModelScope.launch(Dispatchers.Main) {
            // The preference is read on IO, and the result is assigned back on Main because
            // setting value must happen on the main thread.
            val firstTime = withContext(Dispatchers.IO) {
                preferences.getBoolean("is_clicked_photo_button", false)
            }
            firstTimePhotoButton.value = firstTime
        }
    }

    fun refreshAgingHomeData() {
        viewModelScope.launch(exceptionHandler) {
            repository.refreshAgingHome()
        }
    }

    fun updateFirstClickPhotoButton() {
        viewModelScope.launch(Dispatchers.Main) {
            // The LiveData is updated before the write, so the UI reacts without waiting for
            // storage.
            firstTimePhotoButton.value = true

            withContext(Dispatchers.IO) {
                preferences.setBoolean("is_clicked_photo_button", true)
            }
        }
    }

}
