/*
 * Supplies BeautySliderPanel with the skin-smoother mode and stylist feature, and reads and writes
 * the skinSmoothener value in MakeupLookSettings. It sends a page-view event on SKU changes.
 * allowsSku depends on the edit data's lip-art setting and on whether the mode is saved to the
 * look. Its view cache is emptied when the view is destroyed.
 */
package app.beauty.feature

import android.view.View
import analytics2.FeatureRoomPageViewEvent2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.BeautySliderPanel
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures

class SkinSmootherPanel : BeautySliderPanel() {
    /**
     * Int-keyed View cache, emptied only through clearViews.
     */
    @JvmField
    val viewCache = mutableMapOf<Int, View>()

    override fun getBeautyMode(): BeautyMode = BeautyMode.SKIN_SMOOTHER

    override fun getTaskType(): Stylist.BeautifierFeature =
        Stylist.getInstance().skinSmootherFeature

    /**
     * Negative values map to 0, e.g. -1 gives 0f and 25 gives 25f.
     */
    override fun getIntensityFromState(makeupState: MakeupLookSettings): Float =
        if (makeupState.skinSmoothener >= 0) makeupState.skinSmoothener.toFloat() else 0f

    /**
     * Writes the slider's integer value straight into the skinSmoothener field.
     */
    override fun applyIntensity(makeupState: MakeupLookSettings, intensity: Int) {
        makeupState.setSkinSmoothener(intensity)
    }

    override fun onSkuSelectionChanged() {
        // Logged under the SkinSmoothener event feature.
        FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.SkinSmoothener).send()
    }

    /**
     * Parsed as (valid lip art ?: true) && !shouldBeSavedToLook(), since ?: binds tighter than &&.
     * A null edit state counts as true.
     */
    override fun allowsSku(): Boolean =
        editData?.let { MakeupLookSettings.isValidSetting(it.lipArtSetting) } ?: true && !getBeautyMode().shouldBeSavedToLook()

    override fun clearViews() = viewCache.clear()

    /**
     * The base teardown runs first, then the cached Views are released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
