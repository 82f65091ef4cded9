/*
 * Applies an eye tattoo using the blend mode, intensity, model cache and eye rectangle from
 * EyeshadowTattooConfig. Both constructors pass their storage work to that parent.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class TattooConfig : EyeshadowTattooConfig {
    fun apply(uiVenusPipelineSettings: UIVenusPipelineSettings, is3D: Boolean) {
        // is3D only picks the pipeline call, setEyeTattoo3D or setEyeTattoo; both receive the same
        // four arguments, converted the same way.
        if (is3D) {
            uiVenusPipelineSettings.setEyeTattoo3D(
                blendMode,
                intensity,
                modelCache.toUiFaceModelCacheVector(),
                modelEyeRect.toUiModelEyeRect()
            )
        } else {
            uiVenusPipelineSettings.setEyeTattoo(
                blendMode,
                intensity,
                modelCache.toUiFaceModelCacheVector(),
                modelEyeRect.toUiModelEyeRect()
            )
        }
    }

    constructor(tattooConfig: TattooConfig) : super(tattooConfig) {}
    constructor(
        blendMode: Int,
        intensity: Int,
        modelCache: FaceModelCacheList,
        modelEyeRect: ModelEyeRect
    ) : super(blendMode, intensity, modelCache, modelEyeRect) {
    }
}
