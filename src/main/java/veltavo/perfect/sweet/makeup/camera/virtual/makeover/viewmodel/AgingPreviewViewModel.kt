/*
 * Holds the UI state for the aging preview screen as LiveData: the hand-tip animation flag, the
 * number of free trials left, premium status, save status and the selected position. The tip flag
 * is persisted in DatabaseSharedPreferences: it is read on the IO dispatcher and published on the
 * main thread. Free trials left are always derived as CloudExportHelper.agingExportValue minus the
 * used count stored by PremiumFeatureFreeTrialUtils. Premium status is computed from the purchase
 * state, the platform and the store.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils.FreeTrialFeature
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils
import com.pf.common.utility.DatabaseSharedPreferences
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util.PreferencesWrapper

class AgingPreviewViewModel(private val application: Application) : ViewModel() {

    private val exceptionHandler: CoroutineExceptionHandler =
        AgingPreviewExceptionHandler(CoroutineExceptionHandler)

    private val preferences: PreferencesWrapper by lazy {
        PreferencesWrapper(
            DatabaseSharedPreferences.getInstance(
                "AgingPreviewViewModel"
            )
        )
    }

    val showTipHandAnimation = MutableLiveData<Boolean>()
    /**
     * Computed once when the view model is built; useFreeTrial recomputes it. For example, an
     * export value of 5 with 2 trials used starts at 3.
     */
    val remainingFreeTrials = MutableLiveData(
        (CloudExportHelper.agingExportValue
                - PremiumFeatureFreeTrialUtils.getUsedCount(FreeTrialFeature.AGING).toInt())
    )
    val currentPosition = MutableLiveData(-1)
    /**
     * True if any one holds: the purchase is active, the platform is not Ymk, or the current store
     * is the China store.
     */
    val premiumStatus = MutableLiveData(
        IAPInfo.getInstance().checkPurchaseState()
                || !PackageUtils.isYmkPlatform()
                || StoreProvider.CURRENT.isChina
    )
    val saveStatus = MutableLiveData<SaveStatus>(SaveStatus.NONE)

    fun useFreeTrial() {
        // Trial data is refreshed before the used count is read, so the increment starts from the
        // current stored value.
        PremiumFeatureFreeTrialUtils.refreshTrialData()
        val feature = FreeTrialFeature.AGING

        // The count is stored as a string. It is parsed, increased by one and written back, so a
        // stored "2" becomes "3".
        PremiumFeatureFreeTrialUtils.setUsedCount(
            feature,
            (PremiumFeatureFreeTrialUtils.getUsedCount(feature).toInt() + 1).toString()
        )
        remainingFreeTrials.value =
            CloudExportHelper.agingExportValue - PremiumFeatureFreeTrialUtils.getUsedCount(feature).toInt()
    }

    fun refreshPremiumStatus() {
        val newStatus = IAPInfo.getInstance().checkPurchaseState()
                || !PackageUtils.isYmkPlatform()
                || StoreProvider.CURRENT.isChina
        // LiveData notifies observers on every assignment, even of an equal value, so it is
        // assigned only when the status actually changes.
        if (premiumStatus.value != newStatus) {
            premiumStatus.value = newStatus
        }
    }

    @SuppressLint("NullSafeMutableLiveData")
    fun loadShowTipHandAnimation() {
        // The preference is read on IO, but the value is set on Main because LiveData's value
        // setter must run on the main thread.
        viewModelScope.launch(Dispatchers.Main) {
            showTipHandAnimation.value = withContext(Dispatchers.IO) {
                // Defaults to true, so the animation shows until updateShowTipHandAnimation has
                // stored false.
                preferences.getBoolean("is_shown_tip_hand_animation", true)
            }
        }
    }

    fun setSaveStatus(status: SaveStatus) {
        saveStatus.value = status
    }

    fun setCurrentPosition(position: Int) {
        currentPosition.value = position
    }

    fun updateShowTipHandAnimation() {
        viewModelScope.launch(Dispatchers.Main) {
            // The UI is updated first, then false is persisted, so later calls to
            // loadShowTipHandAnimation also yield false.
            showTipHandAnimation.value = false
            withContext(Dispatchers.IO) {
                preferences.setBoolean("is_shown_tip_hand_animation", false)
            }
        }
    }

    /**
     * Logs any exception a coroutine leaves unhandled instead of letting it propagate. It
     * registers under whatever key it is given.
     */
    class AgingPreviewExceptionHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(TAG, "coroutine error!", exception)
        }
    }

    enum class SaveStatus {
        /**
         * saveStatus starts at NONE.
         */
        SAVING, DONE, NONE
    }

    companion object {
        private const val TAG = "AgingPreviewViewModel"
    }

}
