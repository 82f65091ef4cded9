package gesture

import android.graphics.PointF
import android.view.MotionEvent

/**
 * Base of the tool gestures (brush modes) the photo edit view can switch to instead of its basic
 * zoom/pan gesture: reports a second finger going down and the gesture's end, and maps view points
 * onto the rectangles.
 */
abstract class BaseGestureListener : GestureListener() {

    fun interface ModeListener {
        fun enterFreeMode()
    }

    /** The current translation, the offset fitTouchPointWithRectangle takes off a mapped point. */
    val viewMatrix: PointF
        get() = translate

    open fun onPointerDown(event: MotionEvent?) {}

    open fun onUp(event: MotionEvent?) {}

    override fun onMultiTouch(event: MotionEvent) {
        super.onMultiTouch(event)
        if (event.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            onPointerDown(event)
        }
    }

    override fun onTouchEnd(event: MotionEvent) {
        super.onTouchEnd(event)
        onUp(event)
    }

    fun mapTouchPoint(x: Float, y: Float): PointF = toGlPoint(x, y)

    /** True when the mapped point lies on one of the view's rectangles (cover included). */
    fun hitTest(point: PointF): Boolean = rectangles.any { rectangle ->
        val p = rectangle.fitTouchPointWithRectangle(point, translate, false)
        val r = rectangle.rect
        p[0] >= minOf(r.left, r.right) && p[0] <= maxOf(r.left, r.right) &&
            p[1] >= minOf(r.top, r.bottom) && p[1] <= maxOf(r.top, r.bottom)
    }

    /** Back to the view's free mode, through the view's gesture callback. */
    fun getModeListener(): ModeListener? = gestureCallback?.let { callback -> ModeListener { callback.onReset() } }

    open fun release() {
        gestureCallback = null
        rectangles = emptyList()
    }
}
