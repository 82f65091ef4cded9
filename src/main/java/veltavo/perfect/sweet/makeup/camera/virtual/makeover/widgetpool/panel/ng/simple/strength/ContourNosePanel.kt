/*
 * Drives a nose-reshaping panel with seven sub-items: one contour-enhance strength and six shape
 * adjustments. The selected sub-item decides everything else: which beauty mode, task type and
 * item sub type are reported, which state field is read or written, and which slider is visible.
 * The enhance item uses the first slider with raw values. The shape items use the second slider,
 * with values passed through RangeOffsetMapper. refreshSliderState reads the current edit state
 * through getIntensityFromState, pushes it into the visible slider, and then publishes the beauty
 * mode to StatusManager. Slider changes go back through applyIntensity into per-field setters that
 * can skip writing.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import analytics2.FeatureRoomPageViewEvent2
import androidx.annotation.MainThread
import app.content.RangeOffsetMapper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.YMKFeatures

class ContourNosePanel : MultipleSliderPanel() {
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
                R.layout.panel_beautifier_slider_nose,
                container,
                false
        )
    }

    /**
     * Only the second slider is reset, to the offset-mapped zero. The enhance slider keeps its
     * position when the SKU changes.
     */
    override fun onSkuChanged() {
        secondSeekBarUnit.setProgressValue(
                RangeOffsetMapper.applyOffset(0)
        )
    }

    /**
     * A null edit state counts as default, because null != false is true. The SKU is allowed only
     * when the state is default and the current beauty mode is not saved to the look.
     */
    override fun allowsSku(): Boolean {
        val makeupState = edit()
        return (makeupState?.isDefaultState() != false) &&
                !getBeautyMode().shouldBeSavedToLook()
    }

    /**
     * Sends one page-view event for the selected sub-item. When the adapter is not ready, every
     * flag is false and nothing is sent.
     */
    override fun onSkuSelectionChanged() {
        when {
            isEnhanceSelected -> {
                FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.NoseEnhance).send()
            }
            isSizeSelected -> {
                FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.NoseSize).send()
            }
            isLengthSelected -> {
                FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.NoseLength).send()
            }
            isBridgeSelected -> {
                FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.NoseBridge).send()
            }
            isTipSelected -> {
                FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.NoseTip).send()
            }
            isWingSelected -> {
                FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.NoseWing).send()
            }
            isWidthSelected -> {
                FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.NoseWidth).send()
            }
        }
    }

    /**
     * Lazy, so the list is built once per panel instance. Each entry links a label and icon to the
     * ItemSubType that the is*Selected getters compare against.
     */
    override val items: List<ReshapeSubItemAdapter.ReshapeItem> by lazy {
        listOf(
                ReshapeSubItemAdapter.ReshapeItem(
                        R.string.beautifier_contour_nose,
                        R.drawable.btn_gp_adjust_nose_n,
                        ItemSubType.NOSE_ENHANCE
                ),
                ReshapeSubItemAdapter.ReshapeItem(
                        R.string.beautifier_size,
                        R.drawable.btn_gp_adjust_size_n,
                        ItemSubType.NOSE_SIZE
                ),
                ReshapeSubItemAdapter.ReshapeItem(
                        R.string.beautifier_length,
                        R.drawable.btn_gp_adjust_nose_length_n,
                        ItemSubType.NOSE_LENGTH
                ),
                ReshapeSubItemAdapter.ReshapeItem(
                        R.string.beautifier_bridge,
                        R.drawable.btn_gp_adjust_nose_bridge_n,
                        ItemSubType.NOSE_BRIDGE
                ),
                ReshapeSubItemAdapter.ReshapeItem(
                        R.string.beautifier_tip,
                        R.drawable.btn_gp_adjust_nose_tip_n,
                        ItemSubType.NOSE_TIP
                ),
                ReshapeSubItemAdapter.ReshapeItem(
                        R.string.beautifier_wing,
                        R.drawable.btn_gp_adjust_nose_wing_n,
                        ItemSubType.NOSE_WING
                ),
                ReshapeSubItemAdapter.ReshapeItem(
                        R.string.beautifier_width,
                        R.drawable.btn_gp_adjust_nose_width_n,
                        ItemSubType.NOSE_WIDTH
                )
        )
    }

    /**
     * Every shape item maps to NOSE_SIZE, as does the case where no adapter is ready; only the
     * enhance item has its own mode.
     */
    override fun getBeautyMode(): BeautyMode {
        return when {
            isEnhanceSelected -> BeautyMode.CONTOUR_NOSE
            else -> BeautyMode.NOSE_SIZE
        }
    }

    // Reshape values at or below -1000 are treated as unset and read as 0.
    override fun getIntensityFromState(makeupState: MakeupLookSettings): Float {
        // Stays 0 when nothing is selected, so an unready adapter reads as zero intensity.
        var value = 0f
        when {
            isEnhanceSelected -> {
                // Unlike the shape fields, the enhance field uses any negative number as its unset
                // marker: for example -1 reads as 0.
                value = if (makeupState.contourNose >= 0) {
                    makeupState.contourNose.toFloat()
                } else {
                    0f
                }
            }
            isSizeSelected -> {
                value = if (makeupState.noseSize > -1000) {
                    makeupState.noseSize.toFloat()
                } else {
                    return value
                }
            }
            isLengthSelected -> {
                value = if (makeupState.noseLength > -1000) {
                    makeupState.noseLength.toFloat()
                } else {
                    return value
                }
            }
            isBridgeSelected -> {
                value = if (makeupState.noseBridge > -1000) {
                    makeupState.noseBridge.toFloat()
                } else {
                    return value
                }
            }
            isTipSelected -> {
                value = if (makeupState.noseTip > -1000) {
                    makeupState.noseTip.toFloat()
                } else {
                    return value
                }
            }
            isWingSelected -> {
                value = if (makeupState.noseWing > -1000) {
                    makeupState.noseWing.toFloat()
                } else {
                    return value
                }
            }
            isWidthSelected -> {
                value = if (makeupState.noseWidth > -1000) {
                    makeupState.noseWidth.toFloat()
                } else {
                    return value
                }
            }
        }
        return value
    }

    /**
     * Does nothing when no sub-item is selected; otherwise the matching setter decides whether the
     * write happens at all.
     */
    override fun applyIntensity(makeupState: MakeupLookSettings, value: Int) {
        when {
            isEnhanceSelected -> {
                setEnhanceValue(makeupState, value)
            }
            isSizeSelected -> {
                setSizeValue(makeupState, value)
            }
            isLengthSelected -> {
                setLengthValue(makeupState, value)
            }
            isBridgeSelected -> {
                setBridgeValue(makeupState, value)
            }
            isTipSelected -> {
                setTipValue(makeupState, value)
            }
            isWingSelected -> {
                setWingValue(makeupState, value)
            }
            isWidthSelected -> {
                setWidthValue(makeupState, value)
            }
        }
    }

    /**
     * Falls back to NONE, not to an enhance default as getTaskType does.
     */
    override fun getItemSubType(): ItemSubType {
        return when {
            isEnhanceSelected -> {
                ItemSubType.NOSE_ENHANCE
            }
            isSizeSelected -> {
                ItemSubType.NOSE_SIZE
            }
            isLengthSelected -> {
                ItemSubType.NOSE_LENGTH
            }
            isBridgeSelected -> {
                ItemSubType.NOSE_BRIDGE
            }
            isTipSelected -> {
                ItemSubType.NOSE_TIP
            }
            isWingSelected -> {
                ItemSubType.NOSE_WING
            }
            isWidthSelected -> {
                ItemSubType.NOSE_WIDTH
            }
            else -> {
                ItemSubType.NONE
            }
        }
    }

    /**
     * super runs first; the visibility set here then replaces whatever visibility the base setup
     * left, so exactly one of the two sliders is shown.
     */
    override fun initSliders() {
        super.initSliders()
        setSliderVisible(isEnhanceSelected)
        setSecondarySliderVisible(!isEnhanceSelected)
    }

    override fun refreshSliderState() {
        super.refreshSliderState()
        when {
            isEnhanceSelected -> {
                setSliderVisible(true)
                setSecondarySliderVisible(false)
                // Enhance values go straight to the first slider, for example contourNose 40 shows
                // as progress 40.
                seekBarUnit.setProgressValue(getIntensityFromState(edit()).toInt())
            }
            else -> {
                setSliderVisible(false)
                setSecondarySliderVisible(true)
                // Shape values are offset-mapped: a stored noseSize of -1000 reads as 0 and is
                // shown as RangeOffsetMapper.applyOffset(0), the same position onSkuChanged resets
                // to.
                secondSeekBarUnit.setProgressValue(
                        RangeOffsetMapper.applyOffset(
                                getIntensityFromState(edit()).toInt()
                        )
                )
            }
        }
        // Runs after the slider update, so StatusManager gets the mode for the sub-item now
        // selected.
        StatusManager.getDefault().setBeautyMode(getBeautyMode())
    }

    /**
     * All seven flags are false until isAdapterReady is true, so callers never reach
     * subItemAdapter.selectedItem early.
     */
    val isEnhanceSelected: Boolean
        get() = isAdapterReady && subItemAdapter.selectedItem.subType === ItemSubType.NOSE_ENHANCE

    val isSizeSelected: Boolean
        get() = isAdapterReady && subItemAdapter.selectedItem.subType === ItemSubType.NOSE_SIZE

    val isLengthSelected: Boolean
        get() = isAdapterReady && subItemAdapter.selectedItem.subType === ItemSubType.NOSE_LENGTH

    val isBridgeSelected: Boolean
        get() = isAdapterReady && subItemAdapter.selectedItem.subType === ItemSubType.NOSE_BRIDGE

    val isTipSelected: Boolean
        get() = isAdapterReady && subItemAdapter.selectedItem.subType === ItemSubType.NOSE_TIP

    val isWingSelected: Boolean
        get() = isAdapterReady && subItemAdapter.selectedItem.subType === ItemSubType.NOSE_WING

    val isWidthSelected: Boolean
        get() = isAdapterReady && subItemAdapter.selectedItem.subType === ItemSubType.NOSE_WIDTH

    fun setEnhanceValue(makeupState: MakeupLookSettings, value: Int) {
        // Keeps a negative unset marker when the slider reports 0, so just touching the slider at
        // zero does not turn an unset enhance into an explicit 0.
        if (makeupState.contourNose < 0 && value == 0) {
            return
        }
        makeupState.setContourNose(value)
    }

    fun setSizeValue(makeupState: MakeupLookSettings, value: Int) {
        // The write is skipped when isZeroProgressAtMinus1000 holds for the stored noseSize and
        // the new value. The same guard pattern repeats for each shape field below.
        if (isZeroProgressAtMinus1000(makeupState.noseSize, value)) {
            return
        }
        makeupState.setNoseSize(value)
    }

    fun setLengthValue(makeupState: MakeupLookSettings, value: Int) {
        if (isZeroProgressAtMinus1000(makeupState.noseLength, value)) {
            return
        }
        makeupState.setNoseLength(value)
    }

    fun setBridgeValue(makeupState: MakeupLookSettings, value: Int) {
        if (isZeroProgressAtMinus1000(makeupState.noseBridge, value)) {
            return
        }
        makeupState.setNoseBridge(value)
    }

    fun setTipValue(makeupState: MakeupLookSettings, value: Int) {
        if (isZeroProgressAtMinus1000(makeupState.noseTip, value)) {
            return
        }
        makeupState.setNoseTip(value)
    }

    fun setWingValue(makeupState: MakeupLookSettings, value: Int) {
        if (isZeroProgressAtMinus1000(makeupState.noseWing, value)) {
            return
        }
        makeupState.setNoseWing(value)
    }

    fun setWidthValue(makeupState: MakeupLookSettings, value: Int) {
        if (isZeroProgressAtMinus1000(makeupState.noseWidth, value)) {
            return
        }
        makeupState.setNoseWidth(value)
    }

    /**
     * GONE rather than INVISIBLE, so the hidden slider takes no layout space.
     */
    fun setSliderVisible(visible: Boolean) {
        seekBarUnit.applyVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    fun setSecondarySliderVisible(visible: Boolean) {
        secondSeekBarUnit.applyVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    /**
     * Falls back to the contour-nose feature when nothing is selected, matching getBeautyMode's
     * non-size branch.
     */
    override fun getTaskType(): Stylist.BeautifierFeature {
        return when {
            isEnhanceSelected -> {
                Stylist.getInstance().contourNoseFeature
            }
            isSizeSelected -> {
                Stylist.getInstance().noseSizeFeature
            }
            isLengthSelected -> {
                Stylist.getInstance().noseLengthFeature
            }
            isBridgeSelected -> {
                Stylist.getInstance().noseBridgeFeature
            }
            isTipSelected -> {
                Stylist.getInstance().noseTipFeature
            }
            isWingSelected -> {
                Stylist.getInstance().noseWingFeature
            }
            isWidthSelected -> {
                Stylist.getInstance().noseWidthFeature
            }
            else -> {
                Stylist.getInstance().contourNoseFeature
            }
        }
    }

    @MainThread
    override fun onIntensityCommitted() {
        // Shows the purchase preview only when all three hold: no purchase is recorded, the
        // platform check passes, and the current store is not the China store.
        if (!IAPInfo.getInstance().checkPurchaseState() && PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina) {
            val info = IAPStruct.PayloadPreviewInfo()
            info.type = "FaceReshape_Nose"
            info.sourceType = "photoedit_nose_enhance_panel"
            info.backAction = "hide"
            getEditActivity().showPayloadPreview(info)
        }
    }
}
