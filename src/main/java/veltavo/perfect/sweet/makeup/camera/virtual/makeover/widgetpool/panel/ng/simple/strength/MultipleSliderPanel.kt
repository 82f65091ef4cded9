/*
 * Keeps two seek bars showing the same intensity. The first works in raw values, while the second
 * shows the value shifted by RangeOffsetMapper over a range of 0 to 220. A user change on either
 * bar follows the same steps: mark the preview pending, notify, write through applyIntensity,
 * update the preview, and commit unless fromPreventTouch is set. Both bars report busy while the
 * preview is pending, and setSliderProgress moves them together.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit

import app.editflow.UiActions

import app.content.ColorResources
import app.content.RangeOffsetMapper

import w.dialogs.BusyIndicatorDialog

abstract class MultipleSliderPanel : BeautySliderPanel() {

    override fun updateSliderFromEdit() {
        seekBarUnit.apply {
            setCallback(
                UiActions.forEditActivity(this@MultipleSliderPanel)
                    .withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                    .build()
            )
            bindZeroButton(false)
            setShowProgressText(false)
        }

        // The float intensity is cut to an int with toInt; for example, 35.7 becomes 35 on both
        // bars.
        val intensity = getIntensityFromState(edit())
        seekBarUnit.setProgressValue(intensity.toInt())

        // Writes the value just read back to the edit state. This brings the state into line with
        // the truncated slider value, and the subclass setters skip the write when nothing
        // changed.
        applyIntensity(edit(), intensity.toInt())


        secondSeekBarUnit.apply {
            setCallback(
                UiActions.forEditActivity(this@MultipleSliderPanel)
                    .withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                    .build()
            )
            setColorMode(ColorResources.getColorCompat(R.color.seek_bar_progress_bg_feature_room))
            // The second bar runs from 0 to 220 in offset units, and applyOffset converts raw
            // values into that range.
            setMax(220)
        }
        secondSeekBarUnit.setProgressValue(RangeOffsetMapper.applyOffset(intensity.toInt()))
    }

    override fun setSliderProgress(value: Int) {
        seekBarUnit.setProgressValue(value)
        secondSeekBarUnit.setProgressValue(RangeOffsetMapper.applyOffset(value))
    }

    open val secondSeekBarUnit: SeekBarUnit by lazy {
        object : SeekBarUnit.SecondSeekBarUnit(view, true) {
            override fun onProgressApplied(
                value: Int,
                fromUser: Boolean,
                fromPreventTouch: Boolean
            ) {
                // Only user-driven changes write to the state; programmatic setProgressValue calls
                // fall through and do nothing here.
                if (fromUser) {
                    if (!isPanelReady()) {
                        return
                    }
                    setPreviewPending(true)
                    notifyAdjusting()
                    // The bar value is turned back into a raw intensity and then offset again. The
                    // bar is then snapped to the mapped position for that raw value before the raw
                    // value is applied.
                    val newValue = RangeOffsetMapper.removeOffset(value)
                    val offsetValue = RangeOffsetMapper.applyOffset(newValue)
                    secondSeekBarUnit.setProgressValue(offsetValue)

                    val makeupState = edit()
                    applyIntensity(makeupState, newValue)

                    // The second flag is true only when fromPreventTouch is false, the same case
                    // that triggers onIntensityCommitted.
                    updatePreview2(false, !fromPreventTouch)

                    if (!fromPreventTouch) {
                        onIntensityCommitted()
                    }
                }
            }

            override fun updateProgressText(progress: Int) {
                // The label shows the raw value with the offset removed, so it matches the first
                // bar's label for the same intensity.
                setZeroLabel(RangeOffsetMapper.removeOffset(progress))
            }

            override fun isBusy(): Boolean {
                // Reports busy while a preview is pending, so new input waits until the preview
                // update set up above has finished.
                return super.isBusy() || isPreviewPending
            }
        }
    }

    override val seekBarUnit: SeekBarUnit by lazy {
        object : SeekBarUnit.FirstSeekBarUnit(view) {
            override fun onProgressApplied(value: Int, fromUser: Boolean, fromPreventTouch: Boolean) {
                if (fromUser) {
                    if (!isPanelReady()) {
                        return
                    }
                    setPreviewPending(true)
                    notifyAdjusting()
                    val makeupState = edit()
                    // The first bar's value is already raw, so it is applied without any mapping.
                    applyIntensity(makeupState, value)
                    updatePreview2(false, !fromPreventTouch)

                    if (!fromPreventTouch) {
                        onIntensityCommitted()
                    }
                }
            }

            override fun updateProgressText(progress: Int) {
                setZeroLabel(progress)
            }

            override fun isBusy(): Boolean {
                return super.isBusy() || isPreviewPending
            }
        }
    }
}
