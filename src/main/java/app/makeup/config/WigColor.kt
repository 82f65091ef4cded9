/*
 * Mirrors the eight integer fields of a native UIWigColor (brightness, per-channel RGB ratios and
 * four contrast values) so wig coloring can be kept in a Gson-annotated object. Values pass
 * through unchanged: the UIWigColor constructor reads each getter, toUIWigColor fills a new
 * UIWigColor through the matching setters, and the copy constructor duplicates all eight fields.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIWigColor
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class WigColor {
    private val brightness: Int
    private val rRatio: Int
    private val gRatio: Int
    private val bRatio: Int
    /**
     * The four contrast fields are carried as-is; no range or ordering check is made on them here.
     */
    private val contrastFirstOldy: Int
    private val contrastFirstNewy: Int
    private val contrastSecondOldy: Int
    private val contrastSecondNewy: Int


    constructor(uiWigColor: UIWigColor) {
        brightness = uiWigColor.getBrightness()
        rRatio = uiWigColor.getRRatio()
        gRatio = uiWigColor.getGRatio()
        bRatio = uiWigColor.getBRatio()
        contrastFirstOldy = uiWigColor.getContrastFirstOldy()
        contrastFirstNewy = uiWigColor.getContrastFirstNewy()
        contrastSecondOldy = uiWigColor.getContrastSecondOldy()
        contrastSecondNewy = uiWigColor.getContrastSecondNewy()
    }

    /**
     * A new native object is built on each call, so changing one returned UIWigColor does not
     * affect this config or other returned objects.
     */
    fun toUIWigColor(): UIWigColor {
        val uiWigColor = UIWigColor()
        uiWigColor.setBrightness(brightness)
        uiWigColor.setRRatio(rRatio)
        uiWigColor.setGRatio(gRatio)
        uiWigColor.setBRatio(bRatio)
        uiWigColor.setContrastFirstOldy(contrastFirstOldy)
        uiWigColor.setContrastFirstNewy(contrastFirstNewy)
        uiWigColor.setContrastSecondOldy(contrastSecondOldy)
        uiWigColor.setContrastSecondNewy(contrastSecondNewy)
        return uiWigColor
    }



    constructor(wigColor: WigColor) {
        brightness = wigColor.brightness
        rRatio = wigColor.rRatio
        gRatio = wigColor.gRatio
        bRatio = wigColor.bRatio
        contrastFirstOldy = wigColor.contrastFirstOldy
        contrastFirstNewy = wigColor.contrastFirstNewy
        contrastSecondOldy = wigColor.contrastSecondOldy
        contrastSecondNewy = wigColor.contrastSecondNewy
    }
}
