package app.effect.slider

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

/**
 * Base slider sub-fragment to display value slider with a value description text label
 * with animation support handled by [AnimatorEventAdapter]
 */
open class ValueSliderFragment : BaseSliderFragment() {

    // view ID to cache mapping
    val cachedViews = mutableMapOf<Int, View>()

    var valueText: TextView? = null

    /**
     * Use this sub-method to ensure cache is cleared
     * override to add conditions to clear (call superclass for the default logic)
     */
    override fun clearCachedViews() = cachedViews.clear()


    /**
     * The base onDestroyView calls clearCachedViews too, and that call dispatches to this class's
     * override.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }


    /**
     * Set the text view in the center indicator
     * @param value the text content
     * @param shouldChange set to false to leave the text unchanged
     */
    fun setValueText(value: Int, shouldChange: Boolean = true) {
        // Does nothing when shouldChange is false or no text view is set.
        if (shouldChange) valueText?.text = value.toString()
    }


    /**
     * Animate seekbar to a certain progress
     * @param progress the target progress
     * @param animate whether the change is animated
     */
    fun animateProgress(progress: Int, animate: Boolean) {

        // Does nothing without a bound seekBar. Progress is always written through the animator,
        // so even with animate false the value changes on the next animation frame.
        seekBar?.run {
            ObjectAnimator
                    .ofInt(this, "progress", progress)
                    .apply {
                        // Animates over 200 ms, slowing toward the target.
                        duration = if (animate) 200 else 0
                        interpolator = DecelerateInterpolator()
                    }
                    .start()
        }
    }

    /**
     * Show the value text
     */
    fun showValueLabel() {
        valueText?.visibility = View.VISIBLE
    }


    /**
     * Hide the value text
     */
    fun hideValueLabel() {
        // GONE also frees the label's layout space, unlike INVISIBLE.
        valueText?.visibility = View.GONE
    }

}
