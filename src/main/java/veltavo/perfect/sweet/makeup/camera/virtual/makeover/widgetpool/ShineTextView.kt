/*
 * Draws text with a multicolour gradient that slides across the glyphs. On the first non-zero
 * size, it builds a gradient three view widths long, installs it as the paint's shader and sets
 * the text colour to white. Each onDraw then shifts the gradient's local matrix and schedules the
 * next frame 16 ms later. This keeps the animation running for as long as the view is drawn.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class ShineTextView : AppCompatTextView {
    private var linearGradient: LinearGradient? = null
    private var gradientMatrix: Matrix? = null
    private var viewWidth = 0
    private var viewHeight = 0
    private var translateX = 0f

    private val colorArray by lazy {
        intArrayOf(
            Color.parseColor("#ffbf75"),
            Color.parseColor("#f23b77"),
            Color.parseColor("#2622fd"),
            Color.parseColor("#f23b77"),
            Color.parseColor("#ffbf75"),
            Color.parseColor("#f23b77"),
            Color.parseColor("#2622fd"),
            Color.parseColor("#f23b77"),
            Color.parseColor("#ffbf75")
        )
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // gradientMatrix stays null until onSizeChanged has built the gradient, so no redraw loop
        // starts before the view has a size.
        gradientMatrix?.let {
            val linear:LinearGradient = linearGradient!!
            it.setTranslate(translateX, 0f)
            linear.setLocalMatrix(it)
            // The step is integer width/50, so a view under 50 px wide never moves. Example: with
            // width 500, the step is 10, and the first draw pushes the offset past 0 and resets it
            // to -750. It then climbs back over 76 frames before the next reset.
            translateX += (width / 50).toFloat()
            if(translateX > 0){
                translateX = -1.5f * viewWidth
            }
            postInvalidateDelayed(16)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient is built only once, from the first measured size, and later size changes
        // keep it.
        if (viewWidth == 0) {
            viewWidth = measuredWidth
            viewHeight = measuredHeight
            if (viewWidth > 0) {
                linearGradient = LinearGradient(
                    0F, 0F, viewWidth * 3f, viewHeight.toFloat(), colorArray, null,
                    Shader.TileMode.CLAMP
                )
                paint.shader = linearGradient
                gradientMatrix = Matrix()

                setTextColor(Color.parseColor("#ffffff"))
            }
        }
    }
}
