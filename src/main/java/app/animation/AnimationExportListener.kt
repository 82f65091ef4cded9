/*
 * Declares callbacks for an animation export's start, progress, completion, cancellation and error
 * code.
 */
package app.animation

import com.torletro.youperfect.widgetpool.photoAnimation.AnimationErrorCode

interface AnimationExportListener {
    fun onStart()

    fun onComplete()
    fun onCancel()

    fun onError(error: AnimationErrorCode)

    fun onProgress(progress: Float)
}
