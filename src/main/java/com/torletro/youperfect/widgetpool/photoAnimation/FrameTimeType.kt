package com.torletro.youperfect.widgetpool.photoAnimation

/** Delay between GIF frames offered by the export page. */
enum class FrameTimeType {
    FrameTime50ms,
    FrameTime100ms,
    FrameTime200ms,
    FrameTime400ms
}
