/*
 * Keeps the eyeliner intensity, colour, face model cache, eye rectangle and tattoo count, and
 * forwards them to UIVenusPipelineSettings.setEyelinerConfig. Colour, cache and rectangle are
 * turned into new native objects on every call.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class EyelinerConfig {

    /**
     * Keeps references to the passed objects instead of copying them.
     */
    constructor(
        intensity: Int,
        color: RgbColor,
        modelCache: FaceModelCacheList,
        modelEyeRect: ModelEyeRect,
        tattooCount: Int
    ) {
        this.intensity = intensity
        this.color = color
        this.modelCache = modelCache
        this.modelEyeRect = modelEyeRect
        this.tattooCount = tattooCount
    }

    fun applyToSettings(settings: UIVenusPipelineSettings) {
        settings.setEyelinerConfig(
            intensity,
            color.toUIColor(),
            modelCache.toUiFaceModelCacheVector(),
            modelEyeRect.toUiModelEyeRect(),
            tattooCount
        )
    }

    /**
     * Creates separate RgbColor, FaceModelCacheList and ModelEyeRect instances through their copy
     * constructors, and copies intensity and tattoo count by value.
     */
    constructor(eyelinerConfig: EyelinerConfig) {
        intensity = eyelinerConfig.intensity
        color = RgbColor(eyelinerConfig.color)
        modelCache = FaceModelCacheList(eyelinerConfig.modelCache)
        modelEyeRect = ModelEyeRect(eyelinerConfig.modelEyeRect)
        tattooCount = eyelinerConfig.tattooCount
    }

    private val intensity: Int

    private val color: RgbColor

    private val modelCache: FaceModelCacheList

    private val modelEyeRect: ModelEyeRect

    private val tattooCount: Int
}
