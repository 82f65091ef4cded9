package com.torletro.youperfect.widgetpool.photoAnimation

/** The quality of an exported animation video. */
enum class AnimationResolutionType {
    Resolution720P, Resolution1080P, Resolution2K, Resolution4K
}
