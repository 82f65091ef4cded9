/*
 * Draws an age slider whose shown value is baseYears plus a temporary dragOffset, in a gradient
 * bubble above a track that also carries a fixed marker at currentAge. onSizeChanged derives the
 * layout sizes from the view width (width/360 per unit) and builds the two end-label layouts, so
 * it must run before the first draw. onTouchEvent starts a drag only when the down point hits the
 * bubble column. handleDrag turns horizontal movement into a clamped dragOffset, and release folds
 * that offset into baseYears. The change listener hears value changes and drag start and stop, and
 * the animation listener gets the bubble bounds after every draw.
 */
package w

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.appinfo.PfCommons
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import kotlin.math.abs
import kotlin.math.roundToInt

class AgingSeekBar: View {

    companion object

    private var minAge = 14 // Minimum seekbar range.
    private var maxAge = 70 // Maximum seekbar range.
    /**
     * Set together with targetAge by setPreviewYears; currentAge places the grey marker and the
     * current label, while targetAge only replaces the bubble number when the slider is pinned at
     * an end.
     */
    private var currentAge = 26 // Current years value.
    private var targetAge = 26 // Target years value.
    /**
     * Committed value; yearsOld and drawing both read baseYears + dragOffset.
     */
    private var baseYears = 35 // Base years value, default is 35.

    private var dragging = false
    /**
     * Years moved in the current drag relative to baseYears; release commits it and resets it to
     * zero.
     */
    private var dragOffset = 0
    /**
     * Set once any drag produces a nonzero offset; nothing in this class clears it, and it is
     * passed to the animation listener on each draw.
     */
    private var hasMoved = false
    private var changeListener: OnAgingSeekBarChangeListener? = null
    private var animationListener: OnAgingSeekBarAnimationListener? = null
    private var touchDownX = 0F
    /**
     * Pixels per layout unit, width / 360, set in onSizeChanged; the size fields below are
     * multiples of it.
     */
    private var density = 0F
    private var trackWidth = 0f
    private var trackThickness = 0F
    private var seekBarLeft = 0F
    private var progressX = 0F
    private var bubbleWidth = 0F
    private var bubbleHeight = 0F
    private var bubbleMargin = 0F
    private var bubbleX = 0F
    private var tickLength = 0F
    private var iconWidth = 0F
    private var iconHeight = 0F
    private var thumbSize = 0f
    private var trackGradient: LinearGradient? = null

    private val yearsOldLabel: String = PfCommons.getAppContext().getString(R.string.aging_years_old)
    private val currentLabel: String = PfCommons.getAppContext().getString(R.string.aging_current)
    private val youngIcon = BitmapFactory.decodeResource(resources, R.drawable.ico_young)
    private val oldIcon = BitmapFactory.decodeResource(resources, R.drawable.ico_old)
    private val youngLabel: String = PfCommons.getAppContext().getString(R.string.aging_young)
    private val oldLabel: String = PfCommons.getAppContext().getString(R.string.aging_old)
    /**
     * Built in onSizeChanged and read by drawContent, so drawing before the first size change
     * would throw.
     */
    private lateinit var youngLayout: StaticLayout
    private lateinit var oldLayout: StaticLayout
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tempRect = RectF()
    private val linePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFF6262.toInt()
        style = Paint.Style.STROKE
    }
    private var gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val trackPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Bubble bounds including its margin, rounded to whole pixels; it matches the outer rounded
     * rect in drawContent except that top is 0 rather than density.
     */
    private fun getYearsOldAreaPosition(): Rect {
        val left = (bubbleX - bubbleMargin).roundToInt()
        val top = 0
        val right = (bubbleX + bubbleWidth + bubbleMargin).roundToInt()
        val bottom = (bubbleHeight + bubbleMargin * 2).roundToInt()
        return Rect(left, top, right, bottom)
    }

    /**
     * Draws everything itself without the View background pass, then reports the bubble bounds so
     * a listener can follow the bubble as it moves.
     */
    @SuppressLint("MissingSuperCall")
    override fun onDraw(canvas: Canvas) {
        drawContent(canvas)
        animationListener?.onYearsOldAreaUpdated(this, getYearsOldAreaPosition(), hasMoved)
    }

    fun drawContent(canvas: Canvas) {
        // Worked example at width 360 (density 1): the track span is 256 - 10 = 246 px over 56
        // years, so 35 years gives progressX = 21 * 246 / 56 = 92.25 and bubbleX = 51 + 92.25 + 5
        // - 28 = 120.25, centring the 56-px bubble over the thumb.
        var years = baseYears + dragOffset
        progressX = (years - minAge) * (trackWidth - thumbSize) / (maxAge - minAge)
        bubbleX = seekBarLeft + progressX + thumbSize / 2 - bubbleWidth / 2
        val bubbleCorner = density * 13
        thumbPaint.color = 0xFFFEEBF1.toInt()
        thumbPaint.alpha = scaleAlpha(255)
        // The outer pale rounded rect frames the gradient body with bubbleMargin on each side.
        tempRect.set(
            bubbleX - bubbleMargin,
            density,
            bubbleX + bubbleWidth + bubbleMargin,
            density + bubbleHeight + bubbleMargin * 2
        )
        canvas.drawRoundRect(
            tempRect,
            bubbleCorner,
            bubbleCorner,
            thumbPaint
        )
        // Recreated each frame so the gradient spans the bubble's current x range rather than the
        // track.
        trackGradient = LinearGradient(bubbleX, 0f,
            bubbleX + bubbleWidth, 0f,
            0xFFFF9178.toInt(), 0xFFF23B77.toInt(),
            Shader.TileMode.CLAMP)
        gradientPaint.shader = trackGradient
        gradientPaint.alpha = scaleAlpha(255)

        val bodyCorner = 11 * density
        tempRect.set(
            bubbleX,
            density + bubbleMargin,
            bubbleX + bubbleWidth,
            density + bubbleMargin + bubbleHeight
        )
        canvas.drawRoundRect(
            tempRect,
            bodyCorner,
            bodyCorner,
            gradientPaint
        )
        //draw years
        if (years == minAge && targetAge < minAge) {
            // When the slider is pinned at minAge but the target lies below it (or at maxAge with
            // the target above), the bubble shows the out-of-range target instead; e.g. with range
            // 14..70, target 10 and the slider at 14, it shows 10.
            years = targetAge
        } else if (years == maxAge && targetAge > maxAge) {
            years = targetAge
        }
        // The number uses the upper two-thirds of the bubble; drawText puts the baseline at the
        // box's vertical middle, not the glyph centre.
        drawText(canvas, bubbleX, density + bubbleMargin + bubbleHeight / 4, bubbleWidth, bubbleHeight * 2 / 3, years.toString(), 30 * density, Color.WHITE, 255)

        //draw years old
        val textSize = if (yearsOldLabel.length > 9) {
            // Labels longer than nine characters use 7 units instead of 10.
            7 * density
        } else {
            10 * density
        }
        // At 17/24 of the bubble height, this box sits just below the number, in the lower third.
        drawText(canvas, bubbleX, density + bubbleMargin + 17 * bubbleHeight / 24, bubbleWidth, bubbleHeight / 3, yearsOldLabel, textSize, Color.WHITE, 255)
        //draw track and thumbs
        val lineY = density + bubbleMargin + bubbleHeight + tickLength + 3 * density

        // lineY is the track top: at density 1 it is 1 + 6 + 50 + 28 + 3 = 88, below the bubble
        // and its tick.
        drawThumbs(canvas, lineY, progressX)

        //draw connect line
        linePaint.alpha = scaleAlpha(255)
        // The tick runs from the bubble's bottom centre down tickLength, linking the bubble to the
        // thumb below.
        canvas.drawLine(
            bubbleX + bubbleWidth / 2,
            density + bubbleMargin + bubbleHeight,
            bubbleX + bubbleWidth / 2,
            density + bubbleMargin + bubbleHeight + tickLength,
            linePaint)

        val textY = lineY + 20 * density

        // X offset of the current-age marker, using the same mapping as progressX.
        val currentX = (currentAge - minAge) * (trackWidth - thumbSize) / (maxAge - minAge)
        var leftTextWorkaround = seekBarLeft + currentX - 5 * density
        // Keeps the label over the track: too near the left edge it moves to 20 units in, too near
        // the right to 35 units before the end; e.g. currentAge == minAge gives 46 < 61 at density
        // 1, so x becomes 71.
        if (leftTextWorkaround < 10 * density + seekBarLeft) {
            leftTextWorkaround = seekBarLeft + 20 * density
        } else if (leftTextWorkaround + 20 * density > seekBarLeft + trackWidth) {
            leftTextWorkaround = seekBarLeft + trackWidth - 35 * density
        }
        drawText(canvas, leftTextWorkaround , textY, 20 * density, 8 * density, currentLabel, 13 * density, 0xFF333333.toInt(), scaleAlpha(255))

        thumbPaint.alpha = scaleAlpha(255)
        // The young icon sits a third of the left margin in, with its bottom 7 units below the
        // track top.
        canvas.drawBitmap(youngIcon, null, Rect(
            (seekBarLeft / 3).roundToInt(),
            (lineY + 7 * density - iconHeight).roundToInt(),
            (seekBarLeft / 3 + iconWidth).roundToInt(),
            (lineY + 7 * density).roundToInt()
        ), thumbPaint)

        // The old icon starts 13 units past the track's right end, on the same baseline as the
        // young icon.
        canvas.drawBitmap(oldIcon, null, Rect(
            (seekBarLeft + trackWidth + 13 * density).roundToInt(),
            (lineY + 7 * density - iconHeight).roundToInt(),
            (seekBarLeft + trackWidth + 13 * density + iconWidth).roundToInt(),
            (lineY + 7 * density).roundToInt()), thumbPaint)

        // Both end labels are wrapped to the seekBarLeft width; the young label starts 2 units in,
        // the old one at the track's right end.
        drawLayout(canvas, youngLayout, 0xFFFF7555.toInt(), (2 * density), lineY + 10 * density)
        drawLayout(canvas, oldLayout, 0xFFF23B77.toInt(), (seekBarLeft + trackWidth), lineY + 10 * density)
    }

    fun drawText(canvas: Canvas, textX: Float, textY: Float, txtWidth: Float, txtHeight: Float, text: String, textSize: Float, textColor: Int, alpha: Int, typeface: Typeface = Typeface.DEFAULT) {
        textPaint.typeface = typeface
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.color = textColor
        textPaint.alpha = alpha
        textPaint.textSize = textSize
        val textXCenter = textX + (txtWidth / 2)
        val textYCenter = textY + (txtHeight / 2)
        canvas.drawText(text, textXCenter, textYCenter, textPaint)
    }

    /**
     * Draws a white outline and the gradient track, the grey marker at currentAge, then the
     * draggable thumb with a white ring at progressX; starting 3 units above lineY, a 10-unit
     * thumb spans lineY - 3 to lineY + 7, centred on the 4-unit track.
     */
    fun drawThumbs(canvas: Canvas, lineY: Float, progressX: Float) {
        val minX = (currentAge - minAge) * (trackWidth - thumbSize) / (maxAge - minAge)
        trackPaint.alpha = scaleAlpha(255)
        val trackCorner = density * 2
        thumbPaint.color = Color.WHITE
        tempRect.set(
            seekBarLeft - density,
            lineY - density,
            seekBarLeft + trackWidth + density,
            lineY + trackThickness + density
        )
        canvas.drawRoundRect(
            tempRect,
            trackCorner,
            trackCorner,
            thumbPaint
        )
        tempRect.set(
            seekBarLeft,
            lineY,
            seekBarLeft + trackWidth,
            lineY + trackThickness
        )
        canvas.drawRoundRect(
            tempRect,
            trackCorner,
            trackCorner,
            trackPaint
        )
        val thumbCenterX = seekBarLeft + minX
        val thumbCenterY = lineY - density * 3
        // Dimmer colours mark the disabled state on top of scaleAlpha.
        thumbPaint.color = if (isEnabled) 0xFF424242.toInt() else 0xFFD9D9D9.toInt()
        tempRect.set(
            thumbCenterX,
            thumbCenterY,
            thumbCenterX + thumbSize,
            thumbCenterY + thumbSize
        )
        canvas.drawOval(tempRect, thumbPaint)
        val posX = seekBarLeft + progressX
        val posY = lineY - density * 3
        thumbPaint.color = Color.WHITE
        tempRect.set(
            posX - density,
            posY - density,
            posX + thumbSize + density,
            posY + thumbSize + density
        )
        canvas.drawOval(tempRect, thumbPaint)
        thumbPaint.color = if (isEnabled) 0xFFF96778.toInt() else 0xFFFFE0E0.toInt()
        tempRect.set(
            posX ,
            posY,
            posX + thumbSize ,
            posY + thumbSize
        )
        canvas.drawOval(tempRect, thumbPaint)
    }

    /**
     * StaticLayout draws at the origin, so the canvas is translated for it and restored so later
     * drawing is not shifted.
     */
    fun drawLayout(canvas: Canvas, layout: StaticLayout, textColor: Int, x: Float, y: Float) {
        layout.paint.color = textColor
        layout.paint.alpha = scaleAlpha(255)
        canvas.save()
        canvas.translate(x, y)
        layout.draw(canvas)
        canvas.restore()
    }

    /**
     * Disabled views draw at 20% opacity: 255 becomes 51.
     */
    fun scaleAlpha(alpha: Int): Int {
        return if (!isEnabled) (alpha * 0.2).roundToInt() else alpha
    }

    /**
     * All geometry is fixed units times width / 360, so the control scales with width and ignores
     * height; the track gradient spans the whole track, unlike the per-frame bubble gradient, and
     * the end labels use bold 13-unit text.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        density = w / 360f
        trackWidth = 256 * density
        trackThickness = 4 * density
        seekBarLeft = 51 * density
        thumbSize = 10 * density
        bubbleWidth = 56F * density
        bubbleHeight = 50F * density
        bubbleMargin = 6 * density
        tickLength = 28 * density
        linePaint.strokeWidth = 2 * density
        iconWidth = 25.3F * density
        iconHeight = 41.3F * density

        val gradient = LinearGradient(seekBarLeft, 0f,
            seekBarLeft + trackWidth, 0f,
            0xFFFF9178.toInt(), 0xFFF23B77.toInt(),
            Shader.TileMode.CLAMP)
        trackPaint.shader = gradient
        val textPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG)
        textPaint.typeface = Typeface.DEFAULT_BOLD
        textPaint.textSize = 13 * density
        youngLayout = StaticLayout.Builder.obtain(youngLabel, 0, youngLabel.length, textPaint, seekBarLeft.toInt())
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .build()
        oldLayout = StaticLayout.Builder.obtain(oldLabel, 0, oldLabel.length, textPaint, seekBarLeft.toInt())
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .build()
    }

    /**
     * True inside the bubble's column: horizontally the bubble plus its margin, vertically from
     * the top down through the tick to about the thumb; touches elsewhere on the track do not
     * start a drag.
     */
    fun hitTest(x: Float, y: Float): Boolean {
        return x >= bubbleX - bubbleMargin && x <= bubbleX + bubbleWidth + bubbleMargin && y >= density && y <= density + bubbleHeight + tickLength + bubbleMargin + thumbSize
    }

    /**
     * Rejects max <= min with IllegalArgumentException; it neither re-clamps baseYears nor
     * redraws, so the range is best set before assigning yearsOld.
     */
    fun setRange(newMinAge: Int, newMaxAge: Int) {
        if (newMaxAge > newMinAge) {
            minAge = newMinAge
            maxAge = newMaxAge
        } else {
            throw IllegalArgumentException("Min should not be greater than max.")
        }
    }

    fun setOnAgingSeekBarChangeListener(listener: OnAgingSeekBarChangeListener?) {
        changeListener = listener
    }

    fun setOnAgingSeekBarAnimationListener(listener: OnAgingSeekBarAnimationListener?) {
        animationListener = listener
    }

    /**
     * Only sets the flag; ACTION_MOVE then measures from touchDownX, which is 0 unless a down
     * event set it.
     */
    fun setDragging(dragging: Boolean) {
        this.dragging = dragging
    }

    /**
     * Stores both values without invalidating; they appear on the next draw.
     */
    fun setPreviewYears(currentAge: Int, targetAge: Int) {
        this.currentAge = currentAge
        this.targetAge = targetAge
    }

    /**
     * Reading gives the shown value; writing clamps to minAge..maxAge and subtracts any
     * in-progress dragOffset so that the sum equals the clamped value, e.g. 80 with range 14..70
     * and offset 5 stores baseYears 65, and the listener gets isUserChanged false.
     */
    var yearsOld: Int
        get() = baseYears + dragOffset
        set(yearsOld) {
            var years = yearsOld
            if (years > maxAge) {
                years = maxAge
            } else {
                years = years.coerceAtLeast(minAge)
            }
            // remove offset
            baseYears = years - dragOffset
            changeListener?.onYearsChanged(this, baseYears + dragOffset, false)
            invalidate()
        }

    /**
     * Disabled views consume nothing; a down inside hitTest begins a drag and stops the parent
     * from intercepting, and other unhandled actions return true.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (hitTest(event.x, event.y)) {
                    dragging = true
                    parent.requestDisallowInterceptTouchEvent(true)
                    changeListener?.onStartTracking(this)
                    touchDownX = event.x
                    return true
                }
                return false
            }

            MotionEvent.ACTION_MOVE -> {
                if (dragging) {
                    handleDrag(event)
                    return true
                }
                return false
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    // Folding the offset into baseYears after onStopTracking leaves yearsOld
                    // unchanged, because the sum stays the same.
                    changeListener?.onStopTracking(this)
                    // Commit the drag offset to baseYears.
                    baseYears += dragOffset
                    // Reset dragOffset.
                    dragOffset = 0
                    touchDownX = 0f
                    dragging = false
                    parent.requestDisallowInterceptTouchEvent(false)
                    return true
                }
                return false
            }
        }
        return true
    }

    fun handleDrag(event: MotionEvent) {
        // deltaX is measured from the down point, not the last move, so each event recomputes the
        // whole offset: at density 1, 41 px gives 41 / 246 * 56 = 9.33, rounded to 9 years.
        val deltaX = event.x - touchDownX
        var delta = ((deltaX / (trackWidth - thumbSize)) * (maxAge - minAge)).roundToInt()
        // Constraint offset range.
        delta = if (delta > maxAge - baseYears) {
            maxAge - baseYears
        } else {
            delta.coerceAtLeast(minAge - baseYears)
        }
        dragOffset = delta
        if (abs(dragOffset) > 0) {
            hasMoved = true
        }
        changeListener?.onYearsChanged(this, baseYears + dragOffset, true)
        invalidate()
    }

    // For monitoring the years change.
    interface OnAgingSeekBarChangeListener {
        /**
         * isUserChanged is true from drags and false from the yearsOld setter.
         */
        fun onYearsChanged(seekBar: AgingSeekBar, years: Int, isUserChanged: Boolean)
        fun onStartTracking(seekBar: AgingSeekBar)
        fun onStopTracking(seekBar: AgingSeekBar)
    }

    interface OnAgingSeekBarAnimationListener {
        /**
         * Called after each onDraw with the bounds from getYearsOldAreaPosition and the current
         * hasMoved flag.
         */
        fun onYearsOldAreaUpdated(seekBar: AgingSeekBar, rect: Rect, hasMoved: Boolean)
    }
}
