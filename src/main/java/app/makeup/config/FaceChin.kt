/*
 * Wraps a single chin center point as a FacePoint, converting to and from the native UIFaceChin;
 * the copy constructor builds a new FacePoint from the source's center.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIFaceChin
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceChin {
    private val center: FacePoint

    constructor(uiFaceChin: UIFaceChin) {
        center = FacePoint(uiFaceChin.getCenter())
    }

    fun toUIFaceChin(): UIFaceChin {
        val uiFaceChin = UIFaceChin()
        uiFaceChin.setCenter(center.uiFacePoint)
        return uiFaceChin
    }


    constructor(faceChin: FaceChin) {
        center = FacePoint(faceChin.center)
    }
}
