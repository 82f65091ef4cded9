/*
 * Stateless helpers for editing geometry in rectangles whose top lies above their bottom. They
 * normalise sizes, rescale an image rectangle when its cover rectangle changes, snap angles near
 * right angles, and grow or clamp scale during pinch gestures.
 */
package app.fenlaza

import android.graphics.PointF
import android.graphics.RectF
import app.common.FloatSize
import com.torletro.youperfect.pfphotoedit.TextureRectangle
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sqrt

object GeometryUtils {
    /**
     * Makes the shorter side 1, so 300x200 gives (1.5,1).
     */
    fun toRatioSize(width: Float, height: Float): FloatSize {
        val minLen = min(width, height)
        val widthHalf = width / 2
        val heightHalf = height / 2
        return FloatSize(widthHalf / (minLen / 2), heightHalf / (minLen / 2))
    }

    /**
     * Maps the old image rect into the new cover rect. keepRatio swaps the two axis factors for
     * their geometric mean.
     */
    fun mapImageRect(newCoverRect: RectF, oldCoverRect: RectF, oldImageRect: RectF, keepRatio: Boolean): RectF {
        val coverWidth = newCoverRect.width()
        val coverHeight = newCoverRect.height()
        var scaleX = coverWidth / oldCoverRect.width()
        // abs keeps the vertical factor positive whatever the signs of the two heights.
        var scaleY = abs(coverHeight / oldCoverRect.height())
        // The centre moves by the per-axis factors before keepRatio changes them, so only the size
        // becomes uniform.
        val newCenter = PointF(oldImageRect.centerX() * scaleX, oldImageRect.centerY() * scaleY)
        if (keepRatio) {
            val sqrtScale = sqrt(scaleX.toDouble() * scaleY).toFloat()
            scaleX = sqrtScale
            scaleY = sqrtScale
        }
        val newWidth = oldImageRect.width() * scaleX
        val newHeight = abs(oldImageRect.height() * scaleY)
        // The result is built around the origin and then shifted to the new centre.
        return RectF(-newWidth / 2, newHeight / 2, newWidth / 2, -newHeight / 2).apply { offset(newCenter.x, newCenter.y) }
    }

    /**
     * Angles within 5 degrees of a right angle snap to it, and 360 snaps to 0. For example, 357
     * gives 0, 93 gives 90 and 45 stays 45.
     */
    fun snapDegree(degree: Float): Float {
        val tolerance = 5f
        return when {
            abs(degree - 0) < tolerance -> 0f
            abs(degree - 360) < tolerance -> 0f
            abs(degree - 90) < tolerance -> 90f
            abs(degree - 180) < tolerance -> 180f
            abs(degree - 270) < tolerance -> 270f
            else -> degree
        }
    }

    /**
     * Grows the rect about its own centre by the ratio of currentPoint's distance from pivot to
     * previousPoint's. previousPoint must not equal pivot.
     */
    fun scaleRectByPinch(textureRectangle: TextureRectangle, previousPoint: PointF, currentPoint: PointF, pivot: PointF) {
        val rect = textureRectangle.rect

        val scaleRatio = hypot(currentPoint.x.toDouble() - pivot.x, currentPoint.y.toDouble() - pivot.y) / hypot(previousPoint.x.toDouble() - pivot.x, previousPoint.y.toDouble() - pivot.y)

        // Half of the growth goes to each side. For a width of 2 and a ratio of 1.5, deltaX is
        // 0.5, so the width becomes 3.
        val deltaX = ((rect.right - rect.left) * (scaleRatio - 1)).toFloat() / 2
        // top minus bottom is the positive height here.
        val deltaY = ((rect.top - rect.bottom) * (scaleRatio - 1)).toFloat() / 2

        textureRectangle.rect = RectF(rect.left - deltaX, rect.top + deltaY, rect.right + deltaX, rect.bottom - deltaY)
    }

    /**
     * Returns a factor that keeps totalScale times the factor within [min, max]. For a total of 2,
     * a new factor of 3 and a max of 4, it returns 2.
     */
    fun clampScale(totalScale: Float, newScaleFactor: Float, maxScaleFactory: Float, minScaleFactory: Float): Float =
            when {
                totalScale * newScaleFactor <= minScaleFactory -> minScaleFactory / totalScale
                totalScale * newScaleFactor >= maxScaleFactory -> maxScaleFactory / totalScale
                else -> newScaleFactor
            }
}
