/*
 * A mutable float width and height. roundToSize and its alias toSize round each side, e.g. 2.5 to
 * 3, while truncateToSize drops the fraction.
 */
package app.common

import kotlin.math.roundToInt

data class FloatSize(var width: Float = 0f, var height: Float = 0f) {
    fun halfWidth() = width / 2

    fun centerX(): Float = width / 2
    /**
     * A zero height gives Infinity, or NaN when width is also zero; it does not throw.
     */
    fun aspectRatio(): Float = width / height
    fun roundToSize(): IntSize = IntSize(width.roundToInt(), height.roundToInt())
    fun truncateToSize(): IntSize = IntSize(width.toInt(), height.toInt())
    fun toSize(): IntSize = roundToSize()

    override fun toString(): String = "SizeF(width=$width, height=$height)"
}
