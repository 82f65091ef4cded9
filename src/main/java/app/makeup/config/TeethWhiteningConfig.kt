/*
 * Stores the mouth-open flag and whitening intensity and passes both unchanged to
 * setTeethWhitening; the copy constructor duplicates the two values.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class TeethWhiteningConfig(
    private val isMouthOpen: Boolean,
    private val intensity: Int
) {
    fun apply(uiVenusPipelineSettings: UIVenusPipelineSettings) {
        uiVenusPipelineSettings.setTeethWhitening(
            isMouthOpen, intensity)
    }

    constructor(teethWhiteningConfig: TeethWhiteningConfig) : this(
        teethWhiteningConfig.isMouthOpen,
        teethWhiteningConfig.intensity
    )
}
