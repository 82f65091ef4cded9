/*
 * Receives an eye shape result with a nullable holder, an error, or completion.
 */
package app.share

import app.faceshape.EyePredictHolder
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.EyeShape

interface EyeShapeListener {
    fun onComplete()
    fun onResult(holder: EyePredictHolder?, shape: EyeShape)
    fun onError(throwable: Throwable)
}
