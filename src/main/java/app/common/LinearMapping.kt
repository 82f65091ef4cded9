/*
 * Maps values in both directions along the straight line through two points.
 */
package app.common

import android.graphics.PointF
import kotlin.math.roundToInt

/**
 * f(x) = slope * x + intercept
 * x = (y - intercept) / slope
 */
class LinearMapping(start: PointF, end: PointF) {
    private val slope: Float
    // intercept = y - slope * x
    private val intercept: Float

    init {
        // Equal x values give slope 0, a flat line at start.y, so xAt then returns Infinity or
        // NaN. For example, (0,10) to (10,30) gives slope 2 and intercept 10, so yAt(5) is 20.
        slope = if (end.x == start.x) 0f else (end.y - start.y) / (end.x - start.x)
        intercept = start.y - slope * start.x
    }

    fun xAt(y: Float): Float = (y - intercept) / slope
    fun yAt(x: Float): Float = slope * x + intercept
    fun yAt(x: Int): Float = yAt(x.toFloat())
    fun roundedYAt(x: Int): Int = (slope * x + intercept).roundToInt()
}
