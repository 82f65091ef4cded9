/*
 * Drives a slider panel for two lip effects, plumper and wrinkle, which the user picks from a
 * two-item sub-list and which share one non-bidirectional seek bar. The selected sub-item decides
 * the beautifier feature, the beauty mode, and which field of MakeupLookSettings a slider value is
 * read from and written to. Seek bar changes go to onSliderProgressChanged, and applyIntensity
 * sends a value to the selected effect's field. LipPlumperGate and the IAP helpers decide whether
 * the free-trial text container shows and whether a purchase preview opens after a commit.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import analytics2.FeatureRoomPageViewEvent2
import app.beauty.feature.LipPlumperGate
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.TutorialHelper
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.YMKFeatures
import makeup.state.BeautifierStateHelper
import io.reactivex.Single
class LipPlumperPanel : ReshapePanel() {
    /**
     * Insertion-ordered map that clearViews empties when the view is destroyed.
     */
    val views4: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Lazy, so the remaining trial count is read once per panel instance, on first use in
     * initSliders; later changes to the count do not update the text.
     */
    private val nowUsageNumberLeft by lazy { LipPlumperGate.getFreeTrialRemaining() }

    private var seekBarUnitHolder: SeekBarUnit? = null

    /**
     * Created on first access and cached in seekBarUnitHolder. The view!! means any access before
     * onCreateView or after onDestroyView throws.
     */
    private val nonBidirectSeekBarUnit2: SeekBarUnit
        get() = seekBarUnitHolder ?:
        object : SeekBarUnit(view!!, R.id.noneBidirectSeekBar) {
            // Also reports busy while a preview is still pending, on top of the base busy check.
            override fun isBusy(): Boolean {
                return super.isBusy() || isPreviewPending
            }

            override fun updateProgressText(progress: Int) {
                // Lip wrinkle values are shown with the opposite sign
                setZeroLabel(if (isLipPlumperSelected) progress else progress * -1)
            }

            override fun onProgressApplied(progress: Int, fromUser: Boolean, commit: Boolean) {
                onSliderProgressChanged(progress, fromUser, commit)
            }
        }.also { seekBarUnitHolder = it }

    private val items6 by lazy {
        listOf(
            ReshapeSubItemAdapter.ReshapeItem(R.string.beautifier_lip_plumper, R.drawable.btn_gp_adjust_plumper_n, ItemSubType.LIP_PLUMPER),
            ReshapeSubItemAdapter.ReshapeItem(R.string.beautifier_lip_wrinkle, R.drawable.btn_gp_adjust_lipwrincle_n, ItemSubType.LIP_WRINKLE)
        )
    }

    override fun createDefaultTask(): Single<BeautifierTaskInfo> {
        return Single.just(BeautifierTaskInfo.TaskInfoBuilder().build())
    }

    override fun getTaskType(): Stylist.BeautifierFeature {
        // Any other subtype, or none, falls back to the plumper feature.
        return when (subType) {
            ItemSubType.LIP_PLUMPER -> Stylist.getInstance().lipPlumperFeature
            ItemSubType.LIP_WRINKLE -> Stylist.getInstance().lipWrinkleFeature
            else -> Stylist.getInstance().lipPlumperFeature
        }
    }

    override fun getTutorialKey(): String {
        return TutorialHelper.getButtonId(BeautyMode.LIP_PLUMPER)
    }

    override val nonBidirectSeekBarUnit: SeekBarUnit get() {
        return nonBidirectSeekBarUnit2
    }

    override fun onSkuChanged() {
        // A new SKU starts the slider from zero.
        nonBidirectSeekBarUnit.progressValue = 0
    }

    override fun getBeautyMode(): BeautyMode {
        // Anything other than wrinkle, including an adapter that is not ready, maps to
        // LIP_PLUMPER.
        return if (isLipWrinkleSelected) BeautyMode.LIP_WRINKLE else BeautyMode.LIP_PLUMPER
    }

    override fun getFakeToastText(): String {
        // A null URL becomes an empty string.
        return IAPWebStoreHelper.buildPremiumPageUrl("photoedit_lip_plumper_free_try_message") ?: ""
    }

    override val items: List<ReshapeSubItemAdapter.ReshapeItem> get() {
        return items6
    }

    override fun resetIntensity() {
        nonBidirectSeekBarUnit.setProgressValue(0)
    }

    // Values at or below -1000 mean the effect is not set
    override fun getIntensityFromState(makeupState: MakeupLookSettings): Float {
        // Example: a stored -1000 reads as 0f and a stored 25 reads as 25f. If neither item is
        // selected, the result is 0f.
        if (isLipPlumperSelected) {
            return (if (makeupState.lipPlumper > -1000) makeupState.lipPlumper else 0).toFloat()
        } else if (isLipWrinkleSelected) {
            return (if (makeupState.lipWrinkle > -1000) makeupState.lipWrinkle else 0).toFloat()
        }
        return 0f
    }

    override fun initSliders() {
        super.initSliders()
        updateSwitchState(false)
        // With no paywall the trial container stays hidden; otherwise it shows the remaining-tries
        // text.
        if (!LipPlumperGate.shouldShowPaywall()) {
            freeTrialFakeToastContainer.visibility = View.GONE
        } else {
            updateTryoutText(nowUsageNumberLeft)
        }
    }

    override fun onValuesChanged() {
        if (isLipPlumperSelected) {
            // When neither item is selected, subType keeps its old value, but the edit state is
            // still updated.
            subType = ItemSubType.LIP_PLUMPER
        } else if (isLipWrinkleSelected) {
            subType = ItemSubType.LIP_WRINKLE
        }
        updateEditState()
    }

    override fun refreshSliderState() {
        super.refreshSliderState()
        // Runs after the base refresh so that the status manager follows the currently selected
        // effect.
        StatusManager.getDefault().beautyMode = beautyMode
    }

    private fun setPlumperLevel(b: MakeupLookSettings, i: Int) {
        // Skipped while the user drags. The larger of the new value and the other effect keeps the
        // container visible while either effect is set; for example, i=0 with wrinkle 20 gives 20.
        if (!nonBidirectSeekBarUnit.isTracking) {
            updateToggleVisibility(Math.max(i, b.lipWrinkle))
        }
        // Returns without writing when isZeroProgressAtMinus1000 holds for the stored and new
        // values.
        if (isZeroProgressAtMinus1000(b.lipPlumper, i)) {
            return
        }
        b.lipPlumper = i
    }

    private fun setWrinkleLevel(b: MakeupLookSettings, i: Int) {
        if (!nonBidirectSeekBarUnit.isTracking) {
            updateToggleVisibility(Math.max(i, b.lipPlumper))
        }
        if (isZeroProgressAtMinus1000(b.lipWrinkle, i)) {
            return
        }
        b.lipWrinkle = i
    }

    override fun onResume() {
        super.onResume()
        val makeupState = BeautifierStateHelper.getLastMakeupState()
        // On resume, visibility is restored from the last makeup state, using whichever effect is
        // larger.
        updateToggleVisibility(Math.max(makeupState.lipPlumper, makeupState.lipWrinkle))
    }

    private fun updateToggleVisibility(i: Int) {
        freeTrialFakeToastContainer.visibility =
            if (i > 0 && LipPlumperGate.isFeatureUnlocked()) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    override fun applyIntensity(makeupState: MakeupLookSettings, i: Int) {
        if (isLipPlumperSelected) {
            setPlumperLevel(makeupState, i)
        } else if (isLipWrinkleSelected) {
            setWrinkleLevel(makeupState, i)
        }
    }

    private fun updateTryoutText(i: Int) {
        val text = if (!IAPPrefHelper.hasHighTierSubscription()) {
            // Counts of 1 or less use the singular string, with negatives clamped, so -2 shows 0
            // and 3 uses the plural. High-tier subscribers get the subscribe-only wording.
            if (i <= 1)
                getString(R.string.tryout_time_toast, Math.max(i, 0))
            else
                getString(R.string.tryout_times_toast, i)
        } else {
            if (i <= 1)
                getString(R.string.tryout_time_toast_only_can_subscribe, Math.max(i, 0))
            else
                getString(R.string.tryout_times_toast_only_can_subscribe, i)
        }
        freeTrialFakeToastTextView.text = text
    }

    @MainThread
    override fun onIntensityCommitted() {
        // Opens the purchase preview only when no purchase is recorded, the platform is YMK, and
        // the store is not the China one.
        if (!IAPInfo.getInstance()
                .checkPurchaseState() && PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina
        ) {
            val iapStatus = IAPStruct.PayloadPreviewInfo()
            iapStatus.type = "LipPlumper"
            iapStatus.sourceType = "photoedit_lip_plumper_panel"
            iapStatus.backAction = "hide"
            // The preview's use limit comes from CloudExportHelper.
            iapStatus.limit_times = CloudExportHelper.lipPlumperExportValue
            getEditActivity().showPayloadPreview(iapStatus)
        }
    }

    override fun onSkuSelectionChanged() {
        // Logs a synchronous page-view event each time the selection changes.
        FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.LipPlumper).logSync()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.panel_beautifier_slider_lip_plumper, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the cached unit so the next access binds a new one to the new view.
        seekBarUnitHolder = null
        clearViews()
    }

    override fun clearViews() {
        views4.clear()
    }

    private val isLipPlumperSelected: Boolean
        get() = isAdapterReady && subItemAdapter.selectedItem.subType === ItemSubType.LIP_PLUMPER

    private val isLipWrinkleSelected: Boolean
        get() = isAdapterReady && subItemAdapter.selectedItem.subType === ItemSubType.LIP_WRINKLE
}
