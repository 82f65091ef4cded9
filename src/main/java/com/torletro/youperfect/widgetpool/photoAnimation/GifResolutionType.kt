package com.torletro.youperfect.widgetpool.photoAnimation

/** The quality of an exported animation GIF. */
enum class GifResolutionType {
    Resolution360P, Resolution480P, Resolution720P, Resolution1080P
}
