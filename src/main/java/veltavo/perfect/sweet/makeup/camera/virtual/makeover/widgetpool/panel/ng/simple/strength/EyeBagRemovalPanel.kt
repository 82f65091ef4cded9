/*
 * Runs the eye-bag removal slider on top of BaseRemovalPanel, keeping the slider value in the
 * eyeBag field of the makeup settings and gating the free-trial toast and paywall. initSliders
 * seeds a default strength and the trial toast text. applyIntensity, onResume and
 * syncSliderFromMakeupState all pass the current strength to updateRemainingVisibility, so the
 * toast container follows the slider. The panel listens for usage-count changes from
 * onActivityCreated until onDestroy.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import analytics2.FeatureRoomPageViewEvent2
import app.beauty.feature.EyeBagGate
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import makeup.state.BeautifierStateHelper

class EyeBagRemovalPanel : BaseRemovalPanel(), PremiumFeatureFreeTrialUtils.UsageCountListener {

    companion object {
        private const val TAG = "EyeBagRemovalPanel"
    }

    /**
     * Read from EyeBagGate once, on first access, and then cached for the panel's lifetime, so
     * later changes to the remaining trial count do not show up here.
     */
    val nowUsageNumberLeft: Int by lazy { EyeBagGate.getFreeTrialRemaining() }

    fun syncSliderFromMakeupState() {
        val makeupState = BeautifierStateHelper.getLastMakeupState()
        // A negative stored eyeBag reads as 0 and so hides the toast container.
        updateRemainingVisibility(getIntensityFromState(makeupState).toInt())
    }

    override fun initSliders() {
        // A stored strength of 0 or less becomes 70 before the base class builds the sliders, and
        // only in that case is the busy indicator turned on.
        if (editData.eyeBag <= 0) {
            editData.eyeBag = 70
            setBusyIndicator(true)
        }
        Stylist.setBeautyMode(getBeautyMode())
        super.initSliders()

        // Without a paywall the trial toast is hidden here; otherwise its text is filled from the
        // cached remaining count.
        if (!EyeBagGate.shouldShowPaywall()) {
            freeTrialFakeToastContainer.visibility = View.GONE
        } else {
            updateTryoutToast(nowUsageNumberLeft)
        }

        customToast.text = getString(R.string.eyebag_removal_hint)
    }

    fun updateRemainingVisibility(intensity: Int) {
        // All three conditions must hold: for example, intensity 0 hides the container even when
        // the feature is unlocked and the panel is enabled.
        val visible = intensity > 0 && EyeBagGate.isFeatureUnlocked() && isPanelEnabled
        freeTrialFakeToastContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun updateTryoutToast(nowRemaining: Int) {
        // Chooses between two string families depending on whether a high-tier subscription
        // exists. In each family a count of 1 or less uses the singular string, clamped at 0, so
        // -2 shows 0 and 1 shows 1, while 3 uses the plural string.
        if (!IAPPrefHelper.hasHighTierSubscription()) {
            freeTrialFakeToastTextView.text = if (nowRemaining <= 1) {
                getString(R.string.tryout_time_toast, Math.max(nowRemaining, 0))
            } else {
                getString(R.string.tryout_times_toast, nowRemaining)
            }
        } else {
            freeTrialFakeToastTextView.text = if (nowRemaining <= 1) {
                getString(R.string.tryout_time_toast_only_can_subscribe, Math.max(nowRemaining, 0))
            } else {
                getString(R.string.tryout_times_toast_only_can_subscribe, nowRemaining)
            }
        }
    }

    override fun getFakeToastText(): String {
        // Falls back to an empty string when the helper returns null.
        return IAPWebStoreHelper.buildPremiumPageUrl("photoedit_eyebag_free_try_message") ?: ""
    }

    override fun onBeautyModeChanged(beautyMode: BeautyMode) {
    }

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.EYE_BAG_REMOVAL
    }

    override fun getTaskType(): Stylist.BeautifierFeature {
        return Stylist.getInstance().eyeBagRemovalFeature
    }

    override fun maskColor(): Int {
        return Color.rgb(255, 167, 192)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Paired with unregister in onDestroy; onUsageCountChange only logs the reported count.
        PremiumFeatureFreeTrialUtils.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        PremiumFeatureFreeTrialUtils.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        val makeupState = BeautifierStateHelper.getLastMakeupState()
        updateRemainingVisibility(getIntensityFromState(makeupState).toInt())
    }

    override fun onUsageCountChange(feature: PremiumFeatureFreeTrialUtils.FreeTrialFeature, count: String) {
        Log.debug(TAG, "onUsageCountChange(): feature = " + feature.getFeatureId() + ", count = " + count)
    }

    override fun applyIntensity(makeupState: MakeupLookSettings, intensity: Int) {
        // The slider value is stored as-is, and toast visibility is refreshed from the same value.
        makeupState.eyeBag = intensity
        updateRemainingVisibility(intensity)
    }

    override fun getIntensityFromState(makeupState: MakeupLookSettings): Float {
        // Negative stored values map to 0, so the slider never starts below zero.
        return if (makeupState.eyeBag >= 0) {
            makeupState.eyeBag.toFloat()
        } else {
            0f
        }
    }

    override fun onIntensityCommitted() {
        // The paywall preview opens only when no purchase is recorded, the app runs on the YMK
        // platform and the current store is not China; limit_times carries the eye-bag export
        // value.
        if (!IAPInfo.getInstance().checkPurchaseState() && PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina()) {
            val paywallInfo = IAPStruct.PayloadPreviewInfo()
            paywallInfo.type = "EyeBag"
            paywallInfo.sourceType = "photoedit_eyebag_panel"
            paywallInfo.backAction = "hide"
            paywallInfo.limit_times = CloudExportHelper.eyebagExportValue
            getEditActivity().showPayloadPreview(paywallInfo)
        }
    }

    override fun onSkuSelectionChanged() {
        FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.EyeBagRemoval).send()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.panel_beautifier_slider_eyebag, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
