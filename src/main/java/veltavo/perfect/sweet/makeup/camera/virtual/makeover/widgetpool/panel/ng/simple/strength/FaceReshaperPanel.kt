/*
 * Runs the face-shape adjustment panel: eight reshape sub-items, each tied to a beautifier
 * feature, a stored intensity field on MakeupLookSettings, a slider style and a page-view event.
 * onValuesChanged turns the selected sub-item, plus the left/overall/right buttons, into subType.
 * getTaskType maps subType to a Stylist feature. getIntensityFromState and applyIntensity read and
 * write the intensity field for the same selection, checked in the same order. Face reshape and
 * chin reshape are the only items split by side; the other six ignore the buttons.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import app.content.RangeOffsetMapper
import analytics2.FeatureRoomPageViewEvent2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.face.FaceDataUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.PayloadPreviewInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.ReshapeSubItemAdapter.ReshapeItem
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.Stylist.BeautifierFeature
import com.torletro.youcammakeup.kernelctrl.Stylist.StyleTask.StyleTaskBuilder
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.YMKFeatures
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.schedulers.Schedulers
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import w.dialogs.BusyIndicatorDialog

class FaceReshaperPanel : ReshapePanel() {
    /**
     * Set to true by the first image-state event that reports a change; nothing in this class sets
     * it back to false.
     */
    var imageChanged = false
    /**
     * Built once, on first access. The side subtypes (the _LEFT and _RIGHT variants) are not items
     * here; they are reached only through the left and right buttons in onValuesChanged.
     */
    override val items: List<ReshapeItem> by lazy {
        listOf(
            ReshapeItem(
                R.string.beautifier_face_reshape,
                R.drawable.btn_gp_adjust_face_shaper_n,
                ItemSubType.FACE_RESHAPE
            ),
            ReshapeItem(
                R.string.beautifier_chin_reshape,
                R.drawable.btn_gp_adjust_chin_shaper_n,
                ItemSubType.CHIN_RESHAPE
            ),
            ReshapeItem(
                R.string.beautifier_chin_length,
                R.drawable.btn_gp_adjust_chin_length_n,
                ItemSubType.CHIN_LENGTH
            ),
            ReshapeItem(
                R.string.beautifier_width,
                R.drawable.btn_gp_adjust_face_width_n,
                ItemSubType.FACE_WIDTH
            ),
            ReshapeItem(
                R.string.beautifier_apple_cheek,
                R.drawable.btn_gp_adjust_cheeklift_n,
                ItemSubType.APPLE_CHEEK
            ),
            ReshapeItem(
                R.string.beautifier_face_cheekbone,
                R.drawable.btn_gp_adjust_cheekbone_n,
                ItemSubType.FACE_CHEEKBONE
            ),
            ReshapeItem(
                R.string.beautifier_face_jaw,
                R.drawable.btn_gp_adjust_jaw_n,
                ItemSubType.FACE_JAW
            ),
            ReshapeItem(
                R.string.beautifier_face_forehead,
                R.drawable.btn_gp_adjust_forehead_n,
                ItemSubType.FACE_FOREHEAD
            )
        )
    }

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.FACE_RESHAPE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.panel_beautifier_slider_face_shaper,
            container,
            false
        )
    }

    /**
     * Builds the panel's starting render. Values from currentMakeupState are loaded into a new
     * MakeupLookSettings with copyValuesFrom, so the style task works on its own object. The task
     * runs through the stylist with a processing busy indicator, and its resulting task info goes
     * to applyStyle. The whole chain is subscribed on the IO scheduler.
     */
    override fun createDefaultTask(): Single<BeautifierTaskInfo> {
        Stylist.setCurrentBeautyMode(BeautyMode.UNDEFINED)

        // enableReshape() is the only option set on the default task info.
        val defaultSource: BeautifierTaskInfo = BeautifierTaskInfo.builder().enableReshape().build()
        val valueCopy = MakeupLookSettings()
        valueCopy.copyValuesFrom(currentMakeupState)

        return applyStyleToSingle(
            StyleTaskBuilder(valueCopy, defaultSource).setShowBusyIndicator(true)
                .setBusyIndicatorText(BusyIndicatorDialog.Text.PROCESSING.stringResId).build()
        )
            .flatMap { info -> applyStyle(info) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * FACE_RESHAPE has no branch of its own. It and any subtype not listed fall to
     * faceReshaperFeature.
     */
    override fun getTaskType(): BeautifierFeature {
        return when (subType) {
            ItemSubType.FACE_RESHAPE_LEFT -> Stylist.getInstance().faceReshaperLeftFeature
            ItemSubType.FACE_RESHAPE_RIGHT -> Stylist.getInstance().faceReshaperRightFeature
            ItemSubType.CHIN_RESHAPE -> Stylist.getInstance().chinReshapeFeature
            ItemSubType.CHIN_RESHAPE_LEFT -> Stylist.getInstance().chinReshapeLeftFeature
            ItemSubType.CHIN_RESHAPE_RIGHT -> Stylist.getInstance().chinReshapeRightFeature
            ItemSubType.FACE_WIDTH -> Stylist.getInstance().faceWidthFeature
            ItemSubType.APPLE_CHEEK -> Stylist.getInstance().appleCheekFeature
            ItemSubType.CHIN_LENGTH -> Stylist.getInstance().chinLengtFeature
            ItemSubType.FACE_CHEEKBONE -> Stylist.getInstance().faceCheekboneFeature
            ItemSubType.FACE_JAW -> Stylist.getInstance().faceJawFeature
            ItemSubType.FACE_FOREHEAD -> Stylist.getInstance().faceForeheadFeature
            else -> Stylist.getInstance().faceReshaperFeature
        }
    }

    override fun onImageStateChanged(result: ImageStateChangedEvent) {
        super.onImageStateChanged(result)
        // Only changed events set the flag, and events that report no change leave an earlier true
        // in place.
        if (result.isChanged()) imageChanged = true
    }

    /**
     * Reads the stored intensity for the selected item and side. For face and chin reshape,
     * overall is checked before right, and right before left. Stored values at or below a floor
     * read as 0f. The floor is -1000 for most fields but -1 for apple cheek, cheekbone and jaw.
     * Example: chin length stored as -1000 gives 0f and -999 gives -999f; apple cheek stored as -1
     * gives 0f. With face or chin reshape selected and no button active, no branch matches and the
     * result is 0f.
     */
    override fun getIntensityFromState(valueCopy: MakeupLookSettings): Float {
        return if (isFaceReshapeSelected && overallButton.isActivated) {
            if (valueCopy.getFaceReshapeIntensity() <= -1000) {
                0f
            } else {
                valueCopy.getFaceReshapeIntensity().toFloat()
            }
        } else if (isFaceReshapeSelected && rightButton.isActivated) {
            if (valueCopy.getFaceReshapeRightIntensity() <= -1000) {
                0f
            } else {
                valueCopy.getFaceReshapeRightIntensity().toFloat()
            }
        } else if (isFaceReshapeSelected && leftButton.isActivated) {
            if (valueCopy.getFaceReshapeLeftIntensity() <= -1000) {
                0f
            } else {
                valueCopy.getFaceReshapeLeftIntensity().toFloat()
            }
        } else if (isChinReshapeSelected && overallButton.isActivated) {
            if (valueCopy.getChinReshapeIntensity() <= -1000) {
                0f
            } else {
                valueCopy.getChinReshapeIntensity().toFloat()
            }
        } else if (isChinReshapeSelected && rightButton.isActivated) {
            if (valueCopy.getChinReshapeRightIntensity() <= -1000) {
                0f
            } else {
                valueCopy.getChinReshapeRightIntensity().toFloat()
            }
        } else if (isChinReshapeSelected && leftButton.isActivated) {
            if (valueCopy.getChinReshapeLeftIntensity() <= -1000) {
                0f
            } else {
                valueCopy.getChinReshapeLeftIntensity().toFloat()
            }
        } else if (isFaceWidthSelected) {
            if (valueCopy.getFaceWidthIntensity() <= -1000) {
                0f
            } else {
                valueCopy.getFaceWidthIntensity().toFloat()
            }
        } else if (isAppleCheekSelected) {
            if (valueCopy.getAppleCheekIntensity() <= -1) {
                0f
            } else {
                valueCopy.getAppleCheekIntensity().toFloat()
            }
        } else if (isChinLengthSelected) {
            if (valueCopy.getChinLengthIntensity() <= -1000) {
                0f
            } else {
                valueCopy.getChinLengthIntensity().toFloat()
            }
        } else if (isFaceCheekboneSelected) {
            if (valueCopy.getFaceCheekboneIntensity() <= -1) {
                0f
            } else {
                valueCopy.getFaceCheekboneIntensity().toFloat()
            }
        } else if (isFaceJawSelected) {
            if (valueCopy.getFaceJawIntensity() <= -1) {
                0f
            } else {
                valueCopy.getFaceJawIntensity().toFloat()
            }
        } else if (isFaceForeheadSelected) {
            if (valueCopy.getFaceForeheadIntensity() <= -1000) {
                0f
            } else {
                valueCopy.getFaceForeheadIntensity().toFloat()
            }
        } else {
            0f
        }
    }

    /**
     * After the base setup, the three buttons are labelled left, overall and right in that order.
     * updateSwitchState gets true only when face or chin reshape is selected, and
     * FaceDataUnit.prepare() is called last.
     */
    override fun initSliders() {
        super.initSliders()
        setButtonLabels(
            R.string.left, R.string.overall, R.string.right
        )
        updateSwitchState(isFaceReshapeSelected || isChinReshapeSelected)
        FaceDataUnit.prepare()
    }

    /**
     * Derives subType from the selected item and, for face and chin reshape, from the active side
     * button. If no button is active, subType keeps its previous value. onSliderRefreshed runs in
     * every case, after subType has been set.
     */
    override fun onValuesChanged() {
        if (isFaceReshapeSelected) {
            if (overallButton.isActivated) {
                subType = ItemSubType.FACE_RESHAPE
            } else if (rightButton.isActivated) {
                subType = ItemSubType.FACE_RESHAPE_RIGHT
            } else if (leftButton.isActivated) {
                subType = ItemSubType.FACE_RESHAPE_LEFT
            }
        } else if (isChinReshapeSelected) {
            if (overallButton.isActivated) {
                subType = ItemSubType.CHIN_RESHAPE
            } else if (rightButton.isActivated) {
                subType = ItemSubType.CHIN_RESHAPE_RIGHT
            } else if (leftButton.isActivated) {
                subType = ItemSubType.CHIN_RESHAPE_LEFT
            }
        } else if (isFaceWidthSelected) {
            subType = ItemSubType.FACE_WIDTH
        } else if (isAppleCheekSelected) {
            subType = ItemSubType.APPLE_CHEEK
        } else if (isChinLengthSelected) {
            subType = ItemSubType.CHIN_LENGTH
        } else if (isFaceCheekboneSelected) {
            subType = ItemSubType.FACE_CHEEKBONE
        } else if (isFaceJawSelected) {
            subType = ItemSubType.FACE_JAW
        } else if (isFaceForeheadSelected) {
            subType = ItemSubType.FACE_FOREHEAD
        }
        onSliderRefreshed()
    }

    /**
     * Exactly one of the two sliders stays visible. Before the adapter is ready every is*Selected
     * property is false, so the bidirectional slider is the one shown.
     */
    override fun resetSeekBars() {
        // jaw, cheekbone and apple cheek use the one-sided slider
        if (isFaceJawSelected || isFaceCheekboneSelected || isAppleCheekSelected) {
            unidirectionalSlider.setVisibility(View.VISIBLE)
            bidirectionalSlider.setVisibility(View.GONE)
        } else {
            bidirectionalSlider.setVisibility(View.VISIBLE)
            unidirectionalSlider.setVisibility(View.GONE)
        }
    }

    /**
     * The switch state is updated before super.refreshSliderState(), and refreshSliderValue() runs
     * last, after the base refresh.
     */
    override fun refreshSliderState() {
        updateSwitchState(isFaceReshapeSelected || isChinReshapeSelected)
        super.refreshSliderState()
        refreshSliderValue()
    }

    override fun onSkuChanged() {
        // The bidirectional slider's zero is passed through RangeOffsetMapper.applyOffset, while
        // the unidirectional slider is set to a raw 0.
        bidirectionalSlider.setProgress(RangeOffsetMapper.applyOffset(0))
        unidirectionalSlider.setProgress(0)
    }

    /**
     * Sends one page-view event for the selected item. Face and chin reshape send the same event
     * whatever side is active, and nothing is sent while the adapter is not ready.
     */
    override fun onSkuSelectionChanged() {
        if (isFaceReshapeSelected) {
            FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.FaceReshaper).send()
        } else if (isChinReshapeSelected) {
            FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.ChinReshaper).send()
        } else if (isFaceWidthSelected) {
            FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.FaceWidth).send()
        } else if (isAppleCheekSelected) {
            FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.AppleCheek).send()
        } else if (isChinLengthSelected) {
            FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.ChinLength).send()
        } else if (isFaceCheekboneSelected) {
            FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.FaceCheekbone).send()
        } else if (isFaceJawSelected) {
            FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.FaceJaw).send()
        } else if (isFaceForeheadSelected) {
            FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.FaceForehead).send()
        }
    }

    /**
     * Writes progress into the field for the selected item and side, in the same branch order as
     * getIntensityFromState. With face or chin reshape selected and no side button active, nothing
     * is written.
     */
    override fun applyIntensity(valueCopy: MakeupLookSettings, progress: Int) {
        if (isFaceReshapeSelected) {
            if (overallButton.isActivated) {
                setFaceReshape(valueCopy, progress)
            } else if (rightButton.isActivated) {
                setFaceReshapeRight(valueCopy, progress)
            } else if (leftButton.isActivated) {
                setFaceReshapeLeft(valueCopy, progress)
            }
        } else if (isChinReshapeSelected) {
            if (overallButton.isActivated) {
                setChinReshape(valueCopy, progress)
            } else if (rightButton.isActivated) {
                setChinReshapeRight(valueCopy, progress)
            } else if (leftButton.isActivated) {
                setChinReshapeLeft(valueCopy, progress)
            }
        } else if (isFaceWidthSelected) {
            setFaceWidth(valueCopy, progress)
        } else if (isAppleCheekSelected) {
            setAppleCheek(valueCopy, progress)
        } else if (isChinLengthSelected) {
            setChinLength(valueCopy, progress)
        } else if (isFaceCheekboneSelected) {
            setFaceCheekbone(valueCopy, progress)
        } else if (isFaceJawSelected) {
            setFaceJaw(valueCopy, progress)
        } else if (isFaceForeheadSelected) {
            setFaceForehead(valueCopy, progress)
        }
    }

    /**
     * Each setter returns early when its guard helper returns true for the stored value and the
     * new progress, leaving the stored value as it was. All setters use isZeroProgressAtMinus1000
     * except setFaceCheekbone and setFaceJaw, which use isZeroProgressAtDefault.
     */
    fun setFaceReshape(valueCopy: MakeupLookSettings, progress: Int) {
        if (isZeroProgressAtMinus1000(valueCopy.getFaceReshapeIntensity(), progress)) {
            return
        }
        valueCopy.setFaceReshapeIntensity(progress)
    }

    /**
     * Each is*Selected property checks isAdapterReady first, so selectedSubItem is read only once
     * the adapter is ready. Before that, all of them return false.
     */
    val isAppleCheekSelected: Boolean
        get() = isAdapterReady && selectedSubItem.selectedItem.subType === ItemSubType.APPLE_CHEEK

    val isFaceForeheadSelected: Boolean
        get() = isAdapterReady && selectedSubItem.selectedItem.subType === ItemSubType.FACE_FOREHEAD

    val isFaceJawSelected: Boolean
        get() = isAdapterReady && selectedSubItem.selectedItem.subType === ItemSubType.FACE_JAW

    val isFaceCheekboneSelected: Boolean
        get() = isAdapterReady && selectedSubItem.selectedItem.subType === ItemSubType.FACE_CHEEKBONE

    val isChinLengthSelected: Boolean
        get() = isAdapterReady && selectedSubItem.selectedItem.subType === ItemSubType.CHIN_LENGTH

    val isFaceReshapeSelected: Boolean
        get() = isAdapterReady && selectedSubItem.selectedItem.subType === ItemSubType.FACE_RESHAPE

    val isChinReshapeSelected: Boolean
        get() = isAdapterReady && selectedSubItem.selectedItem.subType === ItemSubType.CHIN_RESHAPE

    val isFaceWidthSelected: Boolean
        get() = isAdapterReady && selectedSubItem.selectedItem.subType === ItemSubType.FACE_WIDTH

    fun setAppleCheek(valueCopy: MakeupLookSettings, progress: Int) {
        if (isZeroProgressAtMinus1000(valueCopy.getAppleCheekIntensity(), progress)) {
            return
        }
        valueCopy.setAppleCheekIntensity(progress)
    }

    fun setChinLength(valueCopy: MakeupLookSettings, progress: Int) {
        if (isZeroProgressAtMinus1000(valueCopy.getChinLengthIntensity(), progress)) {
            return
        }
        valueCopy.setChinLengthIntensity(progress)
    }

    fun setFaceWidth(valueCopy: MakeupLookSettings, progress: Int) {
        if (isZeroProgressAtMinus1000(valueCopy.getFaceWidthIntensity(), progress)) {
            return
        }
        valueCopy.setFaceWidthIntensity(progress)
    }

    /**
     * Runs on the main thread. It shows a payload preview with back action "hide" for this panel
     * only when checkPurchaseState() is false, the platform is YMK and the current store is not
     * China. Otherwise the commit does nothing here.
     */
    @MainThread
    override fun onIntensityCommitted() {
        if (!IAPInfo.getInstance().checkPurchaseState() && PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina) {
            val payloadPreviewInfo = PayloadPreviewInfo()
            payloadPreviewInfo.type = "FaceReshape_Chin"
            payloadPreviewInfo.sourceType = "photoedit_face_shaper_panel"
            payloadPreviewInfo.backAction = "hide"
            getEditActivity().showPayloadPreview(payloadPreviewInfo)
        }
    }

    fun setChinReshapeLeft(valueCopy: MakeupLookSettings, progress: Int) {
        if (isZeroProgressAtMinus1000(valueCopy.getChinReshapeLeftIntensity(), progress)) {
            return
        }
        valueCopy.setChinReshapeLeftIntensity(progress)
    }

    fun setChinReshapeRight(valueCopy: MakeupLookSettings, progress: Int) {
        if (isZeroProgressAtMinus1000(valueCopy.getChinReshapeRightIntensity(), progress)) {
            return
        }
        valueCopy.setChinReshapeRightIntensity(progress)
    }

    fun setChinReshape(valueCopy: MakeupLookSettings, progress: Int) {
        if (isZeroProgressAtMinus1000(valueCopy.getChinReshapeIntensity(), progress)) {
            return
        }
        valueCopy.setChinReshapeIntensity(progress)
    }

    /**
     * Cheekbone's read floor in getIntensityFromState is -1, not -1000, and its setter uses the
     * default-based guard.
     */
    fun setFaceCheekbone(valueCopy: MakeupLookSettings, progress: Int) {
        if (isZeroProgressAtDefault(valueCopy.getFaceCheekboneIntensity(), progress)) {
            return
        }
        valueCopy.setFaceCheekboneIntensity(progress)
    }

    fun setFaceForehead(valueCopy: MakeupLookSettings, progress: Int) {
        if (isZeroProgressAtMinus1000(valueCopy.getFaceForeheadIntensity(), progress)) {
            return
        }
        valueCopy.setFaceForeheadIntensity(progress)
    }

    fun setFaceReshapeLeft(valueCopy: MakeupLookSettings, progress: Int) {
        if (isZeroProgressAtMinus1000(valueCopy.getFaceReshapeLeftIntensity(), progress)) {
            return
        }
        valueCopy.setFaceReshapeLeftIntensity(progress)
    }

    fun setFaceReshapeRight(valueCopy: MakeupLookSettings, progress: Int) {
        if (isZeroProgressAtMinus1000(valueCopy.getFaceReshapeRightIntensity(), progress)) {
            return
        }
        valueCopy.setFaceReshapeRightIntensity(progress)
    }

    /**
     * Jaw, like cheekbone, uses the default-based guard, and its read floor in
     * getIntensityFromState is -1.
     */
    fun setFaceJaw(valueCopy: MakeupLookSettings, progress: Int) {
        if (isZeroProgressAtDefault(valueCopy.getFaceJawIntensity(), progress)) {
            return
        }
        valueCopy.setFaceJawIntensity(progress)
    }

    companion object {
        /**
         * The image id is read from StatusManager's default instance when the flatMap in
         * createDefaultTask runs, not when createDefaultTask is called.
         */
        private fun applyStyle(beautifierTaskInfo: BeautifierTaskInfo): SingleSource<BeautifierTaskInfo> {
            return VenusHelper.getInstance().applyBeautifierTask(beautifierTaskInfo, StatusManager.getDefault().getImageId())
        }
    }
}
