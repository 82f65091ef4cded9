/*
 * Receives gesture start and end, pinch scaling, screen-coordinate taps and drag offsets.
 */
package gesture

import android.view.ScaleGestureDetector

interface ScaleListener {
    fun onGestureStart()
    fun onGestureEnd()
    fun onScale(scaleGestureDetector: ScaleGestureDetector)

    fun onTap(screenX: Float, screenY: Float)

    fun onDrag(dx: Float, dy: Float)

}
