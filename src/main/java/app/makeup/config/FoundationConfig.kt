/*
 * Holds a foundation colour intensity, colour and mode, and sends them to
 * UIVenusPipelineSettings.setFoundationIntensity; the copy constructor gives the copy its own
 * RgbColor.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIFoundationIntensityMode
import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FoundationConfig {

    private val colorIntensity: Int

    private val color: RgbColor

    /**
     * Raw int form of the mode; applyToSettings maps it with UIFoundationIntensityMode.swigToEnum,
     * so it must be one of that enum's values.
     */
    private val mode: Int

    constructor(colorIntensity: Int, color: RgbColor, mode: Int) {
        this.colorIntensity = colorIntensity
        this.color = color
        this.mode = mode
    }

    constructor(foundationConfig: FoundationConfig) {
        colorIntensity = foundationConfig.colorIntensity
        color = RgbColor(foundationConfig.color)
        mode = foundationConfig.mode
    }

    fun applyToSettings(settings: UIVenusPipelineSettings) {
        settings.setFoundationIntensity(
            colorIntensity,
            color.toUIColor(),
            UIFoundationIntensityMode.swigToEnum(mode)
        )
    }
}
