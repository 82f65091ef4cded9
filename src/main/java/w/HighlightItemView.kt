/*
 * Dims the whole view with a translucent colour and cuts a rounded hole at a given rectangle, so
 * what lies underneath shows through only there. Nothing is drawn until setHighlight supplies a
 * rectangle.
 */
package w

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class HighlightItemView constructor(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var highlightRect: RectF? = null
    private var cornerRadius = 0f
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clearMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private var maskColor = Color.parseColor("#80000000") // Màu đen với alpha

    /**
     * Keeps the caller's RectF object itself, so later changes to it appear on the next draw.
     */
    fun setHighlight(highlightRectF: RectF, radius: Float) {
        this.highlightRect = highlightRectF
        this.cornerRadius = radius
        requestLayout()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        highlightRect?.let { rect ->
            // Vẽ lớp phủ
            maskPaint.color = maskColor
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), maskPaint)
            
            // Tạo một hình chữ nhật bo góc để khoét
            maskPaint.xfermode = clearMode
            // CLEAR erases the overlay pixels inside the rounded rect; the xfermode is reset
            // afterwards so the next frame's overlay draws normally.
            canvas.drawRoundRect(
                rect,
                cornerRadius,
                cornerRadius,
                maskPaint
            )
            maskPaint.xfermode = null
        }
    }
}
