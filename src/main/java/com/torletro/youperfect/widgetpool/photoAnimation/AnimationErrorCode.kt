package com.torletro.youperfect.widgetpool.photoAnimation

/** Why an animation export stopped: NONE for no error, SaveError when the result can't be written. */
enum class AnimationErrorCode {
    NONE,
    SaveError
}
