/*
 * Keeps an integer list that can be filled from a UIIntVector, copied, or turned back into a new
 * UIIntVector.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIIntVector
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class IntVector {

    private val value: MutableList<Int>

    constructor(uiIntVector: UIIntVector) {
        value = ArrayList()
        val size = uiIntVector.size()
        var i: Long = 0
        while (i < size) {
            // Inserting at index i is the same as appending, because i always equals the list's
            // current size; for size 3 the values land at 0, 1, 2 in order.
            value.add(i.toInt(), uiIntVector.get(i.toInt()))
            i++
        }
    }

    fun toUiIntVector(): UIIntVector {
        val result = UIIntVector()
        for (i in value) {
            result.add(i)
        }
        return result
    }

    constructor(intVector: IntVector) {
        value = ArrayList()
        value.addAll(ArrayList(intVector.value))
    }
}
