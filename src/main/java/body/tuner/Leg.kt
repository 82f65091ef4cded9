package body.tuner

import android.graphics.PointF

/**
 * One leg as three joints; every point defaults to the origin.
 */
data class Leg(
    val hip: PointF = PointF(),
    val knee: PointF = PointF(),
    val ankle: PointF = PointF()
)
