/*
 * Holds the double-eyelid settings and pushes them into a pipeline settings object in one call to
 * setDoubleEyelid, turning each wrapped member into its UI form on the way. The copy constructor
 * rebuilds every wrapped member through that member's own copy constructor.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class DoubleEyelidConfig(
    private val intensity: Int,
    private val color: RgbColor,
    private val modelCache: FaceModelCacheList,
    private val modelEyeRect: ModelEyeRect
) {
    fun apply(uiVenusPipelineSettings: UIVenusPipelineSettings) {
        uiVenusPipelineSettings.setDoubleEyelid(
            intensity,
            color.toUIColor(),
            modelCache.toUiFaceModelCacheVector(),
            modelEyeRect.toUiModelEyeRect()
        )
    }

    constructor(doubleEyelidConfig: DoubleEyelidConfig) : this(
        doubleEyelidConfig.intensity,
        RgbColor(doubleEyelidConfig.color),
        FaceModelCacheList(doubleEyelidConfig.modelCache),
        ModelEyeRect(doubleEyelidConfig.modelEyeRect)
    )
}
