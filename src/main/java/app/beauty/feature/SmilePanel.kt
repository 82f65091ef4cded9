/*
 * Supplies BeautySliderPanel with the smile mode and stylist feature, and reads and writes the
 * smile value in MakeupLookSettings. When an intensity is committed, it may show a payload preview
 * on the edit activity. This happens when nothing is purchased, the platform is YMK and the store
 * is not China. No cloud export setting is checked here, unlike the gate objects. It also sends a
 * page-view event on SKU changes and empties its view cache on view destruction.
 */
package app.beauty.feature

import android.view.View
import androidx.annotation.MainThread
import analytics2.FeatureRoomPageViewEvent2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.PayloadPreviewInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.BeautySliderPanel
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures

class SmilePanel : BeautySliderPanel() {
    /**
     * Int-keyed View cache, cleared by clearViews.
     */
    @JvmField
    val viewCache = mutableMapOf<Int, View>()

    override fun getBeautyMode(): BeautyMode = BeautyMode.SMILE

    override fun getTaskType(): Stylist.BeautifierFeature =
        Stylist.getInstance().smileFeature

    /**
     * Negative stored values read as 0, e.g. -1 gives 0f and 60 gives 60f.
     */
    override fun getIntensityFromState(makeupState: MakeupLookSettings): Float =
        if (makeupState.smile >= 0) makeupState.smile.toFloat() else 0f

    override fun applyIntensity(makeupState: MakeupLookSettings, intensity: Int) {
        makeupState.setSmile(intensity)
    }

    /**
     * Annotated to run on the main thread, since it may open preview UI.
     */
    @MainThread
    override fun onIntensityCommitted() {
        // All three checks must pass, short-circuiting left to right.
        if (!IAPInfo.getInstance().checkPurchaseState() &&
            PackageUtils.isYmkPlatform() &&
            !StoreProvider.CURRENT.isChina) {
            // The safe call skips the preview when no edit activity is returned. The info's fields
            // are filled inside also before it is passed on.
            getEditViewActivity()?.showPayloadPreview(PayloadPreviewInfo().also {
                it.type = "Smile"
                it.sourceType = "photoedit_smile"
                it.backAction = "hide"
            })
        }
    }

    /**
     * Logged under the Smile event feature.
     */
    override fun onSkuSelectionChanged() {
        FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.Smile).send()
    }

    override fun clearViews() = viewCache.clear()

    /**
     * Base teardown first, then cached Views are dropped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
