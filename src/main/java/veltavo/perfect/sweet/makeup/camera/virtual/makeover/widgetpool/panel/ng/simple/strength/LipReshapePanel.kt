/*
 * Drives a lip reshaping panel with four adjustable items: size, width, height and peak. The item
 * selected in subItemAdapter sets the mode flags at the bottom of the class. Those flags then
 * choose the subType, the Stylist feature, the MakeupLookSettings field that is read and written,
 * and the analytics event sent. In height mode, three buttons choose between the upper, overall
 * and lower height fields. Slider writes go through applyIntensity into setters that skip
 * unchanged values. A committed change may open a payload preview for users who have not
 * purchased.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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

import analytics2.FeatureRoomPageViewEvent2

import io.reactivex.Single
class LipReshapePanel : ReshapePanel() {
    /**
     * List order fixes the order of the sub-items; lazy builds it once per panel instance. Upper
     * and lower height have no item of their own and are reached only through the height item's
     * buttons.
     */
    override val items: List<ReshapeSubItemAdapter.ReshapeItem> by lazy {
        listOf(
            ReshapeSubItemAdapter.ReshapeItem(
                R.string.beautifier_size,
                R.drawable.btn_gp_adjust_size_n,
                ItemSubType.LIP_SIZE
            ), ReshapeSubItemAdapter.ReshapeItem(
                R.string.beautifier_width,
                R.drawable.btn_gp_adjust_lip_width_n,
                ItemSubType.LIP_WIDTH
            ), ReshapeSubItemAdapter.ReshapeItem(
                R.string.beautifier_height,
                R.drawable.btn_gp_adjust_lip_height_n,
                ItemSubType.LIP_HEIGHT
            ), ReshapeSubItemAdapter.ReshapeItem(
                R.string.beautifier_lip_peak,
                R.drawable.btn_gp_adjust_lip_peak_n,
                ItemSubType.LIP_PEAK
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.panel_beautifier_slider_lip_reshape,
            container,
            false
        )
    }

    /**
     * Labels go on the left, overall and right buttons. This matches onValuesChanged and
     * applyIntensity, which map the left button to upper height and the right button to lower
     * height.
     */
    override fun initSliders() {
        super.initSliders()

        setButtonLabels(
            R.string.upper,
            R.string.overall,
            R.string.lower
        )
        // Passes whether the height item is selected, since only that mode uses the three buttons.
        updateSwitchState(isHeightMode)
    }

    /**
     * Maps the current subType to its Stylist feature; any other subType falls back to the mouth
     * size feature. Example: after the right button is activated in height mode, subType is
     * LIP_HEIGHT_LOWER, so mouthHeightLowerFeature is returned.
     */
    override fun getTaskType(): Stylist.BeautifierFeature
        = when (subType) {
            ItemSubType.LIP_SIZE -> Stylist.getInstance().mouthSizeFeature
            ItemSubType.LIP_WIDTH -> Stylist.getInstance().mouthWidthFeature
            ItemSubType.LIP_HEIGHT -> Stylist.getInstance().mouthHeightFeature
            ItemSubType.LIP_HEIGHT_UPPER -> Stylist.getInstance().mouthHeightUpperFeature
            ItemSubType.LIP_HEIGHT_LOWER -> Stylist.getInstance().mouthHeightLowerFeature
            ItemSubType.LIP_PEAK -> Stylist.getInstance().mouthPeakFeature
            else -> Stylist.getInstance().mouthSizeFeature
        }

    /**
     * Recomputes subType from the selected item and, in height mode, from the buttons in a fixed
     * priority: overall, then right, then left. If no mode matches, or no height button is
     * activated, subType keeps its previous value.
     */
    public override fun onValuesChanged() {
        when {
            isSizeMode -> {
                subType = ItemSubType.LIP_SIZE
            }
            isWidthMode -> {
                subType = ItemSubType.LIP_WIDTH
            }
            isHeightMode -> when {
                overallButton.isActivated -> {
                    subType = ItemSubType.LIP_HEIGHT
                }
                rightButton.isActivated -> {
                    subType = ItemSubType.LIP_HEIGHT_LOWER
                }
                leftButton.isActivated -> {
                    subType = ItemSubType.LIP_HEIGHT_UPPER
                }
            }
            isPeakMode -> {
                subType = ItemSubType.LIP_PEAK
            }
        }
        // Runs after subType is updated so the refresh uses the new mode.
        refreshIntensity()
    }

    override fun refreshSliderState() {
        // Updates the switch before the base refresh so the base works with the current mode's
        // buttons.
        updateSwitchState(isHeightMode)
        super.refreshSliderState()
    }

    // Stored values at or below -1000 are shown as 0
    override fun getIntensityFromState(makeupState: MakeupLookSettings): Float {
        // Uses the same mode and button priority as onValuesChanged, so the value shown matches
        // the field applyIntensity writes. Example: height mode with the right button active and
        // lipHeightLower at -1500 gives 0f; at 35 it gives 35f. Returns 0f when the adapter is not
        // ready or no height button is active.
        return when {
            isSizeMode -> {
                if (makeupState.lipSize <= -1000) {
                    0F
                } else makeupState.lipSize.toFloat()
            }
            isWidthMode -> {
                if (makeupState.lipWidth <= -1000) {
                    0F
                } else makeupState.lipWidth.toFloat()
            }
            isHeightMode -> when {
                overallButton.isActivated -> {
                    if (makeupState.lipHeight <= -1000) {
                        0F
                    } else makeupState.lipHeight.toFloat()
                }
                rightButton.isActivated -> {
                    if (makeupState.lipHeightLower <= -1000) {
                        0F
                    } else makeupState.lipHeightLower.toFloat()
                }
                leftButton.isActivated -> {
                    if (makeupState.lipHeightUpper <= -1000) {
                        0F
                    } else makeupState.lipHeightUpper.toFloat()
                }
                else -> 0f
            }
            isPeakMode -> {
                if (makeupState.lipPeak <= -1000) {
                    0F
                } else makeupState.lipPeak.toFloat()
            }
            else -> 0f
        }
    }

    /**
     * Writes to the same field getIntensityFromState reads. When no mode or height button matches,
     * nothing is written.
     */
    override fun applyIntensity(makeupState: MakeupLookSettings, value: Int) {
        if (isSizeMode) {
            setSize(makeupState, value)
        } else if (isWidthMode) {
            setWidth(makeupState, value)
        } else if (isHeightMode) {
            if (overallButton.isActivated) {
                setHeight(makeupState, value)
            } else if (rightButton.isActivated) {
                setLowerHeight(makeupState, value)
            } else if (leftButton.isActivated) {
                setUpperHeight(makeupState, value)
            }
        } else if (isPeakMode) {
            setPeak(makeupState, value)
        }
    }

    /**
     * Sends one page-view event for the selected item. All three height fields share the LipHeight
     * event, and nothing is sent before the adapter is ready.
     */
    override fun onSkuSelectionChanged() {
        when {
            isSizeMode -> {
                FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.LipReshape).send()
            }
            isWidthMode -> {
                FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.LipWidth).send()
            }
            isHeightMode -> {
                FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.LipHeight).send()
            }
            isPeakMode -> {
                FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.LipPeak).send()
            }
        }
    }

    /**
     * Like the other setters below, this returns without touching the settings when
     * isSameIntensity reports the value unchanged. Repeated slider callbacks with the same value
     * therefore cause no writes.
     */
    fun setSize(makeupState: MakeupLookSettings, value: Int) {
        if (isSameIntensity(makeupState.lipSize, value)) {
            return
        }
        makeupState.setLipSize(value)
    }

    fun setWidth(makeupState: MakeupLookSettings, value: Int) {
        if (isSameIntensity(makeupState.lipWidth, value)) {
            return
        }
        makeupState.setLipWidth(value)
    }

    /**
     * Reached from the right button in height mode.
     */
    fun setLowerHeight(makeupState: MakeupLookSettings, value: Int) {
        if (isSameIntensity(makeupState.lipHeightLower, value)) {
            return
        }
        makeupState.setLipHeightLower(value)
    }

    /**
     * Reached from the left button in height mode.
     */
    fun setUpperHeight(makeupState: MakeupLookSettings, value: Int) {
        if (isSameIntensity(makeupState.lipHeightUpper, value)) {
            return
        }
        makeupState.setLipHeightUpper(value)
    }

    fun setHeight(makeupState: MakeupLookSettings, value: Int) {
        if (isSameIntensity(makeupState.lipHeight, value)) {
            return
        }
        makeupState.setLipHeight(value)
    }

    fun setPeak(makeupState: MakeupLookSettings, value: Int) {
        if (isSameIntensity(makeupState.lipPeak, value)) {
            return
        }
        makeupState.setLipPeak(value)
    }

    /**
     * Runs after a slider change is committed, not while the user is still dragging. It stops
     * early if a purchase is already recorded, if the platform check fails, or if the current
     * store is the China store.
     */
    @MainThread
    override fun onIntensityCommitted() {
        if (IAPInfo.getInstance().checkPurchaseState() || !PackageUtils.isYmkPlatform() || StoreProvider.CURRENT.isChina) {
            return
        }
        // Describes the preview to show: the lip reshape type, this panel as the source, and the
        // back action string.
        val payloadInfo = IAPStruct.PayloadPreviewInfo()
        payloadInfo.type = "FaceReshape_Lip"
        payloadInfo.sourceType = "photoedit_lip_reshape_panel"
        payloadInfo.backAction = "hide"
        getEditActivity().showPayloadPreview(payloadInfo)
    }

    /**
     * Gives a Single that emits one task built with the builder's defaults.
     */
    override fun createDefaultTask() = Single.just<BeautifierTaskInfo>(
        BeautifierTaskInfo.TaskInfoBuilder().build()
    )

    /**
     * Returns LIP_SIZE whichever of the four items is selected.
     */
    override fun getBeautyMode(): BeautyMode
        = BeautyMode.LIP_SIZE

    /**
     * Each mode flag is false until the adapter is ready, so all four are false then. Since the
     * selected item has one subType, at most one flag is true at a time.
     */
    val isSizeMode: Boolean
        get() = isAdapterReady && subItemAdapter.selectedItem.subType == ItemSubType.LIP_SIZE

    val isWidthMode: Boolean
        get() = isAdapterReady && subItemAdapter.selectedItem.subType == ItemSubType.LIP_WIDTH

    val isHeightMode: Boolean
        get() = isAdapterReady && subItemAdapter.selectedItem.subType == ItemSubType.LIP_HEIGHT

    val isPeakMode: Boolean
        get() = isAdapterReady && subItemAdapter.selectedItem.subType == ItemSubType.LIP_PEAK
}
