/*
 * Bundles the inputs of UIVenusPipelineSettings.setPeltaRel: two integer vectors, a colour list, a
 * mode, several float tuning values, a live-data flag with its values, and a face model cache. The
 * full constructor stores the given objects as they are. applyToSettings converts the vectors,
 * colours and cache into new native objects on every call and passes the scalars through
 * unchanged. The mode is kept as an int and mapped to UIPeltaRelMode only at apply time.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIPeltaRelMode
import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class PeltaRelConfig {

    constructor(
        colorIntensities: IntVector,
        contrastIntensities: IntVector,
        colors: ColorVectorConfig,
        peltaRelMode: Int,
        ombreLineOffset: Float,
        ombreRange: Float,
        modelCache: FaceModelCacheList,
        useParametersFromLiveData: Boolean,
        ombreYLiveData: Float,
        ombreMappingRangeLiveData: Float,
        purepigmentSilkness: Float,
        purepigmentRatioValue: Float,
        multiColorMode: Int
    ) {
        this.colorIntensities = colorIntensities
        this.contrastIntensities = contrastIntensities
        this.colors = colors
        this.peltaRelMode = peltaRelMode
        this.ombreLineOffset = ombreLineOffset
        this.ombreRange = ombreRange
        this.modelCache = modelCache
        this.useParametersFromLiveData = useParametersFromLiveData
        this.ombreYLiveData = ombreYLiveData
        this.ombreMappingRangeLiveData = ombreMappingRangeLiveData
        this.purepigmentSilkness = purepigmentSilkness
        this.purepigmentRatioValue = purepigmentRatioValue
        this.multiColorMode = multiColorMode
    }

    /**
     * The native argument order differs from the constructor's: modelCache comes last here, and
     * the three live-data arguments follow ombreRange. peltaRelMode goes through
     * UIPeltaRelMode.swigToEnum, while multiColorMode is passed as a raw Int. Keep this order in
     * step with setPeltaRel, because adjacent Float arguments could be swapped without a compile
     * error.
     */
    fun applyToSettings(settings: UIVenusPipelineSettings) {
        settings.setPeltaRel(
            colorIntensities.toUiIntVector(),
            contrastIntensities.toUiIntVector(),
            colors.toUIColorVector(),
            UIPeltaRelMode.swigToEnum(peltaRelMode),
            ombreLineOffset,
            ombreRange,
            useParametersFromLiveData,
            ombreYLiveData,
            ombreMappingRangeLiveData,
            purepigmentSilkness,
            purepigmentRatioValue,
            multiColorMode,
            modelCache.toUiFaceModelCacheVector()
        )
    }

    /**
     * Builds new IntVector and ColorVectorConfig objects for both intensity lists and the colours,
     * and copies the scalars by value.
     */
    constructor(peltaRelConfig: PeltaRelConfig) {
        this.colorIntensities = IntVector(peltaRelConfig.colorIntensities)
        this.contrastIntensities = IntVector(peltaRelConfig.contrastIntensities)
        this.colors = ColorVectorConfig(peltaRelConfig.colors)
        this.peltaRelMode = peltaRelConfig.peltaRelMode
        this.ombreLineOffset = peltaRelConfig.ombreLineOffset
        this.ombreRange = peltaRelConfig.ombreRange
        this.modelCache = peltaRelConfig.modelCache
        this.useParametersFromLiveData = peltaRelConfig.useParametersFromLiveData
        this.ombreYLiveData = peltaRelConfig.ombreYLiveData
        this.ombreMappingRangeLiveData = peltaRelConfig.ombreMappingRangeLiveData
        this.purepigmentSilkness = peltaRelConfig.purepigmentSilkness
        this.purepigmentRatioValue = peltaRelConfig.purepigmentRatioValue
        this.multiColorMode = peltaRelConfig.multiColorMode
    }

    private val colorIntensities: IntVector

    private val contrastIntensities: IntVector

    private val colors: ColorVectorConfig

    /**
     * Must hold a value that UIPeltaRelMode.swigToEnum can map.
     */
    private val peltaRelMode: Int

    private val ombreLineOffset: Float

    private val ombreRange: Float

    private val modelCache: FaceModelCacheList

    /**
     * Sent together with ombreYLiveData and ombreMappingRangeLiveData as three consecutive
     * arguments.
     */
    private val useParametersFromLiveData: Boolean

    private val ombreYLiveData: Float

    private val ombreMappingRangeLiveData: Float

    private val purepigmentSilkness: Float

    private val purepigmentRatioValue: Float

    private val multiColorMode: Int
}
