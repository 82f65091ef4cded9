/*
 * Backs the aging home screen: it exposes the repository's aging home data, asks the repository to
 * refresh it, and starts downloading the aging result for an uploaded path. The download is an Rx
 * stream observed on the main thread, and its outcome goes to downloadSuccess or downloadError.
 * Every subscription is kept in a list and disposed when the view model is cleared. Refresh
 * failures are logged by a coroutine exception handler.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import io.reactivex.disposables.Disposable
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.repository.nonbc.AgingHomeRepository
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.AiAgingUtils
import com.pf.common.utility.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import app.aging.model.AgingHomeItem
import io.reactivex.android.schedulers.AndroidSchedulers
class AgingTimeTravelViewModel(
    private val agingHomeRepository: AgingHomeRepository,
    private val application: Application
) : ViewModel() {

    private val exceptionHandler: CoroutineExceptionHandler =
        AgingTimeTravelExceptionHandler(CoroutineExceptionHandler)

    /**
     * Every subscription from uploadPhoto is collected here, and all of them are disposed together
     * in onCleared.
     */
    private val disposableList: ArrayList<Disposable> by lazy { ArrayList<Disposable>() }

    /**
     * The builder emits the repository's LiveData once, when first observed. Observers must then
     * observe that inner LiveData to get items, which may be null.
     */
    val agingHomeItems: LiveData<LiveData<AgingHomeItem?>> = liveData {
        emit(agingHomeRepository.getAgingHome())
    }

    val downloadSuccess = MutableLiveData(false)

    val downloadError = MutableLiveData<Throwable?>(null)

    override fun onCleared() {
        super.onCleared()
        disposeAll()
    }

    private fun disposeAll() {
        disposableList.forEach { it.dispose() }
    }

    fun uploadPhoto(uploadPath: String) {
        val d = AiAgingUtils.download(uploadPath)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ // onSuccess
                Log.debug(TAG, "downloadAgingResponse success!")
                downloadSuccess.value = true
            }, { // onError
                Log.errorThrowable(TAG, "downloadAgingResponse(): downloadAgingResponse", it)
                downloadError.value = it
            })
        disposableList.add(d)
    }

    fun refreshAgingHomeData() {
        // Exceptions thrown by the refresh are logged by exceptionHandler rather than propagating.
        viewModelScope.launch(exceptionHandler) {
            agingHomeRepository.refreshAgingHome()
        }
    }

    class AgingTimeTravelExceptionHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.errorThrowable(TAG, "coroutine error!", exception)
        }
    }

    companion object {
        private const val TAG = "AgingHomeViewModel"
    }

}
