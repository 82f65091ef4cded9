/*
 * Keeps the eyelash intensity, colour, face model cache, eye rectangle and tattoo count, and
 * passes them to UIVenusPipelineSettings.setEyelashConfig. Colour, cache and rectangle are
 * converted to new native objects on each call.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class EyelashConfig {

    /**
     * Stores the given objects themselves, not copies.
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
        settings.setEyelashConfig(
            intensity,
            color.toUIColor(),
            modelCache.toUiFaceModelCacheVector(),
            modelEyeRect.toUiModelEyeRect(),
            tattooCount
        )
    }

    /**
     * Builds new RgbColor, FaceModelCacheList and ModelEyeRect objects from the source through
     * their copy constructors, and copies the two Ints directly.
     */
    constructor(eyelashConfig: EyelashConfig) {
        intensity = eyelashConfig.intensity
        color = RgbColor(eyelashConfig.color)
        modelCache = FaceModelCacheList(eyelashConfig.modelCache)
        modelEyeRect = ModelEyeRect(eyelashConfig.modelEyeRect)
        tattooCount = eyelashConfig.tattooCount
    }

    private val intensity: Int

    private val color: RgbColor

    private val modelCache: FaceModelCacheList

    private val modelEyeRect: ModelEyeRect

    private val tattooCount: Int
}
