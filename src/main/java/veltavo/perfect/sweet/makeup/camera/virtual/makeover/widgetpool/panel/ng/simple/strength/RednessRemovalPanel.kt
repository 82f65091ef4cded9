/*
 * Runs the same slider flow as the pore panel, this time for redness-removal strength, but without
 * any free-trial toast handling. Drags on the seek-bar unit write the value into edit() and
 * request a preview. A non-final move may open the subscription preview. initSliders seeds a
 * default of 70 before the base setup runs. restoreIntensity re-syncs the slider, the state and
 * the value text from edit().
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import android.view.View

import androidx.annotation.MainThread

import analytics2.FeatureRoomPageViewEvent2
import app.editflow.UiActions
import w.dialogs.BusyIndicatorDialog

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

class RednessRemovalPanel : BaseRemovalPanel() {
    private val mSeekBarUnit: SeekBarUnit by lazy {
        object : SeekBarUnit.FirstSeekBarUnit(view) {
            override fun updateProgressText(progress: Int) {
                seekBarValueText.setText(progress.toString())
                super.updateProgressText(progress)
            }

            override fun onProgressApplied(progress: Int, fromUser: Boolean, final: Boolean) {
                // Progress set in code, or set before the panel is ready, is ignored, so restoring
                // the slider does not trigger a preview or the subscription offer.
                if (fromUser && isPanelReady()) {
                    setPreviewPending(true)
                    notifyAdjusting()
                    applyIntensity(edit(), progress)
                    updatePreview2(false, !final)
                    // As in the pore panel, the offer is only considered when the final flag is
                    // false.
                    if (!final) {
                        onIntensityCommitted()
                    }
                }
            }

            override fun isBusy(): Boolean {
                return super.isBusy() || isPreviewPending
            }
        }
    }

    override fun getTaskType(): Stylist.BeautifierFeature
        = Stylist.getInstance().rednessRemovalFeature

    override val seekBarUnit: SeekBarUnit
        get() = mSeekBarUnit

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.REDNESS_REMOVAL
    }

    override fun getIntensityFromState(makeupState: MakeupLookSettings): Float {
        // Negative stored redness values read as 0f.
        return if (makeupState.getRednessRemoval() >= 0) makeupState.getRednessRemoval().toFloat() else 0f
    }

    override fun applyIntensity(makeupState: MakeupLookSettings, intensity: Int) {
        // Only writes the state; unlike the pore panel, there is no toast visibility to refresh.
        makeupState.setRednessRemoval(intensity)
    }

    override fun resetIntensity() {
        super.resetIntensity()
        seekBarValueText.setText("0")
    }

    override fun restoreIntensity() {
        seekBarUnit.setCallback(
            UiActions.forEditActivity(this).withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId).build()
        )
        // Reads the value from edit(), which may hold the default seeded in initSliders.
        val intensity = getIntensityFromState(edit()).toInt()
        seekBarUnit.setProgressValue(intensity)
        applyIntensity(edit(), intensity)
        seekBarValueText.setText(intensity.toString())
    }

    override fun initSliders() {
        // A stored 0 or negative value becomes 70 and marks the state modified, while positive
        // values are kept.
        if (edit().getRednessRemoval() <= 0) {
            edit().setRednessRemoval(70)
            edit().setModified(true)
        }
        Stylist.setCurrentBeautyMode(getBeautyMode())
        super.initSliders()
        // The coverage label is hidden after the base setup runs, so this panel shows only the
        // strength value.
        coverageText.setVisibility(View.GONE)
        customToast.setText(getString(R.string.redness_applied_hint))
    }

    // Offers the subscription preview to non-subscribers outside the China store.
    @MainThread
    override fun onIntensityCommitted() {
        if (!IAPInfo.getInstance().isSubscribed() && PackageUtils.isIapSupported() && !StoreProvider.CURRENT.isChina()) {
            val payloadInfo = IAPStruct.PayloadPreviewInfo()
            // Unlike the pore payload, this one sets no trial limit.
            payloadInfo.type = "Redness"
            payloadInfo.sourceType = "photoedit_redness_panel"
            payloadInfo.backAction = "hide"
            getEditActivity().showPayloadPreview(payloadInfo)
        }
    }

    override fun onSkuSelectionChanged() {
        // Sends a redness-removal page-view event each time the selection changes.
        FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.RednessRemoval).send()
    }

    companion object
}
