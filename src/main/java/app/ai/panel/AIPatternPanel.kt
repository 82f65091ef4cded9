/*
 * Applies an eye-shadow pattern effect for the selected pattern item, on a worker thread.
 * onApplyEffects takes color codes from the bare-makeup or palette source and turns each into
 * ColorData with the mode's intensity. It then builds a pattern effect through buildPatternEffect,
 * passes the first configuration to PanelDataCenter, and waits for the camera's feature update. An
 * empty color list, a missing adapter, an invalid selection or a missing pattern ID ends the call
 * before anything is applied.
 */
package app.ai.panel

import androidx.annotation.WorkerThread
import app.threading.ThreadChecks
import app.util.CollectionUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.AIPatternAdapter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import com.pf.makeupcam.camera.ApplyEffectCtrl
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl
import com.pf.makeupcam.camera.ItemSettings
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData
import java.util.concurrent.ExecutionException

class AIPatternPanel : AIProductBasePanel() {
    companion object {
        /**
         * Each palette color becomes its own layer setting, indexed by position: three colors give
         * layers 0, 1 and 2, each with a one-element color list. The effect is always built for
         * EYE_SHADOW and named after paletteId.
         */
        fun buildPatternEffect(patternId: String, paletteId: String, paletteColors: List<YMKPrimitiveData.ColorData>): Any? {
            val settings = ArrayList<ItemSettings.ItemSetting>()
            for (i in paletteColors.indices) {
                val uiColor = listOf(paletteColors[i])
                settings.add(ItemSettings.ItemSetting(patternId, paletteId, 0, i, uiColor))
            }
            return PanelDataCenter.getEffectHandler(ApplyEffectCtrl.EffectConfig.EffectConfigBuilder().setLayers(settings).setName(paletteId).setMode(BeautyMode.EYE_SHADOW).build())
        }
    }

    @WorkerThread
    override fun onApplyEffects(isForBareMakeup: Boolean) {
        ThreadChecks.assertWorkerThread()
        val beautyMode = beautyMode
        val colorCodes: List<String> = if (isForBareMakeup) getColorCodesForMode(beautyMode) else getPaletteColorCodes(beautyMode)
        if (CollectionUtils.isEmpty(colorCodes)) {
            return
        }
        // The position is -1 when there is no adapter. The next check also returns in that case,
        // because a null comparison is not true.
        val position = patternAdapter?.firstSelectedPosition ?: -1
        if (patternAdapter?.isValidPosition(position) != true) {
            return
        }
        // A selected item of another type throws ClassCastException instead of returning.
        val item = patternAdapter?.selectedItem as AIPatternAdapter.PatternItem? ?: return
        val patternId = item.pattern?.patternID ?: return
        val colors = ArrayList<YMKPrimitiveData.ColorData>()
        for (colorCode in colorCodes) {
            var originalColor: YMKPrimitiveData.ColorData
            // The lowercased, normalized code is used only as the colorMap lookup key; createColor
            // still gets the raw code.
            val normalizedColorCode = normalizeColorCode(colorCode).lowercase()
            originalColor = if (isForBareMakeup && colorMap.keys.contains(normalizedColorCode)) {
                colorMap[normalizedColorCode]!!
            } else {
                createColor(beautyMode, colorCode)
            }
            // Intensity is set on every color, including objects taken directly from colorMap.
            originalColor.intensity = getIntensity(beautyMode)
            colors.add(originalColor)
        }
        // "ai_product" is passed as the palette name, so the built effect is named ai_product.
        val configBuilder = CameraCtrl.getInstance()!!.getApplyEffectCtrl().newConfiguration(beautyMode).withSource(patternId).withTag("ai_product").withColors(colors).withEffect(buildPatternEffect(patternId, "ai_product", colors))
        PanelDataCenter.applyEffectToMode(beautyMode, configBuilder.getConfig(0))
        val featureUpdate = configBuilder.feature
        // Interruption restores the thread's interrupt flag; an execution failure is rethrown.
        try {
            CameraCtrl.getInstance()!![featureUpdate].get()
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        } catch (e: ExecutionException) {
            throw RuntimeException(e.cause ?: e)
        }
    }

    override fun getBeautyMode(): BeautyMode
        = BeautyMode.EYE_SHADOW

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
