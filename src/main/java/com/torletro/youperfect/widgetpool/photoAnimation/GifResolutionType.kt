package com.torletro.youperfect.widgetpool.photoAnimation

/** GIF export quality; shortSide is the height of a landscape frame in pixels. */
enum class GifResolutionType(val shortSide: Int) {
    Resolution360P(360),
    Resolution480P(480),
    Resolution720P(720),
    Resolution1080P(1080)
}
