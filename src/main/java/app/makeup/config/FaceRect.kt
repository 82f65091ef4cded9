/*
 * Copies a face rectangle's four integer edges out of a native UIFaceRect and rebuilds a new
 * UIFaceRect from them on each uiFaceRect read.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIFaceRect
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceRect {
    private val left: Int
    private val top: Int
    private val right: Int
    private val bottom: Int

    /**
     * Values are taken as given; nothing checks that left is at most right or that top is at most
     * bottom.
     */
    constructor(uiFaceRect: UIFaceRect) {
        left = uiFaceRect.getLeft()
        top = uiFaceRect.getTop()
        right = uiFaceRect.getRight()
        bottom = uiFaceRect.getBottom()
    }

    val uiFaceRect: UIFaceRect
        get() {
            val uiFaceRect = UIFaceRect()
            uiFaceRect.setLeft(left)
            uiFaceRect.setTop(top)
            uiFaceRect.setRight(right)
            uiFaceRect.setBottom(bottom)
            return uiFaceRect
        }

    constructor(faceRect: FaceRect) {
        left = faceRect.left
        top = faceRect.top
        right = faceRect.right
        bottom = faceRect.bottom
    }
}
