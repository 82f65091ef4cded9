package body.tuner

import android.graphics.PointF

/**
 * The manual slim (waist) region: an ellipse around center with the given radii (x, y) and rotation,
 * pulled toward endPoint with the given intensity (0 = off).
 */
data class ShapeParams(
    var center: PointF = PointF(0.5f, 0.5f),
    var radius: PointF = PointF(0.3f, 0.3f),
    var intensity: Float = 0f,
    var angle: Float = 0f,
    var endPoint: PointF = PointF(0.5f, 0.5f)
)
