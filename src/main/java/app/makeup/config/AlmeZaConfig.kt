/*
 * Stores the values passed to UIVenusPipelineSettings.setAlmeZaConfig in serializable form. The
 * copy constructor passes colors and both cache lists through their own copy constructors.
 * applyToSettings converts them to native vectors on every call.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class AlmeZaConfig(
    private val intensity: Int,
    private val sizeIntensity: Int,
    private val colors: ColorVectorConfig,
    private val modelCache: FaceModelCacheList,
    private val maskModelCache: FaceModelCacheList
) {
    constructor(almeZaConfig: AlmeZaConfig) : this(
        almeZaConfig.intensity,
        almeZaConfig.sizeIntensity,
        ColorVectorConfig(almeZaConfig.colors),
        FaceModelCacheList(almeZaConfig.modelCache),
        FaceModelCacheList(almeZaConfig.maskModelCache)
    )

    fun applyToSettings(uiVenusPipelineSettings: UIVenusPipelineSettings) {
        uiVenusPipelineSettings.setAlmeZaConfig(intensity, sizeIntensity, colors.toUIColorVector(), modelCache.toUiFaceModelCacheVector(), maskModelCache.toUiFaceModelCacheVector())
    }
}
