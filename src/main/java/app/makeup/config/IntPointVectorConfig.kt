/*
 * Converts a native UIIntPointVector into a list of IntPointConfig snapshots in index order. It
 * converts them back into a new UIIntPointVector, building a new UIIntPoint for each element.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIIntPoint
import com.torletro.youcammakeup.jniproxy.UIIntPointVector
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class IntPointVectorConfig {

    constructor(intPointVector: UIIntPointVector) {
        val vectorSize = intPointVector.size()
        for (i in 0 until vectorSize) {
            val index = i.toInt()
            val point: UIIntPoint = intPointVector.get(index)
            this.value.add(index, IntPointConfig(point))
        }
    }

    fun toUIIntPointVector(): UIIntPointVector {
        return UIIntPointVector()
            .also { vector ->
                value.forEach { vector.add(it.toUIIntPoint()) }
            }
    }

    /**
     * Wraps each source element in a new IntPointConfig, so the copy shares no point objects with
     * the source.
     */
    constructor(intPointVector: IntPointVectorConfig) {
        intPointVector.value.forEach { value.add(IntPointConfig(it)) }
    }

    private val value: MutableList<IntPointConfig> = ArrayList()
}
