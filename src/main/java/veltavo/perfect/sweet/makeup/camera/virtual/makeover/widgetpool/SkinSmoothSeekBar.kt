/*
 * A SeekBar that can mark a reference point with a dot at a fraction of the track. It draws the
 * dot after the normal bar and then draws the thumb again, so the thumb stays on top of the dot.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

class SkinSmoothSeekBar : AppCompatSeekBar {
  var needToDrawDot = false
  var dotPosition = 0.7f
  var dotColor = Color.WHITE
  /**
   * The paint reads dotColor only at first use, so later changes to dotColor do not show.
   */
  private val dotPainter by lazy {
    Paint().also {
      it.color = dotColor
      it.isAntiAlias = true
    }
  }

  @JvmOverloads
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
  }

  fun drawThumb(canvas: Canvas) {
    if (thumb != null) {
      val count: Int = canvas.save()
      // Translate the padding. For the x, we need to allow the thumb to
      // draw in its extra space
      canvas.translate((paddingLeft - thumbOffset).toFloat(), paddingTop.toFloat())
      thumb.draw(canvas)
      canvas.restoreToCount(count)
    }
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    if (width <= 0) {
      return
    }

    val dotRadius = minimumHeight.toFloat()*2
    val thumbPadding: Int = thumb.minimumWidth / 4

    // Example: width 600, paddings 30+30, dotPosition 0.7, minimumHeight 4 and a 40 px thumb give
    // radius 8 and x = 10 - 12 + 378 = 376.
    if(needToDrawDot){
      canvas.drawCircle(
        thumbPadding - 1.5f*dotRadius + dotPosition * (width - (paddingStart+paddingEnd)),
        (height / 2f),
        dotRadius,
        dotPainter
      )
    }
    drawThumb(canvas)
  }

  companion object {
  }
}
