/*
 * Collects the single-color lipstick parameters and forwards them with setOneColorLipstick,
 * turning the shimmer setting into its UI form when apply runs. The engine type is stored as its
 * enum ordinal, so both the stored field and the value passed to the pipeline are Ints. The copy
 * constructor copies every primitive field and reuses the same ShimmerSetting reference.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.ShimmerSetting
import com.pf.common.gson.Gsonlizable
import com.pf.ymk.model.YMKPrimitiveData.LipstickEngineType

@Gsonlizable
class OneColorLipstickConfig {
    private val intensity: Int
    private val isMouthOpen: Boolean
    private val type: Int
    private val color: Int
    private val levelMax: Int
    private val levelDefault: Int
    private val gloss: Int
    private val shimmer: ShimmerSetting

    constructor(
        intensity: Int,
        isMouthOpen: Boolean,
        type: LipstickEngineType,
        color: Int,
        levelMax: Int,
        levelDefault: Int,
        gloss: Int,
        shimmer: ShimmerSetting
    ) {
        this.intensity = intensity
        this.isMouthOpen = isMouthOpen
        // The ordinal follows declaration order in LipstickEngineType: the first constant is
        // stored as 0 and the second as 1. Reordering the enum therefore changes both the stored
        // value and the value that is applied.
        this.type = type.ordinal
        this.color = color
        this.levelMax = levelMax
        this.levelDefault = levelDefault
        this.gloss = gloss
        this.shimmer = shimmer
    }

    fun apply(uiVenusPipelineSettings: UIVenusPipelineSettings) {
        uiVenusPipelineSettings.setOneColorLipstick(
            intensity,
            isMouthOpen,
            type,
            color,
            levelMax,
            levelDefault,
            gloss,
            shimmer.toUiShimmer()
        )
    }

    constructor(oneColorLipstickConfig: OneColorLipstickConfig) {
        intensity = oneColorLipstickConfig.intensity
        isMouthOpen = oneColorLipstickConfig.isMouthOpen
        type = oneColorLipstickConfig.type
        color = oneColorLipstickConfig.color
        levelMax = oneColorLipstickConfig.levelMax
        levelDefault = oneColorLipstickConfig.levelDefault
        gloss = oneColorLipstickConfig.gloss
        shimmer = oneColorLipstickConfig.shimmer
    }
}
