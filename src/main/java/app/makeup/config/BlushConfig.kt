/*
 * Stores the arguments of UIVenusPipelineSettings.setBlushConfig in serializable form and replays
 * them in one call from applyToSettings.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class BlushConfig(
    private val colorIntensity: Int,
    private val color: RgbColor,
    private val leftBrushCache: String,
    private val rightBrushCache: String,
    private val isNewBrush: Boolean
) {
    /**
     * The color goes through RgbColor's copy constructor; the two brush cache strings and the flag
     * are reused as they are.
     */
    constructor(blushConfig: BlushConfig) : this(
        blushConfig.colorIntensity,
        RgbColor(blushConfig.color),
        blushConfig.leftBrushCache,
        blushConfig.rightBrushCache,
        blushConfig.isNewBrush
    )

    fun applyToSettings(uiVenusPipelineSettings: UIVenusPipelineSettings) {
        uiVenusPipelineSettings.setBlushConfig(colorIntensity, color.toUIColor(), leftBrushCache, rightBrushCache, isNewBrush)
    }
}
