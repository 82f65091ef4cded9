/*
 * Applies a lipstick effect from the AI product panel, using a resolved pattern ID as both
 * category and source. onApplyEffects gathers color codes and asks getProductPatternId for the
 * category. It builds ColorData for each code, hands the first configuration to PanelDataCenter,
 * and then waits on the camera's feature update. This panel reports its pattern button as not
 * visible.
 */
package app.ai.panel

import android.text.TextUtils
import androidx.annotation.WorkerThread
import app.threading.ThreadChecks
import app.util.CollectionUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.AIProductAdapter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import com.pf.makeupcam.camera.ApplyEffectCtrl
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData
import java.util.concurrent.ExecutionException

class AIProductPanel : AIProductBasePanel() {
    /**
     * When a product palette is selected, its pattern is looked up and blockingGet waits on the
     * Single. Otherwise the first recommended lipstick pattern is used, and the result is an empty
     * string when neither exists. Example: no palette selected and patterns [a, b] gives a.
     */
    fun getProductPatternId(isProductEffect: Boolean): String {
        var productId = ""
        if (isProductEffect) {
            val selPaletteId: String = (productAdapter?.selectedItem as AIProductAdapter.ProductItem?)?.paletteId ?: ""
            if (!TextUtils.isEmpty(selPaletteId)) {
                val pattern: YMKPrimitiveData.PatternData = PanelDataCenter.getPatternByPaletteIdSingle(selPaletteId).blockingGet()
                productId = pattern.patternID
                return productId
            }
        }
        val patternIds: List<String> = getRecommendPerfectMisc().lipstickPatterns
        if (!CollectionUtils.isEmpty(patternIds)) {
            productId = patternIds[0]
        }
        return productId
    }

    @WorkerThread
    override fun onApplyEffects(forBareMakeup: Boolean) {
        ThreadChecks.assertWorkerThread()
        val beautyMode = beautyMode
        val colorCodes: List<String> = if (forBareMakeup) getColorCodesForMode(beautyMode) else getPaletteColorCodes(beautyMode)
        if (CollectionUtils.isEmpty(colorCodes)) {
            return
        }
        // The bare-makeup flag is passed as isProductEffect, so only the bare-makeup path looks at
        // the selected product's palette.
        val categoryId = getProductPatternId(forBareMakeup)
        val config = ApplyEffectCtrl.EffectConfig.EffectConfigBuilder().setMode(beautyMode).setName("ai_product").setCategory(categoryId).build()
        val colorDataList: MutableList<YMKPrimitiveData.ColorData> = mutableListOf()
        for (colorCode in colorCodes) {
            var color: YMKPrimitiveData.ColorData
            val normalizedColorCode: String = normalizeColorCode(colorCode).lowercase()
            // Colors found in colorMap keep their own intensity; only newly created colors get the
            // mode's intensity.
            if (forBareMakeup && colorMap.keys.contains(normalizedColorCode)) {
                color = colorMap[normalizedColorCode]!!
            } else {
                color = createColor(beautyMode, colorCode)
                color.intensity = getIntensity(beautyMode)
            }
            colorDataList.add(color)
        }
        val model = CameraCtrl.getInstance()!!.getApplyEffectCtrl().newConfiguration(beautyMode).withSource(categoryId).withTag("ai_product").withColors(colorDataList).withEffect(PanelDataCenter.getEffectHandler(config))
        PanelDataCenter.applyEffectToMode(beautyMode, model.getConfig(0))
        val featureUpdate = model.getFeature()
        // Interruption restores the thread's interrupt status; an execution failure is rethrown.
        try {
            CameraCtrl.getInstance()!![featureUpdate].get()
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        } catch (e: ExecutionException) {
            throw RuntimeException(e.cause ?: e)
        }
    }

    /**
     * Always false for this panel.
     */
    override val isPatternButtonVisible: Boolean
        get() = false

    override fun getBeautyMode(): BeautyMode
        = BeautyMode.LIP_STICK

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
