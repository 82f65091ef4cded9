/*
 * Edits eye shape through one slider whose meaning depends on which of five sub-items is selected
 * in the adapter. For eye size, it also depends on which of the left, overall and right buttons is
 * active. The same selection checks drive reading (getIntensityFromState), writing (applyIntensity
 * and the per-field apply methods), the Stylist feature (through subType, which onValuesChanged
 * keeps in step) and the analytics event. Every selection check is false until the adapter is
 * ready, so before then reads give 0, writes do nothing and subType keeps its value.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import analytics2.FeatureRoomPageViewEvent2
import androidx.annotation.MainThread
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.YMKFeatures
import io.reactivex.Single
/**
 * Adjust eye enlarger item.
 */
class EyeEnlargerPanel : ReshapePanel() {

    /**
     * EYE_SIZE is not listed, so overall eye size falls to the else branch and uses
     * eyeEnlargerFeature, as does any subtype outside the eye set.
     */
    override fun getTaskType(): Stylist.BeautifierFeature {
        return when (subType) {
            ItemSubType.EYE_SIZE_LEFT -> Stylist.getInstance().eyeEnlargerLeftFeature
            ItemSubType.EYE_SIZE_RIGHT -> Stylist.getInstance().eyeEnlargerRightFeature
            ItemSubType.EYE_WIDTH -> Stylist.getInstance().eyeWidthFeature
            ItemSubType.EYE_HEIGHT -> Stylist.getInstance().eyeHeightFeature
            ItemSubType.EYE_DISTANCE -> Stylist.getInstance().eyeDistanceFeature
            ItemSubType.EYE_SLANT -> Stylist.getInstance().eyeSlantFeature
            else -> Stylist.getInstance().eyeEnlargerFeature
        }
    }

    /**
     * Each branch reads one field and treats values of -1000 or below as 0: -1000 gives 0f, while
     * -999 gives -999f. When eye size is selected but none of its three buttons is activated, the
     * method also ends at 0f.
     */
    override fun getIntensityFromState(makeupState: MakeupLookSettings): Float {
        if (isEyeSizeSelected()) {
            if (overallButton.isActivated()) {
                return if (makeupState.getEyeEnlarger() > -1000) makeupState.getEyeEnlarger().toFloat() else 0f
            } else if (rightButton.isActivated()) {
                return if (makeupState.getEyeSizeRight() > -1000) makeupState.getEyeSizeRight().toFloat() else 0f
            } else if (leftButton.isActivated) {
                return if (makeupState.getEyeSizeLeft() > -1000) makeupState.getEyeSizeLeft().toFloat() else 0f
            }
        } else if (isWidthSelected()) {
            return if (makeupState.getEyeWidth() > -1000) makeupState.getEyeWidth().toFloat() else 0f
        } else if (isHeightSelected()) {
            return if (makeupState.getEyeHeight() > -1000) makeupState.getEyeHeight().toFloat() else 0f
        } else if (isDistanceSelected()) {
            return if (makeupState.getEyeDistance() > -1000) makeupState.getEyeDistance().toFloat() else 0f
        } else if (isSlantSelected()) {
            return if (makeupState.getEyeAngle() > -1000) makeupState.getEyeAngle().toFloat() else 0f
        }
        return 0f
    }

    override fun initSliders() {
        super.initSliders()
        // Labels run left, overall, right, and the switch state is updated from whether eye size
        // is the selected sub-item.
        setButtonLabels(R.string.left, R.string.overall, R.string.right)
        updateSwitchState(isEyeSizeSelected())
    }

    /**
     * Turns the current selection into subType, which getTaskType reads, before updateEditState is
     * called. When eye size is selected with no button active, subType keeps its previous value.
     */
    override fun onValuesChanged() {
        if (isEyeSizeSelected()) {
            if (overallButton.isActivated()) {
                subType = ItemSubType.EYE_SIZE
            } else if (rightButton.isActivated()) {
                subType = ItemSubType.EYE_SIZE_RIGHT
            } else if (leftButton.isActivated) {
                subType = ItemSubType.EYE_SIZE_LEFT
            }
        } else if (isWidthSelected()) {
            subType = ItemSubType.EYE_WIDTH
        } else if (isHeightSelected()) {
            subType = ItemSubType.EYE_HEIGHT
        } else if (isDistanceSelected()) {
            subType = ItemSubType.EYE_DISTANCE
        } else if (isSlantSelected()) {
            subType = ItemSubType.EYE_SLANT
        }
        updateEditState()
    }

    override fun refreshSliderState() {
        // The switch state is set from the current selection before the base class refreshes the
        // slider.
        updateSwitchState(isEyeSizeSelected())
        super.refreshSliderState()
    }

    override fun onSkuSelectionChanged() {
        // Sends the one page-view event that matches the selected sub-item; nothing is sent when
        // no eye item is selected or the adapter is not ready.
        if (isEyeSizeSelected()) {
            FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.EyeEnlarger).send()
        } else if (isWidthSelected()) {
            FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.EyeWidth).send()
        } else if (isHeightSelected()) {
            FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.EyeHeight).send()
        } else if (isDistanceSelected()) {
            FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.EyeDistance).send()
        } else if (isSlantSelected()) {
            FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.EyeAngle).send()
        }
    }

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.EYE_SIZE
    }

    /**
     * Each apply method skips the write when isZeroProgressAtMinus1000 returns true for the stored
     * value and the new one; otherwise it stores the new value unchanged.
     */
    fun applyDistance(makeupState: MakeupLookSettings, value: Int) {
        if (isZeroProgressAtMinus1000(makeupState.getEyeDistance(), value)) return
        makeupState.setEyeDistance(value)
    }

    fun applyEyeSize(makeupState: MakeupLookSettings, value: Int) {
        if (isZeroProgressAtMinus1000(makeupState.getEyeEnlarger(), value)) return
        makeupState.setEyeEnlarger(value)
    }

    fun applyLeftEyeSize(makeupState: MakeupLookSettings, value: Int) {
        if (isZeroProgressAtMinus1000(makeupState.getEyeSizeLeft(), value)) return
        makeupState.setEyeSizeLeft(value)
    }

    fun applyRightEyeSize(makeupState: MakeupLookSettings, value: Int) {
        if (isZeroProgressAtMinus1000(makeupState.getEyeSizeRight(), value)) return
        makeupState.setEyeSizeRight(value)
    }

    fun applySlant(makeupState: MakeupLookSettings, value: Int) {
        if (isZeroProgressAtMinus1000(makeupState.getEyeAngle(), value)) return
        makeupState.setEyeAngle(value)
    }

    fun applyWidth(makeupState: MakeupLookSettings, value: Int) {
        if (isZeroProgressAtMinus1000(makeupState.getEyeWidth(), value)) return
        makeupState.setEyeWidth(value)
    }

    fun applyHeight(makeupState: MakeupLookSettings, value: Int) {
        if (isZeroProgressAtMinus1000(makeupState.getEyeHeight(), value)) return
        makeupState.setEyeHeight(value)
    }

    /**
     * Routes the slider value to a field in the same selection order that getIntensityFromState
     * uses, so the value is written back to the same field it was read from.
     */
    override fun applyIntensity(makeupState: MakeupLookSettings, intensity: Int) {
        if (isEyeSizeSelected()) {
            if (overallButton.isActivated()) {
                applyEyeSize(makeupState, intensity)
            } else if (rightButton.isActivated()) {
                applyRightEyeSize(makeupState, intensity)
            } else if (leftButton.isActivated) {
                applyLeftEyeSize(makeupState, intensity)
            }
        } else if (isWidthSelected()) {
            applyWidth(makeupState, intensity)
        } else if (isHeightSelected()) {
            applyHeight(makeupState, intensity)
        } else if (isDistanceSelected()) {
            applyDistance(makeupState, intensity)
        } else if (isSlantSelected()) {
            applySlant(makeupState, intensity)
        }
    }

    /**
     * As in EyeBagRemovalPanel, the preview is shown only when nothing is purchased, the app runs
     * on the YMK platform and the store is not China; unlike that panel, no limit_times is set.
     */
    @MainThread
    override fun onIntensityCommitted() {
        if (!IAPInfo.getInstance().checkPurchaseState() && PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina()) {
            val paywallInfo = IAPStruct.PayloadPreviewInfo()
            paywallInfo.type = "FaceReshape_Eye"
            paywallInfo.sourceType = "photoedit_eye_tuner_panel"
            paywallInfo.backAction = "hide"
            getEditActivity().showPayloadPreview(paywallInfo)
        }
    }

    /**
     * The default task comes from a TaskInfoBuilder with no settings and is emitted at once.
     */
    override fun createDefaultTask(): Single<BeautifierTaskInfo> {
        return Single.just(BeautifierTaskInfo.TaskInfoBuilder().build())
    }

    /**
     * Has no work here, so the clearViews call in onDestroyView does nothing extra for this panel.
     */
    override fun clearViews() {}

    /**
     * The isAdapterReady check comes first, so getSelectedItem is only called once the adapter is
     * ready.
     */
    fun isEyeSizeSelected(): Boolean = isAdapterReady && subItemAdapter.getSelectedItem().subType == ItemSubType.EYE_SIZE
    fun isWidthSelected(): Boolean = isAdapterReady && subItemAdapter.getSelectedItem().subType == ItemSubType.EYE_WIDTH
    fun isHeightSelected(): Boolean = isAdapterReady && subItemAdapter.getSelectedItem().subType == ItemSubType.EYE_HEIGHT
    fun isDistanceSelected(): Boolean = isAdapterReady && subItemAdapter.getSelectedItem().subType == ItemSubType.EYE_DISTANCE
    fun isSlantSelected(): Boolean = isAdapterReady && subItemAdapter.getSelectedItem().subType == ItemSubType.EYE_SLANT

    override val items: List<ReshapeSubItemAdapter.ReshapeItem> get() {
        return items4
    }

    /**
     * Built once, on first access, and returned by items on every call. Each subType here must
     * match one of the selection checks above, or that sub-item reads 0 and writes nothing.
     */
    private val items4: List<ReshapeSubItemAdapter.ReshapeItem> by lazy {
        listOf(
                ReshapeSubItemAdapter.ReshapeItem(R.string.beautifier_enlarge_eye, R.drawable.btn_gp_adjust_size_n, ItemSubType.EYE_SIZE),
                ReshapeSubItemAdapter.ReshapeItem(R.string.beautifier_width, R.drawable.btn_gp_adjust_eye_width_n, ItemSubType.EYE_WIDTH),
                ReshapeSubItemAdapter.ReshapeItem(R.string.beautifier_height, R.drawable.btn_gp_adjust_eye_height_n, ItemSubType.EYE_HEIGHT),
                ReshapeSubItemAdapter.ReshapeItem(R.string.beautifier_distance, R.drawable.btn_gp_adjust_eye_distance_n, ItemSubType.EYE_DISTANCE),
                ReshapeSubItemAdapter.ReshapeItem(R.string.beautifier_slant, R.drawable.btn_gp_adjust_eye_slant_n, ItemSubType.EYE_SLANT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.panel_beautifier_slider_eye_tuner, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
