/*
 * Reuses the four EyeshadowTattooConfig values and sends them to an eyebrow tattoo setter on
 * UIVenusPipelineSettings, with shouldUseVenus picking the side.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class TattooOverlayConfig : EyeshadowTattooConfig {

    constructor(blendMode: Int, intensity: Int, modelCache: FaceModelCacheList, modelEyeRect: ModelEyeRect) :
            super(blendMode, intensity, modelCache, modelEyeRect)

    /**
     * True calls setEyebrowTattooLeftConfig and false calls setEyebrowTattooRightConfig; both
     * receive the same blend mode and intensity, plus a newly converted cache and eye rectangle.
     */
    fun applyTattoo(settings: UIVenusPipelineSettings, shouldUseVenus: Boolean) {
        if (shouldUseVenus) {
            settings.setEyebrowTattooLeftConfig(
                blendMode,
                intensity,
                modelCache.toUiFaceModelCacheVector(),
                modelEyeRect.toUiModelEyeRect()
            )
        } else {
            settings.setEyebrowTattooRightConfig(
                blendMode,
                intensity,
                modelCache.toUiFaceModelCacheVector(),
                modelEyeRect.toUiModelEyeRect()
            )
        }
    }

    constructor(tattooConfig: TattooOverlayConfig) : super(tattooConfig)
}
