/*
 * Carries the eyeshadow parameters and hands them to the pipeline through setEyeshadow, turning
 * each vector, the color list, the model cache and the eye rectangle into its UI type when apply
 * runs. Each apply call builds fresh UI objects. The copy constructor rebuilds each wrapped member
 * through its own copy constructor, and tattooCount is copied as a plain Int.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class EyeshadowConfig(
    private val eyeshadowIntensity: IntVector,
    private val color: ColorVectorConfig,
    private val side: IntVector,
    private val modelCache: FaceModelCacheList,
    private val modelEyeRect: ModelEyeRect,
    private val intShimmerVector: IntVector,
    private val tattooCount: Int
) {
    fun apply(uiVenusPipelineSettings: UIVenusPipelineSettings) {
        uiVenusPipelineSettings.setEyeshadow(
            eyeshadowIntensity.toUiIntVector(),
            color.toUIColorVector(),
            side.toUiIntVector(),
            modelCache.toUiFaceModelCacheVector(),
            modelEyeRect.toUiModelEyeRect(),
            intShimmerVector.toUiIntVector(),
            tattooCount
        )
    }

    constructor(eyeshadowConfig: EyeshadowConfig) : this(
        IntVector(eyeshadowConfig.eyeshadowIntensity),
        ColorVectorConfig(eyeshadowConfig.color),
        IntVector(eyeshadowConfig.side),
        FaceModelCacheList(eyeshadowConfig.modelCache),
        ModelEyeRect(eyeshadowConfig.modelEyeRect),
        IntVector(eyeshadowConfig.intShimmerVector),
        eyeshadowConfig.tattooCount
    )
}
