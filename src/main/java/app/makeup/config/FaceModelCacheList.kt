/*
 * Copies a native UIFaceModelCacheVector's strings into a list and writes them back, in the same
 * order, via toUiFaceModelCacheVector.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIFaceModelCacheVector
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceModelCacheList {
    private val value: MutableList<String>

    fun toUiFaceModelCacheVector(): UIFaceModelCacheVector {
        val vector = UIFaceModelCacheVector()
        for (i in value) {
            vector.add(i)
        }
        return vector
    }

    constructor(uiFaceModelCacheVector: UIFaceModelCacheVector) {
        value = ArrayList()
        // Inserting at index i while the list holds i items appends, so the order matches the
        // vector; an empty vector gives an empty list.
        for (i in 0 until uiFaceModelCacheVector.size()) {
            value.add(i.toInt(), uiFaceModelCacheVector.get(i.toInt()))
        }
    }

    constructor(faceModelCacheVector: FaceModelCacheList) {
        value = ArrayList()
        value.addAll(ArrayList(faceModelCacheVector.value))
    }
}
