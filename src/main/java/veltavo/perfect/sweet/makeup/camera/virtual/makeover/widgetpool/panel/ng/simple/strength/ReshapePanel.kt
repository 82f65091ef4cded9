package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.StringRes
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit
import app.editflow.UiActions
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.pf.ymk.model.ItemSubType
import io.reactivex.Single
import w.dialogs.BusyIndicatorDialog

/**
 * Slider panel over a list of sub items (each one value of the edit state). Items with a left and
 * a right side show a left / overall / right switch; the sub type follows the selected item and
 * side. A two-sided slider (-100..100) and a one-sided one (0..100) share the panel.
 */
abstract class ReshapePanel : BeautySliderPanel() {

    /** The sub type being edited; the edit state reports it through getItemSubType. */
    var subType: ItemSubType = ItemSubType.NONE

    override fun getItemSubType(): ItemSubType = subType

    /** The sub-item list, once setupAdapter made it. */
    protected val selectedSubItem: ReshapeSubItemAdapter
        get() = reshapeSubItemAdapter

    protected val leftButton: View by lazy { requireView().findViewById<View>(R.id.leftButton) }
    protected val overallButton: View by lazy { requireView().findViewById<View>(R.id.overallButton) }
    protected val rightButton: View by lazy { requireView().findViewById<View>(R.id.rightButton) }

    /** The one-sided slider, under the two-sided one of seekBarUnit. */
    open val nonBidirectSeekBarUnit: SeekBarUnit by lazy {
        object : SeekBarUnit(requireView(), R.id.noneBidirectSeekBar) {
            override fun onProgressApplied(progress: Int, fromUser: Boolean, isFinal: Boolean) {
                onSliderProgressChanged(progress, fromUser, isFinal)
            }

            override fun isBusy(): Boolean {
                return super.isBusy() || isPreviewPending
            }
        }
    }

    protected val bidirectionalSlider: SeekBar
        get() = SeekBarUnit.getSeekBar(seekBarUnit)

    protected val unidirectionalSlider: SeekBar
        get() = SeekBarUnit.getSeekBar(nonBidirectSeekBarUnit)

    override fun initSliders() {
        super.initSliders()
        val sideListener = View.OnClickListener { button -> selectSide(button) }
        leftButton.setOnClickListener(sideListener)
        overallButton.setOnClickListener(sideListener)
        rightButton.setOnClickListener(sideListener)
        if (!leftButton.isActivated && !rightButton.isActivated) {
            overallButton.isActivated = true
        }
        onValuesChanged()
        resetSeekBars()
        onPanelCreated()
    }

    /** The panel's sliders and sub items are set up. */
    protected open fun onPanelCreated() {
    }

    /** The view with this id in the panel's view (which must exist). */
    fun <T : View> findViewById(id: Int): T = requireView().findViewById(id)

    private fun selectSide(button: View) {
        leftButton.isActivated = button === leftButton
        overallButton.isActivated = button === overallButton
        rightButton.isActivated = button === rightButton
        onValuesChanged()
        refreshSliderValue()
    }

    protected fun setButtonLabels(@StringRes left: Int, @StringRes overall: Int, @StringRes right: Int) {
        (leftButton as? TextView)?.setText(left)
        (overallButton as? TextView)?.setText(overall)
        (rightButton as? TextView)?.setText(right)
    }

    /** Shows the left / overall / right switch only for items that have sides. */
    protected fun updateSwitchState(enabled: Boolean) {
        val visibility = if (enabled) View.VISIBLE else View.GONE
        leftButton.visibility = visibility
        overallButton.visibility = visibility
        rightButton.visibility = visibility
        (overallButton.parent as? View)?.visibility = visibility
    }

    /** Sets the sub type from the selection (and side); by default the selected item's own. */
    open fun onValuesChanged() {
        if (isAdapterReady) {
            subType = subItemAdapter.getSelectedItem().subType
        }
        updateEditState()
    }

    override fun refreshSliderState() {
        onValuesChanged()
        resetSeekBars()
        super.refreshSliderState()
    }

    /** Shows the slider the selected item uses: two-sided by default. */
    protected open fun resetSeekBars() {
        seekBarUnit.applyVisibility(View.VISIBLE)
    }

    /** Puts the stored value of the selected item on the slider. */
    protected fun refreshSliderValue() {
        setSliderProgress(getIntensityFromState(edit()).toInt())
    }

    protected fun refreshIntensity() {
        refreshSliderValue()
    }

    /** Busy callback and zero button of a slider; only the two-sided one has a zero button. */
    protected fun configureSeekBarUnit(unit: SeekBarUnit, bidirectional: Boolean) {
        unit.setCallback(UiActions.forEditActivity(this).withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId).build())
        unit.bindZeroButton(bidirectional)
    }

    protected fun applyProgressToUnits(intensity: Float) {
        seekBarUnit.setProgressValue(intensity.toInt())
        nonBidirectSeekBarUnit.setProgressValue(intensity.toInt())
    }

    /** Applies a user's move of the one-sided slider like one of the two-sided slider. */
    protected fun onSliderProgressChanged(progress: Int, fromUser: Boolean, isFinal: Boolean) {
        if (fromUser && isPanelReady()) {
            setPreviewPending(true)
            notifyAdjusting()
            applyIntensity(edit(), progress)
            updatePreview2(false, !isFinal)
            if (!isFinal) {
                onIntensityCommitted()
            }
        }
    }

    /** True when the stored value (unset below -1000 reads as 0) already is the new one. */
    protected fun isSameIntensity(current: Int, value: Int): Boolean {
        return (if (current > -1000) current else 0) == value
    }

    /** The task a reshape panel runs when nothing is set: an empty one. */
    open fun createDefaultTask(): Single<BeautifierTaskInfo> {
        return Single.just(BeautifierTaskInfo.TaskInfoBuilder().build())
    }

    protected val currentMakeupState: MakeupLookSettings
        get() = edit()
}
