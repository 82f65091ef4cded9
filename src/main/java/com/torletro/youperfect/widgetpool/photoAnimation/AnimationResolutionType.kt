package com.torletro.youperfect.widgetpool.photoAnimation

/** Video export quality; shortSide is the height of a landscape frame in pixels. */
enum class AnimationResolutionType(val shortSide: Int) {
    Resolution720P(720),
    Resolution1080P(1080),
    Resolution2K(1440),
    Resolution4K(2160)
}
