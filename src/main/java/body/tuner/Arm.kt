package body.tuner

import android.graphics.PointF

/**
 * One arm as three joints; every point defaults to the origin.
 */
data class Arm(
    val shoulderPoint: PointF = PointF(),  // 어깨
    val elbowPoint: PointF = PointF(),     // 팔꿈치
    val wristPoint: PointF = PointF()      // 손목
)
