/*
 * Holds a concealer coverage value and colour, and hands them to
 * UIVenusPipelineSettings.setConcealerConfig, converting the colour to a new UIColor each time.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class ConcealerConfig {
    constructor(coverage: Int, color: RgbColor) {
        this.coverage = coverage
        this.color = color
    }

    fun applyToSettings(settings: UIVenusPipelineSettings) {
        settings.setConcealerConfig(coverage, color.toUIColor())
    }

    /**
     * Copies the coverage and builds a separate RgbColor from the source colour.
     */
    constructor(concealerConfig: ConcealerConfig) {
        coverage = concealerConfig.coverage
        color = RgbColor(concealerConfig.color)
    }

    private val coverage: Int

    private val color: RgbColor
}
