/*
 * Records a two-color lipstick setup and replays it onto UIVenusPipelineSettings through
 * setTwoColorsLipstick: inner and outer colors with their level limits and defaults, plus
 * intensity, feathering, gloss and shimmer. The values constructor takes the engine type as an
 * enum but keeps only its ordinal. applyTo hands the fields to the pipeline in that call's own
 * order and converts the shimmer. The copy constructor copies every field.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.pf.common.gson.Gsonlizable
import com.pf.ymk.model.YMKPrimitiveData

@Gsonlizable
class TwoColorsLipstickConfig {
    private val intensity: Int
    private val innerRatio: Int
    private val featherStrength: Int
    private val isMouthOpen: Boolean
    // Ordinal of the lipstick engine type
    private val type: Int
    private val isUpperLower: Boolean
    private val innerColor: Int
    private val outerColor: Int
    private val innerLevelMax: Int
    private val outerLevelMax: Int
    private val innerLevelDefault: Int
    private val outerLevelDefault: Int
    private val gloss: Int
    private val shimmer: MakeupLookSettings.ShimmerSetting

    constructor(
        intensity: Int,
        innerRatio: Int,
        featherStrength: Int,
        isMouthOpen: Boolean,
        type: YMKPrimitiveData.LipstickEngineType,
        isUpperLower: Boolean,
        innerColor: Int,
        outerColor: Int,
        innerLevelMax: Int,
        outerLevelMax: Int,
        innerLevelDefault: Int,
        outerLevelDefault: Int,
        gloss: Int,
        shimmer: MakeupLookSettings.ShimmerSetting
    ) {
        this.intensity = intensity
        this.innerRatio = innerRatio
        this.featherStrength = featherStrength
        this.isMouthOpen = isMouthOpen
        // The ordinal depends on the enum's declaration order, so reordering LipstickEngineType
        // changes what this Int means for configs already stored.
        this.type = type.ordinal
        this.isUpperLower = isUpperLower
        this.innerColor = innerColor
        this.outerColor = outerColor
        this.innerLevelMax = innerLevelMax
        this.outerLevelMax = outerLevelMax
        this.innerLevelDefault = innerLevelDefault
        this.outerLevelDefault = outerLevelDefault
        this.gloss = gloss
        this.shimmer = shimmer
    }

    fun applyTo(uiVenusPipelineSettings: UIVenusPipelineSettings) {
        // The argument order differs from the field order: innerRatio follows innerLevelDefault,
        // and featherStrength follows outerLevelDefault. Any change to this call must keep each
        // value in its own parameter slot.
        uiVenusPipelineSettings.setTwoColorsLipstick(
            intensity,
            isMouthOpen,
            type,
            isUpperLower,
            innerColor,
            innerLevelMax,
            innerLevelDefault,
            innerRatio,
            outerColor,
            outerLevelMax,
            outerLevelDefault,
            featherStrength,
            gloss,
            shimmer.toUiShimmer()
        )
    }

    constructor(twoColorsLipstickConfig: TwoColorsLipstickConfig) {
        intensity = twoColorsLipstickConfig.intensity
        innerRatio = twoColorsLipstickConfig.innerRatio
        featherStrength = twoColorsLipstickConfig.featherStrength
        isMouthOpen = twoColorsLipstickConfig.isMouthOpen
        // The type is copied as the stored ordinal, with no enum lookup.
        type = twoColorsLipstickConfig.type
        isUpperLower = twoColorsLipstickConfig.isUpperLower
        innerColor = twoColorsLipstickConfig.innerColor
        outerColor = twoColorsLipstickConfig.outerColor
        innerLevelMax = twoColorsLipstickConfig.innerLevelMax
        outerLevelMax = twoColorsLipstickConfig.outerLevelMax
        innerLevelDefault = twoColorsLipstickConfig.innerLevelDefault
        outerLevelDefault = twoColorsLipstickConfig.outerLevelDefault
        gloss = twoColorsLipstickConfig.gloss
        // The shimmer setting is assigned by reference, so the copy and the source hold the same
        // ShimmerSetting object, unlike the Int and Boolean fields.
        shimmer = twoColorsLipstickConfig.shimmer
    }
}
