/*
 * Drives a single-slider concealer panel that writes one intensity value into the edited makeup
 * state and manages a free-trial notice gated by `ConcealerGate`. Slider values go through
 * `applyIntensity`, which replaces the concealer setting and updates whether the trial notice is
 * shown. Setup puts in a default intensity when the current setting is not valid, and `onResume`
 * refreshes the notice from the last stored makeup state. On committed changes, users who have not
 * bought the feature see a purchase preview.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import android.graphics.Color
import android.graphics.LightingColorFilter
import android.view.View
import androidx.annotation.MainThread
import analytics2.FeatureRoomPageViewEvent2
import app.beauty.feature.ConcealerGate
import app.util.HangupListeners
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import makeup.state.BeautifierStateHelper
import kotlin.math.max

class ConcealerPanel : BaseRemovalPanel() {
    companion object

    private var viewCache = mutableMapOf<Int, View>()

    /**
     * Read once, on first use per panel instance, so the trial count shown does not change while
     * this panel lives.
     */
    private val nowUsageNumberLeft: Int by lazy { ConcealerGate.getFreeTrialRemaining() }

    override fun getTaskType(): Stylist.BeautifierFeature {
        return Stylist.getInstance().concealerFeature
    }

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.CONCEALER
    }

    /**
     * Negative stored intensities are shown as 0.
     */
    override fun getIntensityFromState(makeupState: MakeupLookSettings): Float {
        val concealer = makeupState.concealerSetting
        return if (concealer != null && concealer.intensity >= 0) {
            concealer.intensity.toFloat()
        } else {
            0f
        }
    }

    fun refreshFromLatestState() {
        val makeupState = BeautifierStateHelper.getLastMakeupState()
        updateUsageVisibility(getIntensityFromState(makeupState).toInt())
    }

    /**
     * Does nothing once the fragment or activity is gone. Otherwise it toggles the edit activity's
     * mask: it hides it if shown, or else applies a lighting filter that keeps no source colour
     * and adds a fixed yellow.
     */
    fun updateOverlay() {
        if (!HangupListeners.isFragmentAndActivityAlive(this)) {
            return
        }

        if (getEditActivity().isMaskShown()) {
            getEditActivity().hideMask()
        } else {
            applyMaskFilter(LightingColorFilter(Color.BLACK, Color.rgb(0xFD, 0xDA, 0x1D))) // 0xFFFDDA1D -> 253,218,29
        }
    }

    /**
     * A missing or invalid setting is replaced with intensity 70 and the busy indicator is turned
     * on before the base slider setup reads the state.
     */
    override fun initSliders() {
        if (edit().concealerSetting?.isValid != true) {
            val defaultSetting = MakeupLookSettings.ConcealerSetting(70)
            edit().setConcealer(defaultSetting)
            setBusyIndicator(true)
        }

        Stylist.setBeautyMode(this.beautyMode)
        super.initSliders()
        coverageText.visibility = View.GONE

        if (!ConcealerGate.shouldShowPaywall()) {
            freeTrialFakeToastContainer.visibility = View.GONE
        } else {
            updateTryoutText(nowUsageNumberLeft)
        }
    }

    /**
     * The notice is visible only when all three hold: the value is above 0, the feature is
     * unlocked, and the panel is ready. A value of 0 always hides it.
     */
    private fun updateUsageVisibility(debounceValue: Int) {
        freeTrialFakeToastContainer.visibility =
            if (debounceValue > 0 && ConcealerGate.isFeatureUnlocked() && isPanelReady())
                android.view.View.VISIBLE
            else android.view.View.GONE
    }

    /**
     * The text depends on the high-tier subscription and on singular versus plural: counts of 1 or
     * less use the singular string, with negatives clamped to 0 (for example, -2 shows 0), and 2
     * or more use the plural.
     */
    private fun updateTryoutText(nowUsageNumberLeft: Int) {
        freeTrialFakeToastTextView.text =
            if (!IAPPrefHelper.hasHighTierSubscription()) {
                if (nowUsageNumberLeft <= 1) {
                    getString(R.string.tryout_time_toast, max(nowUsageNumberLeft, 0))
                } else {
                    getString(R.string.tryout_times_toast, nowUsageNumberLeft)
                }
            } else {
                if (nowUsageNumberLeft <= 1) {
                    getString(R.string.tryout_time_toast_only_can_subscribe, max(nowUsageNumberLeft, 0))
                } else {
                    getString(R.string.tryout_times_toast_only_can_subscribe, nowUsageNumberLeft)
                }
            }
    }

    override fun onResume() {
        super.onResume()
        refreshFromLatestState()
    }

    /**
     * Each call builds a new setting, so earlier concealer fields are not kept.
     */
    override fun applyIntensity(makeupState: MakeupLookSettings, value: Int) {
        val setting = MakeupLookSettings.ConcealerSetting(value)
        makeupState.setConcealer(setting)
        updateUsageVisibility(value)
    }

    /**
     * Falls back to an empty string when the helper returns null.
     */
    override fun getFakeToastText(): String {
        return IAPWebStoreHelper.buildPremiumPageUrl("photoedit_concealer_free_try_message") ?: ""
    }

    /**
     * Same purchase gate as other panels, but the preview also carries the concealer export limit.
     */
    @MainThread
    override fun onIntensityCommitted() {
        if (!IAPInfo.getInstance().checkPurchaseState() && PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina()) {
            val params = IAPStruct.PayloadPreviewInfo()
            params.type = "Concealer"
            params.sourceType = "photoedit_concealer_panel"
            params.backAction = "hide"
            params.limit_times = CloudExportHelper.concealerExportValue
            getEditActivity().showPayloadPreview(params)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun clearViews() {
        viewCache.clear()
    }

    override fun onSkuSelectionChanged() {
        FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.Concealer).send()
    }

}
