/*
 * ViewPager that first hands each touch event to an optional delegate view and then handles the
 * same event itself. Both the delegate and the pager can therefore react to one gesture.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.pf.common.utility.Log

class LiveViewPager : ViewPager {
    var delegateView: View? = null

    /**
     * The !! throws if the inflater passes a null context.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        var handled = false
        val view = delegateView

        // An exception from either dispatch is logged and counted as not handled, so a failure in
        // one receiver does not stop the other.
        if (null != view) {
            try {
                handled = view.dispatchTouchEvent(ev)
            } catch (e: Throwable) {
                Log.errorThrowable(
                    LiveViewPager::class.java.simpleName,
                    "dispatchTouchEvent",
                    e
                )
            }
        }

        var pagerHandled = false
        try {
            pagerHandled = super.dispatchTouchEvent(ev)
        } catch (e: Throwable) {
            Log.errorThrowable(
                LiveViewPager::class.java.simpleName,
                "super.dispatchTouchEvent",
                e
            )
        }
        // The event counts as consumed if either receiver accepted it; for example, a delegate
        // that returns true with a pager that returns false gives true.
        return pagerHandled || handled
    }

    companion object

}
