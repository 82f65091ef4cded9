/*
 * Drives an eyebrow reshape panel with four sliders (height, thickness, arch, distance), where the
 * sub-item selected in the adapter decides which eyebrow field a slider reads and writes. When the
 * sliders are set up, the panel first checks whether the current eyebrow pattern can be used; if
 * not, it queues an eyebrow-removal render and holds `pendingReset` until that render's cleanup
 * runs. Slider changes go through `applyIntensity` into the edited `MakeupLookSettings`, and
 * `updatePreview2` then renders a copy of that state through the Stylist. `hasAdjustments` and
 * `pendingReset` are shared between the setup, apply and SKU-permission paths. On committed
 * changes, a purchase preview is shown to users who have not bought the feature.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.MainThread
import app.futures.DefaultFutureCallback
import app.futures.FutureCallbacks
import app.util.ResourceUtils
import analytics2.FeatureRoomPageViewEvent2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSaveEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.face.EyebrowDataSync
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2
import com.torletro.youcammakeup.kernelctrl.status.SessionManager
import com.google.common.util.concurrent.ListenableFuture
import com.pf.common.android.PackageUtils
import com.pf.makeupcam.camera.FilterSettings
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.YMKFeatures
import w.dialogs.AlertDialog
import w.dialogs.BusyIndicatorDialog
import io.reactivex.Single
class BrowReshapePanel : ReshapePanel() {
    /**
     * Set by `markEditedIfChanged` when the eyebrow already differs from the default; once true,
     * `applyIntensity` no longer forces the eyebrow on for non-height edits.
     */
    private var hasAdjustments = false
    /**
     * True from the moment setup queues a removal render until that render's cleanup runs; while
     * true, `allowsSku` only asks whether the state is default.
     */
    private var pendingReset = false

    /**
     * The order of this list is the order of the sub-items in the adapter; each entry's subType is
     * what the `is*Selected` getters compare against.
     */
    private val items2 by lazy {
        listOf(
            ReshapeSubItemAdapter.ReshapeItem(R.string.beautifier_height, R.drawable.btn_gp_adjust_borw_height_n, ItemSubType.BROW_HEIGHT),
            ReshapeSubItemAdapter.ReshapeItem(R.string.eyebrow_thickness, R.drawable.btn_gp_adjust_borw_thickness_n, ItemSubType.BROW_THICKNESS),
            ReshapeSubItemAdapter.ReshapeItem(R.string.eyebrow_arch, R.drawable.btn_gp_adjust_browr_arch_n, ItemSubType.BROW_ARCH),
            ReshapeSubItemAdapter.ReshapeItem(R.string.beautifier_distance, R.drawable.btn_gp_adjust_brow_distance_n, ItemSubType.BROW_DISTANCE)
        )
    }

    override val items: List<ReshapeSubItemAdapter.ReshapeItem>
        get() = items2


    override fun getTaskType(): Stylist.BeautifierFeature {
        return Stylist.getInstance().eyeBrowFeature
    }

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.EYE_BROW_SHAPE
    }

    /**
     * Returns 0 when there is no eyebrow, when no sub-item matches (for example, the adapter is
     * not ready), or when the field still holds the -1000 sentinel. So an untouched thickness of
     * -1000 shows as 0 on the slider.
     */
    override fun getIntensityFromState(makeupState: MakeupLookSettings): Float {
        if (makeupState.eyebrow == null) return 0f

        // -1000 marks an unset adjustment
        return when {
            isHeightSelected -> makeupState.eyebrow.height.takeIf { it > -1000 }
            isThicknessSelected -> makeupState.eyebrow.thickness.takeIf { it > -1000 }
            isArchSelected -> makeupState.eyebrow.arch.takeIf { it > -1000 }
            isDistanceSelected -> makeupState.eyebrow.distance.takeIf { it > -1000 }
            else -> null
        }?.toFloat() ?: 0f
    }

    /**
     * Both seek bar units are reconfigured before the value is pushed, so the one for the current
     * sub-item shows the intensity from the live edit state.
     */
    override fun updateSliderFromEdit() {
        configureSeekBarUnit(seekBarUnit, true)
        configureSeekBarUnit(nonBidirectSeekBarUnit, false)
        val makeupState = edit()
        applyProgressToUnits(getIntensityFromState(makeupState))
    }

    /**
     * Unlike `getIntensityFromState`, this returns the raw field, keeping -1000 so that
     * `applyIntensity` can tell an unset value apart from a real 0.
     */
    private fun getCurrentValue(makeupState: MakeupLookSettings): Int {
        if (makeupState.getEyebrow() == null) return 0

        return when {
            isHeightSelected -> makeupState.getEyebrow().height
            isThicknessSelected -> makeupState.getEyebrow().thickness
            isArchSelected -> makeupState.getEyebrow().arch
            isDistanceSelected -> makeupState.getEyebrow().distance
            else -> 0
        }
    }

    /**
     * `setupRemovePanel` runs before the base slider setup, so a removal render may already be
     * queued when the sliders are built.
     */
    override fun initSliders() {
        setRestored(true)
        setupRemovePanel()
        super.initSliders()
        updateSwitchState(false)
        requireView().findViewById<View>(R.id.editingManualButton).visibility = View.GONE
    }


    private fun createDefaultEyebrowState(): MakeupLookSettings.EyebrowSetting {
        return MakeupLookSettings.EyebrowSetting(
            SkuManager2.PERFECT_SKU_METADATA,
            "pattern_eyebrow_210722_original_eyebrow_3D",
            null,
            emptyList(),
            0f,
            com.pf.ymk.model.YMKPrimitiveData.EyebrowMode.ORIGINAL.definition, com.pf.ymk.model.YMKPrimitiveData.EyebrowMode.ORIGINAL
        )
    }

    /**
     * An eyebrow with no pattern, or an eyebrow whose pattern is neither ready as a SKU nor
     * covered by a ready look GUID, is treated as unusable and removed at once. Otherwise the
     * remove panel is shown, and its title is changed to the 3D wording when the pattern or look
     * is ready.
     */
    private fun setupRemovePanel() {
        val makeupState = edit()
        val eyebrow = makeupState.eyebrow
        if (eyebrow == null ||
            TextUtils.isEmpty(eyebrow.patternId) ||
            (eyebrow.isPeltaRel &&
                !Stylist.getInstance().skuManager.isSkuReady(eyebrow.patternId) &&
                (TextUtils.isEmpty(makeupState.lookGuid) ||
                    !Stylist.getInstance().genericSkuManager.isSkuReady(makeupState.lookGuid)))) {
            // Runs before the removal, so it reads the eyebrow values as they are before they get
            // cleared.
            markEditedIfChanged()
            pendingReset = true
            applyEyebrowRemoval()
        } else {
            if (Stylist.getInstance().skuManager.isSkuReady(eyebrow.patternId) ||
                (!TextUtils.isEmpty(makeupState.lookGuid) &&
                    Stylist.getInstance().genericSkuManager.isSkuReady(makeupState.lookGuid))) {
                requireView().findViewById<TextView>(R.id.removeTitle).text =
                    ResourceUtils.getString(R.string.remove_eyebrow_3d_title)
                requireView().findViewById<TextView>(R.id.removeDescription).text =
                    ResourceUtils.getString(R.string.remove_eyebrow_3d_description)
            }

            val removePanel = requireView().findViewById<View>(R.id.removeEyebrowPanel)
            removePanel.visibility = View.VISIBLE
            // `makeupState` captured here is the edit state at setup time; confirming swaps in the
            // default eyebrow, re-renders with removal and hides the panel, while "keep" only
            // closes the dialog.
            requireView().findViewById<View>(R.id.removeButton)
                .setOnClickListener { view ->
                    AlertDialog.StyledBuilder(requireActivity())
                        .setNoTitle()
                        .setMessageRes(R.string.remove_eyebrow_message)
                        .setPositiveButtonRes(
                            R.string.remove_button
                        ) { dialogInterface, _ ->
                            // Confirm
                            makeupState.setEyebrowSetting(createDefaultEyebrowState())
                            onSkuChanged()
                            Stylist.getInstance().skuManager.setSkuEnabled(makeupState.eyebrow.patternId, false)
                            EditViewActivity.notifyMakeupChanged()
                            applyEyebrowRemoval()
                            removePanel.visibility = View.GONE
                        }
                        .setNegativeButtonRes(R.string.keep_button, null)
                        .show()
                }
        }
    }

    /**
     * Looks at the pattern, thickness, arch and distance, but not height. A field counts as
     * changed only when it is neither -1000 nor 0, and a pattern counts when it is non-empty and
     * differs from the default pattern id.
     */
    private fun markEditedIfChanged() {
        val makeupState = edit()
        if (!makeupState.isEyebrowAvailable) {
            return
        }

        if (!TextUtils.isEmpty(makeupState.eyebrow.patternId) &&
            !TextUtils.equals(makeupState.eyebrow.patternId, "pattern_eyebrow_210722_original_eyebrow_3D") ||
            (makeupState.eyebrow.thickness != -1000 && makeupState.eyebrow.thickness != 0) ||
            (makeupState.eyebrow.arch != -1000 && makeupState.eyebrow.arch != 0) ||
            (makeupState.eyebrow.distance != -1000 && makeupState.eyebrow.distance != 0)) {
            hasAdjustments = true
        }
    }

    /**
     * Returns early when `isZeroProgressAtMinus1000` reports that the field is still unset and the
     * new value adds nothing. If there is no pattern yet, the default eyebrow is installed first
     * so that the setter below has a target, and this is logged as a reshape pattern tryout.
     */
    override fun applyIntensity(makeupState: MakeupLookSettings, value: Int) {
        val origin = getCurrentValue(makeupState)
        if (isZeroProgressAtMinus1000(origin, value)) {
            return
        }

        if (makeupState.eyebrow == null || TextUtils.isEmpty(makeupState.eyebrow.patternId)) {
            makeupState.setEyebrowSetting(createDefaultEyebrowState())
            logPatternTryout(YMKTryoutEvent.EyeBrowPattern.BROW_RESHAPE)
        }

        when {
            isHeightSelected -> {
                makeupState.eyebrow.setHeight(value)
                logTryoutAction(YMKTryoutEvent.Action.HEIGHT)
            }

            isThicknessSelected -> {
                makeupState.eyebrow.setThickness(value)
                logTryoutAction(YMKTryoutEvent.Action.THICKNESS)
            }

            isArchSelected -> {
                makeupState.eyebrow.setArch(value)
                logTryoutAction(YMKTryoutEvent.Action.ARCH)
            }

            isDistanceSelected -> {
                makeupState.eyebrow.setDistance(value)
                logTryoutAction(YMKTryoutEvent.Action.DISTANCE)
            }
        }

        // Height edits never force the eyebrow on here, and neither does any edit after
        // `hasAdjustments` was set.
        if (!isHeightSelected && !hasAdjustments) {
            makeupState.eyebrow.setEnabled(true)
        }
    }

    /**
     * With `recordHistory` the render is stored in history and in apply mode; otherwise it is a
     * snapshot-free preview only. The look GUID, when present, is attached to the task and its
     * flag in `EyebrowDataSync` is cleared.
     */
    override fun updatePreview2(withBusyIndicator: Boolean, recordHistory: Boolean): ListenableFuture<BeautifierTaskInfo> {
        val builder: BeautifierTaskInfo.TaskInfoBuilder = if (recordHistory) {
            BeautifierTaskInfo.builder().history().skipSnapshot().applyMode()
        } else {
            BeautifierTaskInfo.builder().skipSnapshot()
        }

        if (!TextUtils.isEmpty(edit().getLookGuid())) {
            builder.setSkuGuid(edit().getLookGuid())
            EyebrowDataSync.clearLookFlag(edit().getLookGuid())
        }

        val beautifierTaskInfo: BeautifierTaskInfo = builder.build()
        return FutureCallbacks.addCallback(
            beautifyFromStylist(
                Stylist.StyleTask.StyleTaskBuilder(MakeupLookSettings(edit()), beautifierTaskInfo)
                    .setBusyIndicator(withBusyIndicator)
                    .setBusyText(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                    .setFeature(getTaskType())
                    .build()
            ),
            object : DefaultFutureCallback<BeautifierTaskInfo>() {
                override fun cleanup() {
                    setPreviewPending(false)
                }
            }
        )
    }

    /**
     * Keeps the base class's `subType` in step with the selected sub-item before the edit state is
     * refreshed; when nothing is selected, `subType` keeps its old value.
     */
    override fun onValuesChanged() {
        when {
            isHeightSelected -> subType = ItemSubType.BROW_HEIGHT
            isThicknessSelected -> subType = ItemSubType.BROW_THICKNESS
            isArchSelected -> subType = ItemSubType.BROW_ARCH
            isDistanceSelected -> subType = ItemSubType.BROW_DISTANCE
        }
        updateEditState()
    }

    private fun logTryoutAction(action: YMKTryoutEvent.Action) {
        YMKTryoutEvent.setAction(action)
        YMKSaveEvent.addAction(action)
    }

    private fun logPatternTryout(pattern: YMKTryoutEvent.EyeBrowPattern) {
        YMKTryoutEvent.setEyebrowsPattern(pattern)
        YMKSaveEvent.setEyeBrowPattern(pattern)
    }

    /**
     * Renders with the EYE_BROW remove type and defaults, with history and a busy indicator. Its
     * cleanup is where `pendingReset` is cleared and other listeners are told the makeup changed.
     */
    private fun applyEyebrowRemoval(): ListenableFuture<BeautifierTaskInfo> {
        val beautifierTaskInfo: BeautifierTaskInfo = BeautifierTaskInfo.builder().history().skipSnapshot().removeType(SessionManager.RemoveType.EYE_BROW).withDefaults().build()
        return FutureCallbacks.addCallback<BeautifierTaskInfo?>(
            beautifyFromStylist(
                Stylist.StyleTask.StyleTaskBuilder(MakeupLookSettings(edit()), beautifierTaskInfo)
                    .setBusyIndicator(true)
                    .setBusyText(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                    .setFeature(getTaskType())
                    .build()
            ),
            object : DefaultFutureCallback<BeautifierTaskInfo>() {
                override fun cleanup() {
                    EditViewActivity.notifyMakeupChanged()
                    setPreviewPending(false)
                    pendingReset = false
                }
            }
        )
    }

    /**
     * Returns an already-completed `Single` holding an empty task info, so nothing is rendered by
     * default.
     */
    override fun createDefaultTask(): Single<BeautifierTaskInfo> {
        val taskInfo: Single<BeautifierTaskInfo> =
            Single.just<BeautifierTaskInfo>(BeautifierTaskInfo.TaskInfoBuilder().build())
        return taskInfo
    }

    /**
     * Offers the BrowReshape purchase preview only to users without a purchase, on the YMK
     * platform, and outside the China store.
     */
    @MainThread
    override fun onIntensityCommitted() {
        if (!IAPInfo.getInstance()
                .checkPurchaseState() && PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina()
        ) {
            val params: IAPStruct.PayloadPreviewInfo = IAPStruct.PayloadPreviewInfo()
            params.type = "BrowReshape"
            params.sourceType = "photoedit_brow_reshape_panel"
            params.backAction = "hide"
            getEditActivity().showPayloadPreview(params)
        }
    }

    /**
     * Only cleared in this file: by `clearViews` and, through it, in `onDestroyView`.
     */
    private var viewCache = mutableMapOf<Int, View>()

    override fun clearViews() {
        viewCache.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.panel_beautifier_slider_brow_shaper, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onSkuSelectionChanged() {
        FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.BrowReshape).send()
    }

    /**
     * All four selection getters return false until the adapter is ready, so the `when` chains
     * above fall through to their else or no-op branch.
     */
    private val isHeightSelected: Boolean
        get() = isAdapterReady() && subItemAdapter.getSelectedItem().subType == ItemSubType.BROW_HEIGHT

    private val isThicknessSelected: Boolean
        get() = isAdapterReady() && subItemAdapter.getSelectedItem().subType == ItemSubType.BROW_THICKNESS

    private val isArchSelected: Boolean
        get() = isAdapterReady() && subItemAdapter.getSelectedItem().subType == ItemSubType.BROW_ARCH

    private val isDistanceSelected: Boolean
        get() = isAdapterReady() && subItemAdapter.getSelectedItem().subType == ItemSubType.BROW_DISTANCE

    /**
     * A null edit state counts as default. While a reset is pending, only the default check
     * applies; otherwise this beauty mode must also not be one that is saved to a look.
     */
    override fun allowsSku(): Boolean
        {
            val makeupState = edit()
            val isDefault = makeupState?.isDefault() ?: true
            return if (pendingReset) {
                isDefault
            } else {
                isDefault && !getBeautyMode().shouldBeSavedToLook()
            }
        }

}
