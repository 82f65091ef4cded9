/*
 * Declares an encoder that takes timestamped bitmap frames, then finishes or cancels.
 */
package app.animation

import android.graphics.Bitmap

interface AnimationEncoder {
    fun onStart()
    fun setBusy(busy: Boolean)
    val outputPath: String
    fun finish()
    fun cancel()
    fun writeFrame(bmp: Bitmap, timeMS: Long)
}
