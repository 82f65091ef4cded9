/*
 * Copies the red, green and blue levels out of a UIColor into plain Ints. toUIColor sets only
 * those three on a new UIColor, and the copy constructor copies the three values.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIColor
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class RgbColor {
    constructor(color: UIColor) {
        rLevel = color.getRed()
        gLevel = color.getGreen()
        bLevel = color.getBlue()
    }

    fun toUIColor(): UIColor {
        return UIColor()
            .also {
                it.setRed(rLevel)
                it.setGreen(gLevel)
                it.setBlue(bLevel)
            }
    }

    constructor(rgbColor: RgbColor) {
        rLevel = rgbColor.rLevel
        gLevel = rgbColor.gLevel
        bLevel = rgbColor.bLevel
    }

    private val rLevel: Int

    private val gLevel: Int

    private val bLevel: Int
}
