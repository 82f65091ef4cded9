/*
 * Draws a tinted rectangle over an image viewer and cuts the mask bitmap's shape out of it, so
 * only the unmasked part of the rectangle stays tinted. The rectangle is placed from the viewer's
 * ImageTransform matrix and offsets, measured from the view's center. setViewerInfo and
 * setBackgroundMaskBitmap each trigger a redraw, and nothing is drawn until both are set.
 * releaseMask recycles the bitmap and clears both.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.background

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.pf.common.utility.Log
import app.threading.ThreadChecks
import image.transform.ImageTransform

class BackgroundMaskView : View {

    private val maskRect = RectF()
    private val paint = Paint()
    private val matrixValues = FloatArray(9)
    /**
     * Multiplying by black and then adding a fixed color turns every drawn pixel's RGB into that
     * color while keeping its alpha, so the rect and the bitmap get the same tint.
     */
    private val colorFilter = LightingColorFilter(Color.BLACK, Color.rgb(242, 59, 119))
    private var maskBitmap: Bitmap? = null
    private var viewerInfo: ImageTransform? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initPaint()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initPaint()
    }

    private fun initPaint() {
        paint.colorFilter = colorFilter
        paint.isFilterBitmap = true
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val viewerInfo = this.viewerInfo ?: run {
            Log.error("onDraw", "viewer info is null")
            return
        }

        val maskBitmap = this.maskBitmap ?: run {
            Log.error("onDraw", "maskBitmap is null")
            return
        }

        if (maskBitmap.isRecycled) {
            Log.error("onDraw", "maskBitmap is null")
            return
        }

        // With the origin moved to the center, the rectangle coordinates below are relative to the
        // middle of the view.
        canvas.translate(width / 2.0f, height / 2.0f)

        viewerInfo.matrix.getValues(matrixValues)

        val scale = matrixValues[Matrix.MSCALE_X]
        val offsetX = viewerInfo.offsetX * scale
        val offsetY = viewerInfo.offsetY * scale
        // Position and size are all multiplied by the X scale. For example, scale 2, MTRANS_X 10
        // and offsetX 50 give left 20 and right 120.
        val left = matrixValues[Matrix.MTRANS_X] * scale
        val top = matrixValues[Matrix.MTRANS_Y] * scale

        maskRect.left = left
        maskRect.top = top
        maskRect.right = left + offsetX
        maskRect.bottom = top + offsetY
        // the rect is filled normally; only the mask bitmap cuts it out
        paint.xfermode = null
        canvas.drawRect(maskRect, paint)

        // DST_OUT clears the filled rect wherever the bitmap, stretched to the same rect, has
        // alpha.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        canvas.drawBitmap(maskBitmap, null, maskRect, paint)
    }

    fun setBackgroundMaskBitmap(bitmap: Bitmap) {
        ThreadChecks.ensureUiThread()
        maskBitmap = bitmap
        invalidate()
    }

    /**
     * The view owns the bitmap from here on: this recycles it, so callers must not draw it again.
     */
    fun releaseMask() {
        ThreadChecks.ensureUiThread()
        maskBitmap?.apply {
            recycle()
            maskBitmap = null
        }
        viewerInfo = null
        invalidate()
    }

    fun setViewerInfo(viewerInfo: ImageTransform?) {
        ThreadChecks.ensureUiThread()
        this.viewerInfo = viewerInfo

        invalidate()
    }
}
