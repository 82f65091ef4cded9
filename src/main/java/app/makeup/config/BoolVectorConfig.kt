/*
 * Mirrors a native UIBoolVector as a Kotlin list of booleans in index order, and rebuilds a new
 * UIBoolVector from that list on demand.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIBoolVector
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class BoolVectorConfig {

    constructor(boolVector: UIBoolVector) {
        val size = boolVector.size()
        for (i in 0 until size) {
            val index = i.toInt()
            this.value.add(index, boolVector.get(index))
        }
    }

    fun toUIBoolVector(): UIBoolVector {
        return UIBoolVector().also { vector ->
            value.forEach { vector.add(it) }
        }
    }

    constructor(boolVector: BoolVectorConfig) {
        value.addAll(boolVector.value.map { it })
    }

    /**
     * Initialised before any constructor body runs, even though it is declared last, so the
     * constructors can add to it.
     */
    private val value: MutableList<Boolean> = ArrayList()
}
