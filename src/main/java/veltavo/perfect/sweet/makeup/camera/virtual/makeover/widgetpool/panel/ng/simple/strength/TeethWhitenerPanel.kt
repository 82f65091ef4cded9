/*
 * Slider panel for the teeth whitener beauty mode. It reads and writes the teethWhitener value of
 * MakeupLookSettings and manages a free-trial toast and a payload preview around it. The toast
 * container is hidden on an SKU change. On resume and after each applied intensity, it shows only
 * when the value is above zero and TeethWhitenerGate reports the feature unlocked. initSliders
 * removes it when no paywall should show and otherwise fills in the try-out text. After a
 * committed value, users without a purchase on the YMK platform outside the China store get a
 * payload preview that carries the export limit.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import analytics2.FeatureRoomPageViewEvent2
import android.view.View
import androidx.annotation.MainThread
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import app.beauty.feature.TeethWhitenerGate
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import makeup.state.BeautifierStateHelper

class TeethWhitenerPanel : BeautySliderPanel() {

    override fun onSkuChanged() {
        super.onSkuChanged()
        // A progress of 0 fails the check in updateVisibility, so this always hides the container,
        // whatever the gate says.
        updateVisibility(0) // initial hiding
    }

    override fun initSliders() {
        super.initSliders()
        if (!TeethWhitenerGate.shouldShowPaywall()) {
            freeTrialFakeToastContainer.visibility = View.GONE
        } else {
            // Try-out text is set only when the paywall applies; otherwise the container is
            // removed and its text stays as it was.
            updateTryoutText(TeethWhitenerGate.getFreeTrialRemaining())
        }
    }

    override fun onResume() {
        super.onResume()
        val effectMakeupState = BeautifierStateHelper.getLastMakeupState()
        // Restores the toast from the last saved makeup state; for example, a stored value of 40
        // with the feature unlocked shows it.
        updateVisibility(effectMakeupState.teethWhitener)
    }

    override fun getTaskType(): Stylist.BeautifierFeature
        = Stylist.getInstance().teethWhitenerFeature

    override fun getFakeToastText(): String {
        // A null URL becomes an empty string.
        return IAPWebStoreHelper.buildPremiumPageUrl("photoedit_teeth_whitener_free_try_message") ?: ""
    }

    override fun getBeautyMode(): BeautyMode
        = BeautyMode.TEETH_WHITENER

    override fun getIntensityFromState(makeupState: MakeupLookSettings): Float {
        // Negative stored values read as zero, so -1 gives 0.0f.
        return if (makeupState.teethWhitener >= 0) makeupState.teethWhitener.toFloat() else 0.0f
    }

    override fun applyIntensity(makeupState: MakeupLookSettings, intensity: Int) {
        makeupState.setTeethWhitener(intensity)
        // Passes the value read back from the state rather than the raw intensity, so the toast
        // follows whatever the setter stored.
        updateVisibility(makeupState.teethWhitener)
    }

    @MainThread
    override fun onIntensityCommitted() {
        if (!IAPInfo.getInstance().checkPurchaseState() &&
            PackageUtils.isYmkPlatform() &&
            !StoreProvider.CURRENT.isChina) {
            val r = IAPStruct.PayloadPreviewInfo()
            r.type = "TeethWhiten"
            r.sourceType = "photoedit_teeth_whitener_panel"
            r.backAction = "hide"
            // The preview limit comes from the same export value that nowUsageNumberLeft uses.
            r.limit_times = CloudExportHelper.teethWhitenExportValue
            getEditActivity().showPayloadPreview(r)
        }
    }

    override fun onSliderRefreshed() {
        PremiumFeatureFreeTrialUtils.markPaywallShown(BeautyMode.TEETH_WHITENER)
    }

    override fun onSkuSelectionChanged() {
        FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.TeethWhitener).logSync()
    }

    fun updateVisibility(progress: Int) {
        freeTrialFakeToastContainer.visibility =
            if (progress > 0 && TeethWhitenerGate.isFeatureUnlocked()) View.VISIBLE else View.GONE
    }

    /**
     * Computed once, on first read. For example, an export value of 3 with 1 trial remaining gives
     * 2, and later changes to either number do not update it.
     */
    val nowUsageNumberLeft: Int by lazy {
        val allNumber = CloudExportHelper.teethWhitenExportValue
        val remainingNumber = PremiumFeatureFreeTrialUtils.getRemainingFreeTrials(PremiumFeatureFreeTrialUtils.FreeTrialFeature.TEETH_WHITENER)
        allNumber - remainingNumber.toInt()
    }

    private fun updateTryoutText(tryTimes: Int) {
        if (!IAPPrefHelper.hasHighTierSubscription()) {
            // Counts of 1 or less use the singular string, with negatives clamped to 0 (so -2
            // shows 0); higher counts use the plural string. A high-tier subscription switches
            // both to the variants that only offer subscribing.
            freeTrialFakeToastTextView.text = if (tryTimes <= 1) getString(R.string.tryout_time_toast, kotlin.math.max(tryTimes, 0)) else getString(R.string.tryout_times_toast, tryTimes)
        } else {
            freeTrialFakeToastTextView.text = if (tryTimes <= 1) getString(R.string.tryout_time_toast_only_can_subscribe, kotlin.math.max(tryTimes, 0)) else getString(R.string.tryout_times_toast_only_can_subscribe, tryTimes)
        }
    }
}
