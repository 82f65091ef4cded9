/*
 * A frame layout that, during its intercept pass, tells its parent whether to leave the current
 * gesture to this view's children. It claims the gesture on touch down. Once movement passes the
 * touch slop, it keeps the gesture only while horizontal travel is at least half the vertical
 * travel.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

class NestedScrollableHost @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    var startX = 0f
    var startY = 0f

    fun handleTouchEvent(ev: MotionEvent) {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            startX = ev.x
            startY = ev.y
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (ev.action == MotionEvent.ACTION_MOVE) {
            val dx = ev.x - startX
            val dy = ev.y - startY
            // Halving the vertical distance favours this view: with dx=10 and dy=18, scaledDy is
            // 9, so the parent is still kept from intercepting.
            val scaledDy = Math.abs(dy) * 0.5f
            if (Math.abs(dx) > touchSlop || scaledDy > touchSlop) {
                // Keep the gesture from the parent only while it is mainly horizontal
                parent.requestDisallowInterceptTouchEvent(Math.abs(dx) >= scaledDy)
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        handleTouchEvent(ev)
        return super.onInterceptTouchEvent(ev)
    }
}
