/*
 * Removal panel for the uneven skintone mode that keeps a seek bar, its value text and the
 * unevenSkintone field of MakeupLookSettings in step. initSliders puts in a default of 70 when the
 * stored value is zero or below. After that, the seek bar unit, built lazily from the panel view,
 * writes each user-applied progress into the edit state and refreshes the preview.
 * updateSliderFromEdit reads the state back into the bar and the text. Committing a value shows a
 * payload preview to users without a purchase on the YMK platform outside the China store.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import android.view.View
import androidx.annotation.MainThread
import app.editflow.UiActions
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
import analytics2.FeatureRoomPageViewEvent2
import w.dialogs.BusyIndicatorDialog

class UnevenSkintonePanel : BaseRemovalPanel() {

    /**
     * Built on first access from the panel's current view, and reached through the seekBarUnit
     * override.
     */
    private val mSeekBarUnit : SeekBarUnit by lazy {
        object : SeekBarUnit.FirstSeekBarUnit(view) {

            override fun updateProgressText(progress: Int) {
                seekBarValueText.text = progress.toString()
                super.updateProgressText(progress)
            }

            override fun onProgressApplied(progress: Int, updateSeekBarValue: Boolean, updateService: Boolean) {
                // Only updates that carry a new seek bar value while the panel is ready touch the
                // edit state; all others are ignored here.
                if (updateSeekBarValue && isPanelReady()) {
                    // The preview is marked pending before the state changes, so isBusy reports
                    // true during this update.
                    setPreviewPending(true)
                    notifyAdjusting()

                    val effectMakeup = edit()
                    applyIntensity(effectMakeup, progress)
                    updatePreview2(false, !updateService)
                    // When updateService is false, the value counts as final and is committed,
                    // which may show the payload preview.
                    if (!updateService) onIntensityCommitted()
                }
            }
            /**
             * The unit counts as busy while the base unit is busy or a preview is still pending.
             */
            override fun isBusy(): Boolean = super.isBusy() || isPreviewPending
        }
    }


    override fun onSkuChanged() {
        super.onSkuChanged()
        // Shows 0 after an SKU change, before any slider sync.
        seekBarValueText.text = "0"
    }

    override fun updateSliderFromEdit() {
        seekBarUnit.setCallback(UiActions.forEditActivity(this)
                .withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                .build())
        // Negative stored values come back as 0, so writing the value back in applyIntensity turns
        // a negative entry into 0.
        val progress = getIntensityFromState(edit())

        seekBarUnit.setProgressValue( progress.toInt() )

        applyIntensity(edit(), progress.toInt())
        seekBarValueText.text = progress.toInt().toString()
    }

    override fun initSliders() {
        // A value of zero or below is replaced with 70 and turns the busy indicator on, before the
        // base class sets up the sliders.
        if (edit().unevenSkintone <= 0) {
            edit().setUnevenSkintone(70)
            setBusyIndicator(true)
        }
        // The beauty mode is set on Stylist before super.initSliders runs.
        Stylist.setCurrentBeautyMode(beautyMode)
        super.initSliders()

        coverageText.visibility = View.GONE
        customToast.text = getString(R.string.uneven_skintone_applied_hint)
    }

    @MainThread
    override fun onIntensityCommitted() {
        if (!IAPInfo.getInstance().checkPurchaseState() &&
            PackageUtils.isYmkPlatform() &&
            !StoreProvider.CURRENT.isChina) {
            val r = IAPStruct.PayloadPreviewInfo()
            r.type = "Uneven"
            r.sourceType = "photoedit_uneven_skintone_panel"
            r.backAction = "hide"
            getEditActivity().showPayloadPreview(r)
        }
    }

    override fun getTaskType(): Stylist.BeautifierFeature
        = Stylist.getInstance().unevenSkintoneFeature

    override val seekBarUnit: SeekBarUnit
        get() = mSeekBarUnit

    override fun getBeautyMode(): BeautyMode
        = BeautyMode.UNEVEN_SKINTONE

    override fun getIntensityFromState(makeupState: MakeupLookSettings): Float {
        // Negative values read as zero; for example, -5 gives 0.0f.
        return if (makeupState.unevenSkintone >= 0) makeupState.unevenSkintone.toFloat() else 0.0f
    }

    override fun applyIntensity(makeupState: MakeupLookSettings, intensity: Int) {
        makeupState.setUnevenSkintone(intensity)
    }

    override fun onSkuSelectionChanged() {
        FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.UnevenSkintone).logSync()
    }

    companion object

}
