/*
 * Shows one flip-clock digit built from four stacked text views: an upper and a lower half, each
 * with a front and a back layer. `animateToNewText` writes the new text to the back upper half,
 * then folds the front upper half away over half the duration. Its end action chains
 * `startFlipAnimation`, which swings the front lower half down over the other half. That end
 * action then syncs the back lower text. `setNewText` sets all four layers at once without
 * animating.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.flipper

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import app.ids.ViewIds

class CountdownDigit : FrameLayout {
    /**
     * Caches only successful lookups; an id that is not found is searched again on each call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Total flip time in milliseconds; each of the two halves gets half of it.
     */
    private var animationDuration: Long = 600L
    fun setAnimationDuration(duration: Long) {
        this.animationDuration = duration
    }

    /**
     * Uses integer division, so 601 ms gives 300 ms per half. It is read again when the second
     * half starts, so a change made mid-flip affects that half.
     */
    private val halfOfAnimationDuration
        get() = animationDuration / 2

    /**
     * Each text view is measured right after inflation with unspecified size specs, so measured
     * sizes exist before the first layout pass.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.view_countdown_clock_digit, this)

        with(findCachedView(ViewIds.frontUpperText) as AlignedTextView) {
            measure(0, 0)
        }
        with(findCachedView(ViewIds.frontLowerText) as AlignedTextView) {
            measure(0, 0)
        }
        with(findCachedView(ViewIds.backUpperText) as AlignedTextView) {
            measure(0, 0)
        }
        with(findCachedView(ViewIds.backLowerText) as AlignedTextView) {
            measure(0, 0)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_countdown_clock_digit, this)

        with(findCachedView(ViewIds.frontUpperText) as AlignedTextView) {
            measure(0, 0)
        }
        with(findCachedView(ViewIds.frontLowerText) as AlignedTextView) {
            measure(0, 0)
        }
        with(findCachedView(ViewIds.backUpperText) as AlignedTextView) {
            measure(0, 0)
        }
        with(findCachedView(ViewIds.backLowerText) as AlignedTextView) {
            measure(0, 0)
        }
    }

    /**
     * Returns null when the id is absent, and every caller's `as` cast then throws.
     */
    fun findCachedView(id: Int): View? {
        var view = this.viewCache[id]

        if (null == view) {
            view = findViewById(id)

            if (null != view) {
                this.viewCache[id] = view
            }
        }

        return view
    }

    /**
     * Both pivots use frontUpper's bounds in the parent. pivotX is the horizontal centre (left 0,
     * right 100 → 50). The upper half hinges at its bottom (top 0, bottom 80 → 80), and the lower
     * half at frontUpper's top.
     */
    fun animateToNewText(newText: String) {
        // The back upper text holds the latest target. Repeating the same text, or calling after
        // `setNewText` with that text, returns early with no animation.
        if ((findCachedView(ViewIds.backUpperText) as AlignedTextView).text == newText) {
            return
        }

        (findCachedView(ViewIds.frontUpper) as FrameLayout).clearAnimation()
        (findCachedView(ViewIds.frontLower) as FrameLayout).clearAnimation()

        (findCachedView(ViewIds.backUpperText) as AlignedTextView).text = newText

        (findCachedView(ViewIds.frontUpper) as FrameLayout).pivotY = (findCachedView(ViewIds.frontUpper) as FrameLayout).bottom.toFloat()
        (findCachedView(ViewIds.frontLower) as FrameLayout).pivotY = (findCachedView(ViewIds.frontUpper) as FrameLayout).top.toFloat()

        (findCachedView(ViewIds.frontUpper) as FrameLayout).pivotX = (
                (findCachedView(ViewIds.frontUpper) as FrameLayout).right -
                        ((findCachedView(ViewIds.frontUpper) as FrameLayout).right - (findCachedView(ViewIds.frontUpper) as FrameLayout).left) / 2
                ).toFloat()
        (findCachedView(ViewIds.frontLower) as FrameLayout).pivotX = (
                (findCachedView(ViewIds.frontUpper) as FrameLayout).right -
                        ((findCachedView(ViewIds.frontUpper) as FrameLayout).right - (findCachedView(ViewIds.frontUpper) as FrameLayout).left) / 2
                ).toFloat()

        (findCachedView(ViewIds.frontUpper) as FrameLayout).animate().setDuration(halfOfAnimationDuration)
            .rotationX(-90f)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction {
                // The upper half is now edge-on at -90°, so swapping its text and rotation in the
                // next step is not visible.
                startFlipAnimation(this)

            }
            .start()
    }

    /**
     * Resets the upper half flat showing the new text. It then sets the lower half to 90° with the
     * new text and decelerates it back to 0°, completing the flip.
     */
    private fun startFlipAnimation(countdownDigit: CountdownDigit) {
        (countdownDigit.findCachedView(ViewIds.frontUpperText) as AlignedTextView).text = (countdownDigit.findCachedView(ViewIds.backUpperText) as AlignedTextView).text

        (countdownDigit.findCachedView(ViewIds.frontUpper) as FrameLayout).rotationX = 0f

        (countdownDigit.findCachedView(ViewIds.frontLower) as FrameLayout).rotationX = 90f

        (countdownDigit.findCachedView(ViewIds.frontLowerText) as AlignedTextView).text = (countdownDigit.findCachedView(ViewIds.backUpperText) as AlignedTextView).text

        (countdownDigit.findCachedView(ViewIds.frontLower) as FrameLayout)
            .animate()
            .setDuration(countdownDigit.halfOfAnimationDuration)
            .rotationX(0f)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction {
                // Updated only after the lower half lands, so the old lower text stays visible
                // behind it until then.
                updateBackLowerText(countdownDigit)
            }
            .start()
    }

    private fun updateBackLowerText(countdownDigit: CountdownDigit) {
        (countdownDigit.findCachedView(ViewIds.backLowerText) as AlignedTextView).text =
            (countdownDigit.findCachedView(ViewIds.frontLowerText) as AlignedTextView).text
    }

    /**
     * Cancels in-progress flips and sets every layer directly; use it for the first value or to
     * jump without animating.
     */
    fun setNewText(newText: String) {
        (findCachedView(ViewIds.frontUpper) as FrameLayout).clearAnimation()
        (findCachedView(ViewIds.frontLower) as FrameLayout).clearAnimation()

        (findCachedView(ViewIds.frontUpperText) as AlignedTextView).text = newText
        (findCachedView(ViewIds.frontLowerText) as AlignedTextView).text = newText
        (findCachedView(ViewIds.backUpperText) as AlignedTextView).text = newText
        (findCachedView(ViewIds.backLowerText) as AlignedTextView).text = newText
    }
}
