/*
 * Adds to EyeshadowTattooConfig the step that writes its values into UIVenusPipelineSettings,
 * picking the left or right setter by pass.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class EyeshadowTattooExtConfig : EyeshadowTattooConfig {
    constructor(eyeshadowTattooConfig: EyeshadowTattooExtConfig) : super(eyeshadowTattooConfig)
    constructor(blendMode: Int, intensity: Int, modelCache: FaceModelCacheList, modelEyeRect: ModelEyeRect) : super(blendMode, intensity, modelCache, modelEyeRect)

    fun applyToSettings(uiVenusPipelineSettings: UIVenusPipelineSettings, isFirstPass: Boolean) {
        // True sends the values to setEyeshadowTattooLeftConfig and false sends them to
        // setEyeshadowTattooRightConfig; the same four values are passed either way.
        if (isFirstPass) {
            uiVenusPipelineSettings.setEyeshadowTattooLeftConfig(blendMode, intensity, modelCache.toUiFaceModelCacheVector(), modelEyeRect.toUiModelEyeRect())
        } else {
            uiVenusPipelineSettings.setEyeshadowTattooRightConfig(blendMode, intensity, modelCache.toUiFaceModelCacheVector(), modelEyeRect.toUiModelEyeRect())
        }
    }
}
