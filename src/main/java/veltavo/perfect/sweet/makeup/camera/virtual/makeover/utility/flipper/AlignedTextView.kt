package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.flipper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view that draws its text centred on the glyphs' own bounds (not the font's line box), so
 * a digit cut in an upper and a lower half by CountdownDigit lines up at the cut.
 */
class AlignedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    private val textBounds = Rect()

    override fun onDraw(canvas: Canvas) {
        val text = text?.toString() ?: return
        paint.color = currentTextColor
        paint.getTextBounds(text, 0, text.length, textBounds)
        val x = (width - paint.measureText(text)) / 2f
        val y = (height + textBounds.height()) / 2f - textBounds.bottom
        canvas.drawText(text, x, y, paint)
    }
}
