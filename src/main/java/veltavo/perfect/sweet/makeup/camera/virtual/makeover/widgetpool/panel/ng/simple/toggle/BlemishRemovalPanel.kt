/*
 * Blemish-removal on/off panel. The switch state is stored as the makeup state's blemish setting.
 * A free-trial toast shows while the switch is on and BlemishGate reports the feature unlocked.
 * After each toggle, and on creation when the effect is already applied, users whose purchase
 * check fails get a premium preview on the YMK platform outside China. The toast text is set in
 * setupEditingButton, which the base onActivityCreated calls before it registers the status
 * listener and syncs the switch. Free-trial count changes are only logged, and a mode change to
 * blemish removal turns the switch off.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.toggle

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
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import app.beauty.feature.BlemishRemovalGate as BlemishGate
import kotlin.math.max

class BlemishRemovalPanel : BeautySwitchPanel(), PremiumFeatureFreeTrialUtils.FreeTrialListener {
    private val viewCache: MutableMap<Int, View?> = LinkedHashMap()

    override fun getFreeTrialMessage(): String? {
        // May return null; the base toast click passes the result straight to startIapWebStore.
        return IAPWebStoreHelper.buildPremiumPageUrl("photoedit_blemish_free_try_message")
    }

    override fun setupEditingButton() {
        super.setupEditingButton()
        // Same gating as the text setup: a locked feature hides the container, and an unlocked one
        // only fills in the remaining-count text.
        if (!BlemishGate.isFeatureUnlocked) {
            freeTrialFakeToastContainer.visibility = View.GONE
        } else {
            updateTryoutToast(BlemishGate.getFreeTrialRemaining())
        }
    }

    override val editingButtonVisibility: Int
        get() = View.INVISIBLE

    override fun onSwitchChanged(makeupState: MakeupLookSettings?, isChecked: Boolean) {
        // A null state leaves both the setting and the toast visibility unchanged.
        if (makeupState != null) {
            makeupState.setBlemishRemovalSetting(isChecked)
        }
        if (makeupState != null) {
            freeTrialFakeToastContainer.visibility =
                if (isChecked && BlemishGate.isFeatureUnlocked) View.VISIBLE else View.GONE
        }
    }

    override fun setSwitchButtonChecked(checked: Boolean) {
        super.setSwitchButtonChecked(checked)
        // Each programmatic set, from onEffectRemoved, onEffectApplied or onBeautyModeChanged,
        // also recomputes the toast visibility.
        freeTrialFakeToastContainer.visibility =
            if (checked && BlemishGate.isFeatureUnlocked) View.VISIBLE else View.GONE
    }

    override fun onTryoutEnded() {
        // Runs after every toggle, and from the base onActivityCreated when the effect is applied,
        // so opening the panel can also show the preview.
        if (!IAPInfo.getInstance().checkPurchaseState()) {
            if (PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina) {
                // Offer the premium preview to non-subscribers outside China
                getEditActivity().showPayloadPreview(PayloadPreviewInfo().apply {
                    type = "Blemish"
                    // The preview's usage limit comes from CloudExportHelper.blemishExportValue.
                    this.limit_times = CloudExportHelper.blemishExportValue
                    sourceType = "photoedit_blemish_panel"
                    backAction = "hide"
                })
            }
        }
    }

    override fun onEffectRemoved(makeupState: MakeupLookSettings?) {
        // Removal forces the stored setting to false and unchecks the switch, which also hides the
        // toast.
        if (makeupState != null) {
            makeupState.setBlemishRemovalSetting(false)
        }
        setSwitchButtonChecked(false)
    }

    override fun onEffectApplied(makeupState: MakeupLookSettings?) {
        if (makeupState != null) {
            // The switch mirrors the stored setting, so an applied-but-false setting shows the
            // switch off.
            setSwitchButtonChecked(makeupState.getBlemishRemovalSetting())
        }
    }

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.BLEMISH_REMOVAL
    }

    override fun createTaskInfo(): BeautifierTaskInfo {
        // The task is saved to history, marked as coming from the panel and flagged to log a
        // tryout event.
        return BeautifierTaskInfo.builder().saveToHistory().setFromPanel().logTryoutEvent().build()
    }

    override val feature: Stylist.BeautifierFeature
        get() = Stylist.getInstance().blemishRemovalFeature

    override fun isEffectApplied(makeupState: MakeupLookSettings?): Boolean {
        // "Applied" means only that the setting is non-null. A stored false still counts, and
        // onEffectApplied then unchecks the switch.
        return makeupState != null && makeupState.getBlemishRemovalSetting() != null
    }

    fun updateTryoutToast(count: Int) {
        // Same rule as the shine toast: 0 or 1 shows the singular string with negatives clamped to
        // 0, 4 shows the plural string, and high-tier subscribers get the "only can subscribe"
        // variants.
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

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registered after super, so after the base class has already synced the switch and
        // possibly shown the preview.
        PremiumFeatureFreeTrialUtils.addListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        PremiumFeatureFreeTrialUtils.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        freeTrialFakeToastContainer.visibility =
                if (BlemishGate.isFeatureUnlocked && mSwitchButtonUnit.isChecked()) View.VISIBLE else View.GONE
    }

    override fun onUsageCountChange(feature: PremiumFeatureFreeTrialUtils.FreeTrialFeature, count: String) {
        // Only logs; the toast text is not updated from this count.
        Log.debug(TAG, "onUsageCountChange(): feature = ${feature.getFeatureId()}, count = $count")
    }

    override fun onBeautyModeChanged(beautyMode: BeautyMode) {
        // Only a change to this panel's own mode turns the switch off.
        if (beautyMode == getBeautyMode()) {
            setSwitchButtonChecked(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The base onDestroyView already calls the overridden clearViewCache, so both caches are
        // emptied a second time here.
        clearViewCache()
    }

    override fun clearViewCache() {
        // Empties the base cache first, then this class's own map.
        super.clearViewCache()
        viewCache.clear()
    }

    override fun logTryoutEvent() {
        // Called by the base SKU listener on every SKU change.
        FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.BlemishRemoval).send()
    }

    companion object {
        private const val TAG = "BlemishRemovalPanel"
    }
}
