/*
 * Shows a text tip once layout is done, then bounces it and hides it. show asks the Callback
 * whether to show, sets the text and keeps the view invisible until the first global layout. At
 * that point the callback hears that layout is ready, the view becomes visible, and a posted
 * TipDismissTask starts the bounce. stopAnimation ends the bounce early, and the end listener then
 * hides the view.
 */
package app.common

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import app.util.ResourceUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R

class TipController(val tipView: TextView, private val textResId: Int, val action: Callback) {
    private var translateAnimator: ObjectAnimator? = null

    interface Callback {
        fun onLayoutReady()
        fun canShow(): Boolean
        fun onTipFinished()
    }

    fun bounce() {
        tipView.translationY = 0f
        // Moves down by t7dp from 0 and back. With repeatCount 6 in REVERSE mode it runs 7 passes
        // of 500 ms after a 100 ms delay, about 3.6 s, and the end listener then sets GONE.
        translateAnimator = ObjectAnimator.ofFloat(tipView, View.TRANSLATION_Y, tipView.translationY, tipView.translationY + ResourceUtils.dimension(R.dimen.t7dp)).apply {
            repeatCount = 6
            repeatMode = ValueAnimator.REVERSE
            startDelay = 100

            addListener(object : AnimatorEventAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    tipView.visibility = View.GONE
                }
            })

            duration = 500
            start()
        }
    }

    fun show() {
        if (!action.canShow()) {
            return
        }

        tipView.setText(textResId)
        // INVISIBLE rather than GONE, so the view is still measured and laid out before it is
        // revealed.
        tipView.visibility = View.INVISIBLE

        tipView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself so the reveal and the dismiss task run only once.
                tipView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                action.onLayoutReady()
                tipView.visibility = View.VISIBLE

                // Posted so the bounce starts after this layout callback returns.
                tipView.post(TipDismissTask(this@TipController))
            }
        })
    }

    fun stopAnimation() {
        translateAnimator?.end()
        translateAnimator = null
    }
}
