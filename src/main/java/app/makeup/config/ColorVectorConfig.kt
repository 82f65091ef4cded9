/*
 * Converts a native UIColorVector into a list of RgbColor values, one per index and in order. It
 * turns them back into a new UIColorVector whose colours are new UIColor objects.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIColor
import com.torletro.youcammakeup.jniproxy.UIColorVector
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class ColorVectorConfig {

    constructor(colorVector: UIColorVector) {
        val vectorSize = colorVector.size()
        for (i in 0 until vectorSize) {
            val index = i.toInt()
            val color: UIColor = colorVector.get(index)
            this.value.add(index, RgbColor(color))
        }
    }

    fun toUIColorVector(): UIColorVector {
        return UIColorVector()
            .also { vector ->
                value.forEach { vector.add(it.toUIColor()) }
            }
    }

    /**
     * The copy gets its own list but holds the same RgbColor objects, whose fields are read-only.
     */
    constructor(colorVector: ColorVectorConfig) {
        value.addAll(colorVector.value.map { it })
    }

    private val value: MutableList<RgbColor> = ArrayList()
}
