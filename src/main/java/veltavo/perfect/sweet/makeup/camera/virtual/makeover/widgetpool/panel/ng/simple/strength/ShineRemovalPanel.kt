/*
 * Drives a shine-removal intensity slider. Each slider value is written into the makeup state as
 * the shine-removal amount, and a free-trial toast container shows only while the intensity is
 * above zero and ShineGate reports the feature unlocked. The toast text is set once in initSliders
 * from the remaining trial count. Visibility is recomputed in onResume and on every
 * applyIntensity. When an intensity is committed, users whose purchase check fails are offered a
 * premium payload preview, but only on the YMK platform and outside China.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import android.os.Bundle
import android.view.View
import analytics2.FeatureRoomPageViewEvent2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.PayloadPreviewInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import app.beauty.feature.ShineGate
import kotlin.math.max

class ShineRemovalPanel : BeautySliderPanel(), PremiumFeatureFreeTrialUtils.FreeTrialListener {

    private val viewCache: MutableMap<Int, View?> = LinkedHashMap()

    override fun getTaskType(): Stylist.BeautifierFeature
        = Stylist.getInstance().shineRemovalFeature

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Paired with removeListener in onDestroy, so the registration spans the fragment's life
        // after activity creation and survives view recreation.
        PremiumFeatureFreeTrialUtils.addListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        PremiumFeatureFreeTrialUtils.removeListener(this)
    }

    override fun initSliders() {
        super.initSliders()
        // When locked, the container is hidden and its text is never set. When unlocked, only the
        // text is filled here; whether it shows is left to onResume and applyIntensity.
        if (!ShineGate.isFeatureUnlocked()) {
            freeTrialFakeToastContainer.visibility = View.GONE
        } else {
            updateTryoutToast(ShineGate.getFreeTrialRemaining())
        }

    }

    override fun onBeautyModeChanged(beautyMode: BeautyMode) {
    }

    override fun onResume() {
        super.onResume()
        // Recomputed from the live slider, e.g. unlocked with progress 0 gives GONE, and unlocked
        // with progress 30 gives VISIBLE.
        freeTrialFakeToastContainer.visibility =
            if (ShineGate.isFeatureUnlocked() && seekBarUnit.progress > 0) View.VISIBLE else View.GONE
    }

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.SHINE_REMOVAL
    }

    /**
     * Negative stored values read as zero, so a stored -1 starts the slider at 0f while a stored
     * 40 gives 40f.
     */
    override fun getIntensityFromState(makeupState: MakeupLookSettings): Float =
        if (makeupState.getShineRemoval() >= 0) makeupState.getShineRemoval()
            .toFloat() else 0f

    override fun applyIntensity(makeupState: MakeupLookSettings, intensity: Int) {
        makeupState.setShineRemoval(intensity)
        // The toast follows the slider, so dragging back to 0 hides it even when the feature is
        // unlocked.
        freeTrialFakeToastContainer.visibility =
            if (intensity > 0 && ShineGate.isFeatureUnlocked()) View.VISIBLE else View.GONE
    }

    override fun onIntensityCommitted() {
        // Users for whom checkPurchaseState returns true get nothing here. Others see the preview
        // only if both platform conditions hold.
        if (!IAPInfo.getInstance().checkPurchaseState()) {
            if (PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina) {
                // Offer the premium preview to non-subscribers outside China
                getEditActivity().showPayloadPreview(PayloadPreviewInfo().apply {
                    type = "ShineRemoval"
                    this.sourceType = "photoedit_shine_removal_panel"
                    this.backAction =
                        "hide"
                    // The preview's usage limit comes from CloudExportHelper.shineExportValue.
                    limit_times =
                        CloudExportHelper.shineExportValue
                })
            }
        }
    }

    override fun onUsageCountChange(feature: PremiumFeatureFreeTrialUtils.FreeTrialFeature, count: String) {
        // Only logs the change; the toast text is not refreshed from this count.
        Log.debug(TAG, "onUsageCountChange(): feature = ${feature.getFeatureId()}, count = $count")
    }

    override fun onSkuSelectionChanged() {
        // Sends a page-view event on every SKU selection change.
        FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.ShineRemoval).send()
    }

    companion object {
        private const val TAG = "ShineRemovalPanel"
    }

    override fun getFakeToastText(): String {
        // A null premium page URL becomes an empty string.
        return IAPWebStoreHelper.buildPremiumPageUrl("photoedit_shine_removal_free_try_message") ?: ""
    }

    fun updateTryoutToast(count: Int) {
        // High-tier subscribers get the "only can subscribe" string variants. Counts of 1 or less
        // use the singular string with the count clamped at zero, so -2 shows 0 and 1 shows 1,
        // while 3 uses the plural string with 3.
        freeTrialFakeToastTextView.text = if (!IAPPrefHelper.hasHighTierSubscription()) {
            if (count <= 1) {
                getString(R.string.tryout_time_toast, max(count, 0))
            } else {
                getString(R.string.tryout_times_toast, count)
            }
        } else {
            if (count <= 1) {
                getString(R.string.tryout_time_toast_only_can_subscribe, max(count, 0))
            } else {
                getString(R.string.tryout_times_toast_only_can_subscribe, count)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun clearViews() {
        // Empties only this class's own map.
        viewCache.clear()
    }
}
