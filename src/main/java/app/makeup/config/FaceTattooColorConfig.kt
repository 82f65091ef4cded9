/*
 * Mirrors the ten fields of a native UIFaceTattooColor in serializable form. One constructor reads
 * the native getters, and toUiFaceTattooColor writes the same ten values into a new native object
 * through the matching setters. The other constructor copies another config field by field.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIFaceTattooColor
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceTattooColorConfig {
    /**
     * Kept as a Boolean, although the native getter returns a number.
     */
    private val isColorAdjustable: Boolean
    /**
     * The other nine values are copied as plain Ints, with no range check in either direction.
     */
    private val rRatio: Int
    private val gRatio: Int
    private val bRatio: Int
    private val brightness: Int
    private val contrastFirstOldy: Int
    private val contrastFirstNewy: Int
    private val contrastSecondOldy: Int
    private val contrastSecondNewy: Int
    private val luminanceParameter: Int

    constructor(uiFaceTattooColor: UIFaceTattooColor) {
        // Any positive value counts as adjustable, while zero and negative values become false, so
        // the original number is not kept when the value is written back.
        isColorAdjustable = uiFaceTattooColor.isColorAdjustable() > 0
        rRatio = uiFaceTattooColor.getRRatio()
        gRatio = uiFaceTattooColor.getGRatio()
        bRatio = uiFaceTattooColor.getBRatio()
        brightness = uiFaceTattooColor.getBrightness()
        contrastFirstOldy = uiFaceTattooColor.getContrastFirstOldy()
        contrastFirstNewy = uiFaceTattooColor.getContrastFirstNewy()
        contrastSecondOldy = uiFaceTattooColor.getContrastSecondOldy()
        contrastSecondNewy = uiFaceTattooColor.getContrastSecondNewy()
        luminanceParameter = uiFaceTattooColor.getLuminanceParameter()
    }

    /**
     * Builds a new native object on each call; the Boolean goes back through setColorAdjustable,
     * and each Int goes through its same-named setter.
     */
    fun toUiFaceTattooColor(): UIFaceTattooColor {
        val faceTattooColor = UIFaceTattooColor()
        faceTattooColor.setColorAdjustable(isColorAdjustable)
        faceTattooColor.setRRatio(rRatio)
        faceTattooColor.setGRatio(gRatio)
        faceTattooColor.setBRatio(bRatio)
        faceTattooColor.setBrightness(brightness)
        faceTattooColor.setContrastFirstOldy(contrastFirstOldy)
        faceTattooColor.setContrastFirstNewy(contrastFirstNewy)
        faceTattooColor.setContrastSecondOldy(contrastSecondOldy)
        faceTattooColor.setContrastSecondNewy(contrastSecondNewy)
        faceTattooColor.setLuminanceParameter(luminanceParameter)
        return faceTattooColor
    }

    /**
     * Every field is a primitive value, so the copy shares no objects with its source.
     */
    constructor(faceTattooColor: FaceTattooColorConfig) {
        isColorAdjustable = faceTattooColor.isColorAdjustable
        rRatio = faceTattooColor.rRatio
        gRatio = faceTattooColor.gRatio
        bRatio = faceTattooColor.bRatio
        brightness = faceTattooColor.brightness
        contrastFirstOldy = faceTattooColor.contrastFirstOldy
        contrastFirstNewy = faceTattooColor.contrastFirstNewy
        contrastSecondOldy = faceTattooColor.contrastSecondOldy
        contrastSecondNewy = faceTattooColor.contrastSecondNewy
        luminanceParameter = faceTattooColor.luminanceParameter
    }
}
