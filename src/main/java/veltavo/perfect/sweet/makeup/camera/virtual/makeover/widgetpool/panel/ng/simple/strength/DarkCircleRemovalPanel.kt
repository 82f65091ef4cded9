/*
 * Drives a single-slider dark-circle removal panel that stores its strength in
 * MakeupLookSettings.darkCircle. A private SeekBarUnit subclass sends each user drag through
 * applyIntensity and updatePreview2. It marks a preview as pending first, so the slider reports
 * busy until that preview settles. On setup, initSliders seeds a default strength when none is
 * set. updateSliderFromEdit then syncs the slider, its text label and the state from the stored
 * value. toggleEffect switches a tinted mask overlay on the edit activity on and off.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import android.graphics.Color
import android.graphics.LightingColorFilter
import android.view.View
import analytics2.FeatureRoomPageViewEvent2
import androidx.annotation.MainThread
import app.editflow.UiActions
import util.isFragmentAndActivityAlive
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import w.dialogs.BusyIndicatorDialog

class DarkCircleRemovalPanel : BaseRemovalPanel() {
    /**
     * Created on first access with the fragment's view at that moment, so it must first be read
     * once the view exists.
     */
    private val mSeekBarUnit by lazy {
        SeekBarCallback(this, view)
    }

    override val seekBarUnit: SeekBarUnit
        get() = mSeekBarUnit

    private class SeekBarCallback(
            private val panel: DarkCircleRemovalPanel,
            view: View?
    ) : SeekBarUnit.FirstSeekBarUnit(view) {

        /**
         * Also busy while the panel waits for a preview, so a new drag is not processed before the
         * last one is drawn.
         */
        override fun isBusy(): Boolean
            = super.isBusy() || panel.isPreviewPending()

        /**
         * The panel's own value label is updated before the base class handles its text.
         */
        override fun updateProgressText(progress: Int) {
            panel.seekBarValueText.text = progress.toString()
            super.updateProgressText(progress)
        }

        override fun onProgressApplied(progress: Int, fromUser: Boolean, finished: Boolean) {
            // Programmatic progress changes, and changes made while the panel is not ready, are
            // ignored, so setProgressValue calls do not write state back.
            if (fromUser && panel.isPanelReady()) {
                // Set before the state write and preview request, so isBusy is already true while
                // they run.
                panel.setPreviewPending(true)
                BeautySliderPanel.applyBaseEvent()
                panel.applyIntensity(panel.edit(), progress)
                panel.updatePreview2(false, !finished)
                if (!finished) {
                    panel.onIntensityCommitted()
                }
            }
        }
    }

    override fun onSkuChanged() {
        super.onSkuChanged()
        // Resets the label to match the zeroed slider that super is expected to leave.
        seekBarValueText.text = "0"
    }

    override fun onSkuSelectionChanged() {
        FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.DarkCircle).send()
    }

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.DARK_CIRCLE_REMOVAL
    }

    override fun getTaskType(): Stylist.BeautifierFeature {
        return Stylist.getInstance().darkCircleRemovalFeature
    }

    override fun getIntensityFromState(makeupState: MakeupLookSettings): Float {
        // Negative stored values are shown as 0, for example -1 gives 0.
        return if (makeupState.darkCircle >= 0) makeupState.darkCircle.toFloat() else 0f
    }

    override fun applyIntensity(makeupState: MakeupLookSettings, value: Int) {
        // Writes unconditionally; unlike the nose setters, it has no guard that keeps an unset
        // marker.
        makeupState.setDarkCircle(value)
    }

    fun toggleEffect() {
        if (!isFragmentAndActivityAlive) {
            return
        }

        // Acts as a toggle: a visible mask is hidden, otherwise a tinted mask filter is applied.
        if (getEditActivity().isMaskShown()) {
            getEditActivity().hideMask()
        } else {
            applyMaskFilter(LightingColorFilter(-0x1000000, Color.rgb(253, 145, 131)))
        }
    }

    override fun initSliders() {
        // Start from a default strength when no dark circle removal is set yet.
        if (edit().darkCircle <= 0) {
            edit().setDarkCircle(50)
            setBusyIndicator(true)
        }
        // Publishes the beauty mode before super.initSliders, so base setup runs under this
        // panel's mode.
        Stylist.setCurrentBeautyMode(getBeautyMode())
        super.initSliders()
        coverageText.visibility = View.GONE
        customToast.text = getString(R.string.dark_circle_applied_hint)
    }

    override fun updateSliderFromEdit() {
        seekBarUnit.setCallback(
                UiActions.forEditActivity(this)
                        .withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                        .build()
        )

        val makeupState = edit()

        val intensity = getIntensityFromState(makeupState)
        seekBarUnit.setProgressValue(intensity.toInt())
        // Writes the clamped value back to the state, so a stored -1 becomes 0 in the state and
        // matches the slider and the label "0".
        applyIntensity(edit(), intensity.toInt())
        seekBarValueText.text = intensity.toInt().toString()
    }

    @MainThread
    override fun onIntensityCommitted() {
        if (!IAPInfo.getInstance().checkPurchaseState() && PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina) {
            val info = IAPStruct.PayloadPreviewInfo()
            info.type = "DarkCircle"
            info.sourceType = "photoedit_dark_circle_panel"
            info.backAction = "hide"
            getEditActivity().showPayloadPreview(info)
        }
    }

    companion object
}
