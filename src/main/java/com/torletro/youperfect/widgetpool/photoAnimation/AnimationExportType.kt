package com.torletro.youperfect.widgetpool.photoAnimation

/** What the animation export page writes: a video, a GIF, or a video cropped for Instagram or Facebook. */
enum class AnimationExportType {
    MP4,
    GIF,
    Instagram,
    Facebook
}
