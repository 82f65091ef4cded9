/*
 * Extends EyeshadowTattooConfig, reusing its blendMode, intensity, modelCache and modelEyeRect,
 * and sends them to one of four eyelash tattoo setters on UIVenusPipelineSettings. Two flags pick
 * the setter: isPrimaryTattoo chooses left or right, and shouldUseVenus chooses upper or lower.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class TattooBlendConfig : EyeshadowTattooConfig {

    constructor(blendMode: Int, intensity: Int, modelCache: FaceModelCacheList, modelEyeRect: ModelEyeRect) :
            super(blendMode, intensity, modelCache, modelEyeRect)

    /**
     * Primary maps to the left setters and secondary to the right; for example, isPrimaryTattoo
     * false with shouldUseVenus true ends in setEyelashTattooRightUpperConfig.
     */
    fun applyTattoo(settings: UIVenusPipelineSettings, isPrimaryTattoo: Boolean, shouldUseVenus: Boolean) {
        if (isPrimaryTattoo) applyTattooPrimary(settings, shouldUseVenus)
        else applyTattooSecondary(settings, shouldUseVenus)
    }

    /**
     * True selects the left upper setter and false the left lower one; either way the same four
     * values are sent, with a newly converted cache and rectangle.
     */
    fun applyTattooPrimary(settings: UIVenusPipelineSettings, shouldUseVenus: Boolean) {
        if (shouldUseVenus) {
            settings.setEyelashTattooLeftUpperConfig(
                blendMode,
                intensity,
                modelCache.toUiFaceModelCacheVector(),
                modelEyeRect.toUiModelEyeRect()
            )
        } else {
            settings.setEyelashTattooLeftLowerConfig(
                blendMode,
                intensity,
                modelCache.toUiFaceModelCacheVector(),
                modelEyeRect.toUiModelEyeRect()
            )
        }
    }

    fun applyTattooSecondary(settings: UIVenusPipelineSettings, shouldUseVenus: Boolean) {
        if (shouldUseVenus) {
            settings.setEyelashTattooRightUpperConfig(
                blendMode,
                intensity,
                modelCache.toUiFaceModelCacheVector(),
                modelEyeRect.toUiModelEyeRect()
            )
        } else {
            settings.setEyelashTattooRightLowerConfig(
                blendMode,
                intensity,
                modelCache.toUiFaceModelCacheVector(),
                modelEyeRect.toUiModelEyeRect()
            )
        }
    }

    constructor(tattooConfig: TattooBlendConfig) : super(tattooConfig)
}
