/*
 * Holds a list of FaceTattooColorConfig built from a native UIFaceTattooColorVector. It can
 * rebuild a native vector in the same order, or copy another list element by element through
 * FaceTattooColorConfig's copy constructor.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIFaceTattooColorVector
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceTattooColorList {
    private val value: MutableList<FaceTattooColorConfig>

    constructor(uiFaceTattooColorVector: UIFaceTattooColorVector) {
        value = ArrayList()
        val size = uiFaceTattooColorVector.size()
        var i = 0L
        // The counter is a Long narrowed to Int for get and add. Elements are added in order, so
        // index i is always the current end of the list, and an empty vector leaves the list
        // empty.
        while (i < size) {
            value.add(i.toInt(), FaceTattooColorConfig(uiFaceTattooColorVector.get(i.toInt())))
            i++
        }
    }

    fun toUiFaceTattooColorVector(): UIFaceTattooColorVector {
        val faceTattooColorVector = UIFaceTattooColorVector()
        for (faceTattooColorConfig in value) {
            faceTattooColorVector.add(faceTattooColorConfig.toUiFaceTattooColor())
        }
        return faceTattooColorVector
    }

    constructor(faceTattooColorVector: FaceTattooColorList) {
        value = ArrayList()
        for (faceTattooColorConfig in faceTattooColorVector.value) {
            value.add(FaceTattooColorConfig(faceTattooColorConfig))
        }
    }
}
