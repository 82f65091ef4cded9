/*
 * Draws a horizontal year picker: a white bubble showing the year, a connector line, a translucent
 * track with a thumb, and the minimum and maximum year labels at the track's ends. The range runs
 * from twelve years before to 44 years after the year at construction. Every draw recomputes all
 * geometry from the canvas width, so the size fields are only meaningful after onDraw.
 * startAnimation runs a CountDownTimer whose ticks call advanceYear, which sweeps the year up to
 * the maximum, down to the minimum and back to the current year, notifying the listener along the
 * way and ending through stopAnimation.
 */
package w

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import java.util.Calendar

class YearSeekBar(
    context: Context?, attrs: AttributeSet?
) : View(context, attrs) {

    /**
     * Callbacks fired from advanceYear when the year lands on an end of the range, and from the
     * timer's onFinish, including when stopAnimation invokes it directly.
     */
    interface OnYearAnimationSeekBarChangeListener {
        fun onMaxYearReached()
        fun onMinYearReached()
        fun onAnimationFinished()
    }

    private var yearListener: OnYearAnimationSeekBarChangeListener? = null
    private var animationTimer: CountDownTimer? = null

    // Sizes are scaled from a 360-unit wide layout.
    private var density = 0f
    private var trackWidth = 0f
    private var trackHeight = 0f
    private var trackLeft = 0f
    private var thumbX = 0f
    private var bubbleWidth = 0f
    private var bubbleHeight = 0f
    private var bubblePadding = 0f
    private var bubbleX = 0f
    private var lineLength = 0f
    private var lineWidth = 0f
    private var thumbSize = 0f

    // Position within the animation cycle.
    private var tickCount = 0

    /**
     * True between startAnimation and stopAnimation; it makes advanceYear move one full year per
     * tick and enables the return leg after the minimum.
     */
    private var running = false
    private val currentYear = Calendar.getInstance().get(Calendar.YEAR)
    private var year = Calendar.getInstance().get(Calendar.YEAR)

    /**
     * The range spans 56 years, so maxYear - minYear is never zero and the thumb division in
     * drawSeekBar is always defined.
     */
    private val minYear = year - 12
    private val maxYear = year + 44
    /**
     * Shared by the frame, the box and the thumb oval, so its color and alpha carry over between
     * steps; drawSeekBar sets alpha before each use.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    // Delay between animation steps, in milliseconds.
    private var stepMillis = 16

    // Cleared once the minimum year has been reached.
    private var forward = true

    /**
     * Centers the text horizontally in a box of width w starting at x, and puts the baseline at
     * the box's vertical middle, so the glyphs sit above that middle.
     */
    fun drawText(
        canvas: Canvas, x: Float, y: Float, w: Float, h: Float, text: String, size: Float,
        color: Int, typeface: Typeface
    ) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.apply {
            this.typeface = typeface
            textAlign = Paint.Align.CENTER
            this.color = color
            textSize = size
        }
        canvas.drawText(text, x + (w / 2), y + (h / 2), p)
    }

    /**
     * Draws the track across its full width at y, then the thumb circle at x from trackLeft,
     * raised 2 scaled units above the track top; the circle uses the shared paint, so its color
     * comes from the caller.
     */
    fun drawBubble(canvas: Canvas, y: Float, x: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.apply {
            color = Color.WHITE
            alpha = 68
        }

        val r = 4f * density

        val barRect = RectF()
        barRect.set(trackLeft, y, trackLeft + trackWidth, y + trackHeight)
        canvas.drawRoundRect(barRect, r, r, p)

        val fillRect = RectF()
        val fillLeft = trackLeft + x
        val fillTop = y - (2f * density)
        fillRect.set(fillLeft, fillTop, fillLeft + thumbSize, fillTop + thumbSize)

        canvas.drawOval(fillRect, paint)
    }

    fun drawSeekBar(canvas: Canvas) {
        density = canvas.width / 360f

        trackWidth = 230f * density
        trackHeight = 8 * density
        trackLeft = 65f * density
        thumbSize = 12 * density

        // Maps the year linearly onto the track minus the thumb width; for the current year that
        // is 12 * 218 / 56 ≈ 46.7 scaled units from trackLeft, and maxYear puts the thumb flush
        // with the track's right end.
        thumbX = (year - minYear) * (trackWidth - thumbSize) / (maxYear - minYear)

        bubbleWidth = 82f * density
        bubbleHeight = 37f * density
        bubblePadding = 6 * density
        // Centers the bubble over the thumb's middle, so the bubble can extend past the track at
        // either end.
        bubbleX = thumbX + trackLeft + (thumbSize / 2) - (bubbleWidth / 2)
        lineLength = 28 * density
        lineWidth = 3 * density

        val rectBorda = RectF()

        paint.color = Color.WHITE
        paint.alpha = 77

        // Translucent frame, bubblePadding wider than the opaque box on every side, starting one
        // scaled unit below the top edge.
        rectBorda.set(
            bubbleX - bubblePadding,
            density,
            bubbleX + bubbleWidth + bubblePadding,
            density + bubbleHeight + bubblePadding * 2
        )

        canvas.drawRoundRect(rectBorda, thumbSize, thumbSize, paint)

        paint.alpha = 255

        val box = RectF()
        box.set(bubbleX, density + bubblePadding, bubbleX + bubbleWidth, density + bubblePadding + bubbleHeight)
        canvas.drawRoundRect(box, thumbSize, thumbSize, paint)

        // The text box is shifted down by a quarter of the bubble height, so the baseline lands at
        // three quarters of the box height.
        drawText(
            canvas, bubbleX, density + bubblePadding + 1 * bubbleHeight / 4, bubbleWidth, bubbleHeight, year.toString(), 27 * density,
            Color.BLACK,
            Typeface.DEFAULT_BOLD
        )

        // The 2-unit gap matches the thumb's raise in drawBubble, so the thumb's top edge meets
        // the connector line's lower end.
        val barraY = bubbleHeight + density + bubblePadding + lineLength + (2 * density)

        drawBubble(canvas, barraY, thumbX)

        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.color = Color.WHITE
        p.style = Paint.Style.STROKE
        p.strokeWidth = lineWidth
        p.alpha = 255

        canvas.drawLine(
            bubbleX + (bubbleWidth / 2),
            density + bubblePadding + bubbleHeight,
            bubbleX + bubbleWidth / 2,
            density + bubblePadding + bubbleHeight + lineLength,
            p
        )

        paint.alpha = 255

        // The minimum label is centered in a box from 22 to 56 scaled units; the maximum label's
        // box starts 10 units past the track's right end.
        drawText(
            canvas, 22f * density, barraY + 4 * density, 34 * density, 8 * density, minYear.toString(), 13 * density,
            Color.WHITE,
            Typeface.DEFAULT_BOLD
        )

        drawText(
            canvas, trackLeft + trackWidth + (10 * density), barraY + (4 * density), 34 * density, 8 * density, maxYear.toString(), 13 * density,
            Color.WHITE,
            Typeface.DEFAULT_BOLD
        )
    }

    /**
     * Leaves running and forward unchanged; stopAnimation resets those.
     */
    fun resetYear() {
        animationTimer?.cancel()
        year = currentYear
        tickCount = 0
        invalidate()
    }

    fun startAnimation() {
        // Cancelling first keeps a single timer ticking when the animation is restarted mid-sweep.
        animationTimer?.cancel()
        running = true
        forward = true
        // A running sweep takes 112 ticks and normally ends through stopAnimation well before the
        // 120 s total; onFinish runs on its own only if the sweep never returns.
        animationTimer = object : CountDownTimer(120000L, stepMillis.toLong()) {
            override fun onFinish() {
                resetYear()
                yearListener?.onAnimationFinished()
            }

            override fun onTick(millisUntilFinished: Long) {
                advanceYear()
            }
        }.apply { start() }
    }

    fun stopAnimation() {
        // Calling onFinish directly resets the year and notifies onAnimationFinished, which cancel
        // alone would not do.
        animationTimer?.onFinish()
        animationTimer?.cancel()
        tickCount = 0
        running = false
        forward = true
    }

    fun advanceYear() {
        // Return leg: after the minimum is hit while running, the year steps one at a time toward
        // the current year instead of following the cycle.
        if (running && !forward) {
            if (year > currentYear) {
                year--
            } else if (year < currentYear) {
                year++
            }
        } else {
            // Running adds 2 per tick, one year per tick; otherwise each call adds 1, so two calls
            // are needed per year.
            tickCount += if (running) 2 else 1
            val step = 2
            // 44 years up, 56 down to the minimum, 12 back up to the current year
            val ciclo = 44 + 56 + 12
            // Position in the 112-year cycle; for example tickCount 90 gives 45, the first year on
            // the way down.
            val voltas = (tickCount % (ciclo * step)) / step

            year = when {
                voltas == 0 -> currentYear
                voltas <= 44 -> currentYear + voltas
                // voltas 45 yields maxYear - 1 and voltas 100 yields minYear; values 101 to 111
                // climb from minYear + 1 to currentYear - 1 before wrapping to 0.
                voltas <= (44 + 56) -> (maxYear + 44 - voltas)
                else -> minYear + (voltas - (44 + 56))
            }
        }

        invalidate()

        // Checked after invalidate; reaching minYear flips forward, and returning to currentYear
        // on the return leg ends the animation.
        if (year == maxYear) {
            yearListener?.onMaxYearReached()
        } else if (year == minYear) {
            forward = false
            yearListener?.onMinYearReached()
        } else if (year == currentYear && running && !forward) {
            stopAnimation()
        }
    }

    /**
     * Stops the ticks without resetting year, tickCount or running, unlike stopAnimation.
     */
    fun cancelTimer() {
        animationTimer?.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        drawSeekBar(canvas)
    }

    /**
     * Passing null removes the listener, and callbacks are skipped while none is set.
     */
    fun setonYearAnimationSeekBarChangeListener(listener: OnYearAnimationSeekBarChangeListener?) {
        yearListener = listener
    }

    companion object
}
