/*
 * Builds a clickable vertical button for the preset arc menu: a 48 dp square image centred above a
 * small white caption, both replaceable through the two setters.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.preset

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes

/** A button of the preset arc menu: a round image with a hint text under it. */
class PresetArcView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val circleImage = ImageView(context)
    private val hintText = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // Converts 48 dp to pixels; at density 2.0 the image is 96 by 96.
        val size = (48 * resources.displayMetrics.density).toInt()
        addView(circleImage, LayoutParams(size, size))
        // The hex literal is a Long, so toInt() yields the opaque-white ARGB int.
        hintText.setTextColor(0xFFFFFFFF.toInt())
        hintText.textSize = 11f
        addView(hintText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        isClickable = true
    }

    fun setCircleImageResource(@DrawableRes res: Int) {
        circleImage.setImageResource(res)
    }

    fun setHintText(text: CharSequence) {
        hintText.text = text
    }
}
