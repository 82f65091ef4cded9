package body.tuner

import android.graphics.PointF

/**
 * Defaults give a circle of radius 0.3 at (0.5, 0.5), intensity zero.
 */
data class PriviLixEnhanceParam(
    var center: PointF = PointF(0.5f, 0.5f),  // 좌표계 중심
    var radius: Float = 0.3f,       // 강조 변환 크기 결정
    var intensity: Float = 0f,      // 강도
    var angle: Float = 0f,          // 강조 변환 회전 각도
    var axisRatio: Float = 1f,      // 타원 비율
)
