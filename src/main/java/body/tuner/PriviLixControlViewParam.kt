package body.tuner

import android.graphics.PointF

/**
 * Angle alone is val, so changing it needs copy() instead.
 */
data class PriviLixControlViewParam(
    var center: PointF = PointF(0.5f, 0.5f),  // 좌표계 중심
    var controllerRx: Float = 0.0f,           // x축 바디 튜너 강도 영향을 미치는 길이
    var controllerRy: Float = 0.0f,           // y축 바디 튜너 강도 영향을 미치는 길이
    val angle: Float = 0.0f        // 회전 각도
)
