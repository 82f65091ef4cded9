package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.preset

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import kotlin.math.cos
import kotlin.math.sin

/**
 * Lays its children out on an arc around its centre: the first child at angleOffset, the others
 * spread over angleRange degrees, at outerRadius from the centre. Opening moves them out from the
 * centre, closing pulls them back.
 */
class PresetArcLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    /** Start angle of the arc in degrees (0 = right, 90 = down, as on screen). */
    var angleOffset: Float = 270f
        set(value) {
            field = value
            requestLayout()
        }

    /** Degrees the children spread over. */
    var angleRange: Float = 90f

    /** Distance of a child's centre from the layout's centre, in pixels. */
    var outerRadius: Float = 80f * resources.displayMetrics.density

    /** 0 = every child at the centre, 1 = every child on the arc. */
    private var expansion = 0f
    private var animator: ValueAnimator? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        var childSize = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            childSize = maxOf(childSize, child.measuredWidth, child.measuredHeight)
        }
        val size = (2 * outerRadius).toInt() + childSize
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val centerX = (r - l) / 2f
        val centerY = (b - t) / 2f
        val count = childCount
        val step = if (count > 1) angleRange / (count - 1) else 0f
        for (i in 0 until count) {
            val child = getChildAt(i)
            val angle = Math.toRadians((angleOffset + step * i).toDouble())
            val x = centerX + (outerRadius * expansion * cos(angle)).toFloat()
            val y = centerY + (outerRadius * expansion * sin(angle)).toFloat()
            val halfWidth = child.measuredWidth / 2
            val halfHeight = child.measuredHeight / 2
            child.layout(x.toInt() - halfWidth, y.toInt() - halfHeight, x.toInt() + halfWidth, y.toInt() + halfHeight)
        }
    }

    fun animateOpen(durationMillis: Long) {
        visibility = VISIBLE
        animateTo(1f, durationMillis)
    }

    fun animateClose(durationMillis: Long) {
        animateTo(0f, durationMillis)
    }

    private fun animateTo(target: Float, durationMillis: Long) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(expansion, target).setDuration(durationMillis).apply {
            addUpdateListener {
                expansion = it.animatedValue as Float
                requestLayout()
            }
            start()
        }
    }
}
