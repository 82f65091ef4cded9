/*
 * Runs a slider panel that sets the pore-removal strength on the makeup state being edited, and
 * ties that slider to free-trial and subscription checks. A drag on the seek-bar unit writes the
 * value into edit() through applyIntensity and asks for a preview. When the move is not final, it
 * also calls onIntensityCommitted, which may open the subscription preview. initSliders gives a
 * default strength before the base setup runs. onResume and refreshFreeTryVisibility read the last
 * saved state instead of edit() to decide whether the free-trial toast container is shown.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.MainThread

import analytics2.FeatureRoomPageViewEvent2
import app.editflow.UiActions
import app.beauty.feature.PoreRemovalGate
import makeup.state.BeautifierStateHelper
import w.dialogs.BusyIndicatorDialog

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper

import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures

class PoreRemovalPanel : BaseRemovalPanel() {
    /**
     * Built on first access from whatever view the panel has at that moment, and lazy keeps that
     * same unit for every later call.
     */
    private val mSeekBarUnit: SeekBarUnit by lazy {
        object : SeekBarUnit.FirstSeekBarUnit(view) {
            override fun updateProgressText(progress: Int) {
                seekBarValueText.setText(progress.toString())
                super.updateProgressText(progress)
            }

            override fun onProgressApplied(progress: Int, fromUser: Boolean, final: Boolean) {
                // Progress changes made in code, or made before the panel is ready, leave the
                // state and the preview untouched.
                if (fromUser && isPanelReady()) {
                    // The pending flag is raised before the preview starts, so isBusy already
                    // reports true while the preview is computed.
                    setPreviewPending(true)
                    notifyAdjusting()
                    applyIntensity(edit(), progress)
                    updatePreview2(false, !final)
                    // The subscription offer is only considered for moves whose final flag is
                    // false.
                    if (!final) {
                        onIntensityCommitted()
                    }
                }
            }

            /**
             * The unit counts as busy while the base unit is busy or while a preview requested
             * above is still pending.
             */
            override fun isBusy(): Boolean {
                return super.isBusy() || isPreviewPending
            }
        }
    }

    /**
     * Read once per panel instance, so updateTryoutText keeps using this first count even if the
     * remaining trials change later.
     */
    val nowUsageNumberLeft: Int by lazy { PoreRemovalGate.getFreeTrialRemaining() }

    override fun getTaskType(): Stylist.BeautifierFeature
        = Stylist.getInstance().poreFeature

    override val seekBarUnit: SeekBarUnit
        get() = mSeekBarUnit

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.PORE_REMOVAL
    }

    override fun getIntensityFromState(makeupState: MakeupLookSettings): Float {
        // Negative stored values read as zero, for example -1 gives 0f, so the slider never
        // receives a negative position.
        return if (makeupState.getPoreRemoval() >= 0) makeupState.getPoreRemoval().toFloat() else 0f
    }

    override fun applyIntensity(makeupState: MakeupLookSettings, intensity: Int) {
        makeupState.setPoreRemoval(intensity)
        // Every write of the strength also re-evaluates the free-trial toast, so it hides as soon
        // as the strength drops to 0.
        updateSliderVisibility(intensity)
    }

    fun refreshFreeTryVisibility() {
        val state = BeautifierStateHelper.getLastMakeupState()
        updateSliderVisibility(getIntensityFromState(state).toInt())
    }

    override fun resetIntensity() {
        super.resetIntensity()
        seekBarValueText.setText("0")
    }

    override fun restoreIntensity() {
        seekBarUnit.setCallback(
            UiActions.forEditActivity(this).withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId).build()
        )
        // The value comes from edit(), so it may include the default that initSliders seeded.
        val intensity = getIntensityFromState(edit()).toInt()
        seekBarUnit.setProgressValue(intensity)
        applyIntensity(edit(), intensity)
        seekBarValueText.setText(intensity.toString())
    }

    override fun initSliders() {
        // A stored 0 or -1 is replaced by 50 and the state is marked modified, while a stored 30
        // is kept as it is.
        if (edit().getPoreRemoval() <= 0) {
            edit().setPoreRemoval(50)
            edit().setModified(true)
        }
        // The beauty mode is set before the base slider setup runs.
        Stylist.setCurrentBeautyMode(getBeautyMode())
        super.initSliders()
        coverageText.setVisibility(View.GONE)
        customToast.setText(getString(R.string.pore_removal_hint))
        // When no paywall is needed the toast container stays hidden; otherwise its text is filled
        // from the remaining trial count.
        if (!PoreRemovalGate.shouldShowPaywall()) {
            freeTrialFakeToastContainer.setVisibility(View.GONE)
        } else {
            updateTryoutText(nowUsageNumberLeft)
        }
    }

    private fun updateSliderVisibility(intensity: Int) {
        // The toast shows only when the strength is above zero, the feature is unlocked, and a
        // pore-removal free trial is still available.
        if (intensity > 0 && PoreRemovalGate.isFeatureUnlocked() && PremiumFeatureFreeTrialUtils.isFreeTrialAvailable(PremiumFeatureFreeTrialUtils.FreeTrialFeature.PORE_REMOVAL)) {
            freeTrialFakeToastContainer.setVisibility(View.VISIBLE)
        } else {
            freeTrialFakeToastContainer.setVisibility(View.GONE)
        }
    }

    private fun updateTryoutText(usageNumberLeft: Int) {
        freeTrialFakeToastTextView.setText(
            if (!IAPPrefHelper.hasHighTierSubscription()) {
                // A count of 1 or less uses the singular string, with negatives clamped to 0, so
                // -2 shows as 0; a count of 3 uses the plural string.
                if (usageNumberLeft <= 1) {
                    getString(R.string.tryout_time_toast, Math.max(usageNumberLeft, 0))
                } else {
                    getString(R.string.tryout_times_toast, usageNumberLeft)
                }
            } else {
                if (usageNumberLeft <= 1) {
                    getString(R.string.tryout_time_toast_only_can_subscribe, Math.max(usageNumberLeft, 0))
                } else {
                    getString(
                        R.string.tryout_times_toast_only_can_subscribe,
                        usageNumberLeft
                    )
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()
        val state = BeautifierStateHelper.getLastMakeupState()
        updateSliderVisibility(getIntensityFromState(state).toInt())
    }

    // Offers the subscription preview to non-subscribers outside the China store.
    @MainThread
    override fun onIntensityCommitted() {
        if (!IAPInfo.getInstance().isSubscribed() && PackageUtils.isIapSupported() && !StoreProvider.CURRENT.isChina()) {
            val payloadInfo = IAPStruct.PayloadPreviewInfo()
            payloadInfo.type = "Pore"
            payloadInfo.sourceType = "photoedit_pores_panel"
            payloadInfo.backAction = "hide"
            // Only the pore payload carries a trial limit, taken from the export helper's pore
            // value.
            payloadInfo.limit_times = CloudExportHelper.poreExportValue
            getEditActivity().showPayloadPreview(payloadInfo)
        }
    }

    override fun maskColor(): Int {
        // Solid RGB colour with full alpha, returned as the panel's mask colour.
        return Color.rgb(143, 255, 0)
    }

    override fun getFakeToastText(): String {
        // A null premium page URL becomes an empty string, so callers never receive null.
        return IAPWebStoreHelper.buildPremiumPageUrl("photoedit_pores_free_try_message") ?: ""
    }

    override fun onSkuSelectionChanged() {
        // Sends a page-view analytics event for pore removal each time the selection changes.
        FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.PoreRemoval).send()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching to the container, which is left for the fragment machinery to
        // do.
        return inflater.inflate(R.layout.panel_beautifier_slider_pore, container, false)
    }

    companion object
}
