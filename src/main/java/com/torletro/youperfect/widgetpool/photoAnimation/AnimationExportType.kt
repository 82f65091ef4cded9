package com.torletro.youperfect.widgetpool.photoAnimation

/** What a photo animation is exported as: a video, a GIF, or a video sized for a social app. */
enum class AnimationExportType {
    MP4, GIF, Instagram, Facebook
}
