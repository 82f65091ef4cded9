/*
 * Keeps a frame's width, height and width-to-height ratio, and fits image rectangles into that
 * frame in coordinates centred on the origin with y pointing up. fittedSize scales the frame so
 * its shorter side is 2, and fitRect fits an image ratio into that size.
 */
package app.fenlaza

import android.graphics.RectF
import app.common.FloatSize

class AspectRatio2 {
    var width = 1f
    var height = 1f
    var ratio = 1f

    /**
     * Keeps the half-width when the image is wider than limitedRatio and derives the height,
     * otherwise the reverse. For a size of (4,2), a limit of 2 and an image ratio of 1, the result
     * is (-1,1,1,-1).
     */
    fun fitRectToRatio(imageRatio: Float, rectSize: FloatSize, limitedRatio: Float): RectF {
        var rectWidth = rectSize.width / 2
        var rectHeight = rectSize.height / 2
        if (imageRatio > limitedRatio) {
            rectHeight = rectWidth / imageRatio
        } else {
            rectWidth = rectHeight * imageRatio
        }
        // top is positive and bottom negative.
        return RectF(-rectWidth, rectHeight, rectWidth, -rectHeight)
    }

    val fittedSize: FloatSize
        get() {
            // Ratios create by width and height.
            var heightRatio = 1f
            var widthRatio = width / height
            // For 100x200, widthRatio 0.5 becomes 1 and heightRatio becomes 2, giving (2,4).
            if (!(widthRatio > 1)) {
                heightRatio = 1 / widthRatio
                widthRatio = 1f
            }
            return FloatSize(widthRatio * 2, heightRatio * 2)
        }

    fun fitRect(imageRatio: Float): RectF {
        return fitRectToRatio(imageRatio, fittedSize, ratio)
    }

    /**
     * Only this setter keeps ratio consistent with width and height.
     */
    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
        ratio = width / height
    }
}
