/*
 * Holds the blend mode, intensity, model cache list and eye rectangle for an eyeshadow tattoo. The
 * class is open so that EyeshadowTattooExtConfig can add the call that pushes these values to the
 * pipeline.
 */
package app.makeup.config

import com.pf.common.gson.Gsonlizable

@Gsonlizable
open class EyeshadowTattooConfig {
    val blendMode: Int
    val intensity: Int
    val modelCache: FaceModelCacheList
    val modelEyeRect: ModelEyeRect

    constructor(eyeshadowTattooConfig: EyeshadowTattooConfig) {
        blendMode = eyeshadowTattooConfig.blendMode
        intensity = eyeshadowTattooConfig.intensity
        modelCache = FaceModelCacheList(eyeshadowTattooConfig.modelCache)
        modelEyeRect = ModelEyeRect(eyeshadowTattooConfig.modelEyeRect)
    }

    /**
     * Stores the given objects as they are, while the copy constructor passes both objects through
     * their own copy constructors.
     */
    constructor(blendMode: Int, intensity: Int, modelCache: FaceModelCacheList, modelEyeRect: ModelEyeRect) {
        this.blendMode = blendMode
        this.intensity = intensity
        this.modelCache = modelCache
        this.modelEyeRect = modelEyeRect
    }
}
