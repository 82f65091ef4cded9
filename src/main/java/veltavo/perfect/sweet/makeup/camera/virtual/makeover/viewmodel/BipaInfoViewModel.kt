/*
 * Holds the BIPA dialog status and the user's BIPA agreement as LiveData. prepareBipaData
 * subscribes to ConsultationBipaDataModel.prepareBipaDialogData and maps success or error to
 * bipaDataStatus on the main thread. The caller owns the returned Disposable and decides when to
 * dispose it. agreeBipa stores the choice and then refreshes isAgreedBipa by reading the stored
 * value back.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.reactivex.disposables.Disposable
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.BIPADataStatus
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.ConsultationBipaDataModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import io.reactivex.android.schedulers.AndroidSchedulers
class BipaInfoViewModel(val application: Application) : ViewModel() {

    /**
     * Logs exceptions from coroutines that have this element in their context, registered under
     * the key passed in.
     */
    class CoroutineErrorHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("BipaInfoViewModel", "coroutine error!", exception)
        }
    }

    /**
     * Built with the CoroutineExceptionHandler companion key, so coroutine machinery finds it in a
     * context as the standard exception handler.
     */
    val exceptionHandler: CoroutineExceptionHandler = CoroutineErrorHandler(CoroutineExceptionHandler)

    val bipaDataStatus: MutableLiveData<BIPADataStatus> by lazy {
        MutableLiveData<BIPADataStatus>(BIPADataStatus.INITIALIZED)
    }

    val isAgreedBipa: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>(false)
    }

    /**
     * Only the success or failure reaches bipaDataStatus; the result value itself is only logged.
     */
    fun prepareBipaData(countryCode: String, stateCode: String, brandId: String): Disposable {
        return ConsultationBipaDataModel.prepareBipaDialogData(countryCode, stateCode, brandId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    Log.d("BipaInfoViewModel", "prepareBipaData() complete! result = $result")
                    // Setting value needs the main thread, which
                    // observeOn(AndroidSchedulers.mainThread()) guarantees for both callbacks.
                    bipaDataStatus.value = BIPADataStatus.SUCCESS
                }, { throwable ->
                    Log.e("BipaInfoViewModel", "prepareBipaData() fail!", throwable)
                    bipaDataStatus.value = BIPADataStatus.FAIL
                })
    }

    fun agreeBipa(agree: Boolean) {
        viewModelScope.launch {
            ConsultationBipaDataModel.setForceBipa(agree)
            // Runs after setForceBipa returns, so the refresh reads back the value just stored.
            updateBipaAnswer()
        }
    }

    fun updateBipaAnswer() {
        viewModelScope.launch {
            // viewModelScope dispatches on the main thread, so assigning value directly is allowed
            // here.
            isAgreedBipa.value = ConsultationBipaDataModel.isForceBipa()
        }
    }

}
