/*
 * Holds the three joint points of one arm: shoulder, elbow and wrist.
 */
package body.tuner

import android.graphics.PointF

data class Arm(
    val shoulder: PointF = PointF(),  // 어깨
    val elbow: PointF = PointF(),     // 팔꿈치
    val wrist: PointF = PointF()      // 손목
)
