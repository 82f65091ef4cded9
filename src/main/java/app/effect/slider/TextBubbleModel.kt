/*
 * Holds the look of one text bubble (frame and mask bitmaps, text, fill and stroke colors with
 * alpha, typeface, mirroring) and draws it into bitmaps. applyTemplate loads a template's bitmaps,
 * text box, text matrix, alignment and size. It then fills in the typeface and colors unless the
 * user has changed them, as tracked by the override flags. renderBubbleBitmap fits the text into
 * the box with FittedText, builds the layout and mirror matrices, then draws the shadow, the frame
 * and the text. applyState and getState move the user's choices in and out through
 * TextBubbleModelInfo, and a template must be applied before rendering so the box and matrix are
 * real.
 */
package app.effect.slider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.TextUtils

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import com.torletro.youperfect.textbubble.utility.TextBubbleTemplate
import com.pf.common.utility.Log

import app.appinfo.PfCommons
import app.common.ImageUtils2
import app.common.IntSize
import app.font.FontRegistry
import app.textbubble.TextBubbleModelInfo
import app.textbubble.TextBubbleRenderer
import app.typeset.FittedText
import app.typeset.MatrixFactory
import app.typeset.TypefaceLoader

class TextBubbleModel {
    private val logTag = "TextBubbleModel"
    /**
     * Every setFillColor call sets this, including the ones in initDefaults and applyTemplate;
     * those callers clear it again, so it stays true only after a color change from outside or
     * from restored state.
     */
    var isColorOverridden = false
        private set

    var isStrokeColorOverridden = false
        private set
    /**
     * Sticky: once setText gets custom = true it stays set until a setText call with reset = true.
     */
    private var hasCustomText = false
    var isMirrored = false
        private set
    var fontName: String? = null
        private set
    var fontPath: String? = null
        private set
    var imageAlpha = 0
        private set
    private var defaultText: String? = null
    var usesTemplateText = false
        private set
    var template: TextBubbleTemplate? = null
        private set
    var text: String? = null
        private set
    private var sourceText: String? = null
    var width = 0
        private set
    var height = 0
        private set
    /**
     * Built by createTextLayout; updateLayoutMatrix dereferences it with !!, so a layout must
     * exist before the matrix is built.
     */
    private var textLayout: FittedText? = null
    /**
     * Widens the layout width in createTextLayout and, through scaleMatrix, the text bounds of
     * templates whose ratio is not 1.0.
     */
    private var horizontalScale = 1f
    var fillColor = 0
        private set
    var strokeColor = 0
        private set
    private var strokeWidth = 0f
    var fillAlpha = 0
        private set
    var strokeAlpha = 0
        private set
    private var shadowEnabled = false
    var isTypefaceOverridden = false
        private set
    var frameBitmap: Bitmap? = null
        private set
    private var maskBitmap: Bitmap? = null
    private var shadowBitmap: Bitmap? = null
    private var fillPaint: Paint? = null
    private var strokePaint: Paint? = null
    private var clearPaint: Paint? = null
    private var imagePaint: Paint? = null
    private var shadowPaint: Paint? = null
    private var typeface = Typeface.DEFAULT
    private var textTransform = Matrix()
    /**
     * Used instead of textTransform when mirrored; updateTransforms falls back to a copy of
     * textTransform if no inverse exists.
     */
    private var inverseTextTransform = Matrix()
    private var layoutMatrix = Matrix()
    private var mirrorMatrix = Matrix()
    /**
     * The defaults match DEFAULT_SIZE, 500 by 265, and the boxes below keep a 10 pixel inset: 10
     * to 490 across, 10 to 255 down.
     */
    private var templateWidth = 500
    private var templateHeight = 265
    private var textBox = RectF(10f, 10f, 490f, 255f)
    private var layoutBox = RectF(10f, 10f, 490f, 255f)
    private var mirroredBox = RectF(10f, 10f, 490f, 255f)
    private val shadowColor = 0xBE000000.toInt()
    private var alignment: Layout.Alignment = Layout.Alignment.ALIGN_CENTER
    private val scaleMatrix = Matrix()

    init {
        initDefaults()
    }

    /**
     * Each setter here raises its override flag, so the flags are copied from info last to
     * overwrite them. When inputString is empty, sourceText keeps its old value and hasCustomText
     * is left unchanged.
     */
    fun applyState(info: TextBubbleModelInfo) {
        setImageAlpha(info.backgroundAlpha)
        setFillColor(info.fillColor)
        setFillAlpha(info.textFillAlpha)
        setStrokeColor(info.strokeColor)
        setStrokeAlpha(info.textStrokeAlpha)
        setFont(info.fontFolder, info.fontName)
        if (TextUtils.isEmpty(info.inputString)) {
            setText(
                if (usesTemplateText) defaultText else PfCommons.getAppContext().getString(R.string.scene_template_default_string),
                false,
                false
            )
        } else {
            setSourceText(info.inputString)
        }
        shadowEnabled = info.enableShadow
        isTypefaceOverridden = info.isTextTypefaceChanged
        isColorOverridden = info.isTextFillColorChanged
        isStrokeColorOverridden = info.isTextStrokeColorChanged
    }

    /**
     * Rebuilds scaleMatrix from identity, so repeated calls do not compound; with 1.2, x = 100
     * maps to 120 and y is unchanged.
     */
    fun setHorizontalScale(scale: Float) {
        horizontalScale = scale
        scaleMatrix.reset()
        scaleMatrix.preScale(horizontalScale, 1.0f)
    }

    /**
     * The value is clamped (300 becomes 255) and stored even when fillColor is 0. In that case the
     * paint's alpha is not touched.
     */
    fun setFillAlpha(alpha: Int) {
        fillAlpha = clampAlpha(alpha)
        if (fillColor == 0) return
        fillPaint?.alpha = fillAlpha
    }

    /**
     * Setting a color on a Paint also replaces its alpha with the color's own alpha. The stored
     * fillAlpha is therefore applied again right after.
     */
    fun setFillColor(color: Int) {
        fillColor = color
        fillPaint?.color = fillColor
        setFillAlpha(fillAlpha)
        isColorOverridden = true
    }

    /**
     * Null content becomes an empty string. reset clears the custom flag; otherwise custom can
     * only turn it on, never off.
     */
    fun setText(content: String?, custom: Boolean, reset: Boolean) {
        text = content ?: ""
        if (reset) {
            hasCustomText = false
        } else {
            hasCustomText = hasCustomText || custom
        }
    }

    fun setStrokeAlpha(alpha: Int) {
        strokeAlpha = clampAlpha(alpha)
        if (strokeColor == 0) return
        strokePaint?.alpha = strokeAlpha
    }

    /**
     * Same pattern as setFillColor. A stroke color of 0 means no stroke is drawn in drawBubble.
     */
    fun setStrokeColor(color: Int) {
        strokeColor = color
        strokePaint?.color = strokeColor
        setStrokeAlpha(strokeAlpha)
        isStrokeColorOverridden = true
    }

    fun setStrokeWidth(width: Float) {
        strokeWidth = width
        strokePaint?.strokeWidth = width
    }

    /**
     * Builds a typeface from tf with tf's own style and sets it on both text paints. It raises the
     * override flag, which applyTemplate clears again after its own call.
     */
    fun applyTypeface(tf: Typeface) {
        typeface = Typeface.create(tf, tf.style)
        strokePaint?.typeface = typeface
        fillPaint?.typeface = typeface
        isTypefaceOverridden = true
    }

    /**
     * Reflects textBox across the template's vertical center line. With templateWidth 500, a box
     * spanning 20 to 200 becomes 300 to 480.
     */
    fun updateTransforms() {
        mirroredBox.set(
            templateWidth - textBox.right,
            textBox.top,
            templateWidth - textBox.left,
            textBox.bottom
        )
        if (!textTransform.invert(inverseTextTransform)) {
            inverseTextTransform.set(textTransform)
        }
    }

    /**
     * Draws the frame shrunk to 90% and centered on a bitmap of the same size. For 500 by 265 that
     * is 450 by 239 at offset (25, 13). The source bitmap is recycled only on success; if an
     * exception occurs, frameBitmap and the source stay as they were.
     */
    fun scaleFrameBitmap(bitmap: Bitmap?) {
        if (bitmap == null) return
        val w = bitmap.width
        val h = bitmap.height
        val sw = Math.round(w * DEFAULT_FRAME_SCALE)
        val sh = Math.round(h * DEFAULT_FRAME_SCALE)
        val l = (w - sw) / 2f
        val t = (h - sh) / 2f
        val dst = RectF(l, t, l + sw, t + sh)
        try {
            val out = ImageUtils2.createBitmapSafe(w, h, Bitmap.Config.ARGB_8888)
            Canvas(out).drawBitmap(bitmap, null, dst, ImageUtils2.createPaint())
            frameBitmap = out
            ImageUtils2.recycleSafely(bitmap)
        } catch (ex: Exception) {
            // On failure the frame is left unscaled.
        }
    }

    /**
     * Scales the rect in place by 0.9 about the template center, matching the frame shrink; with
     * width 500, left = 10 becomes (10 - 250) * 0.9 + 250 = 34.
     */
    fun scaleRectAboutCenter(rect: RectF) {
        val matrix = Matrix()
        matrix.postTranslate(-templateWidth / 2f, -templateHeight / 2f)
        matrix.postScale(DEFAULT_FRAME_SCALE, DEFAULT_FRAME_SCALE)
        matrix.postTranslate(templateWidth / 2f, templateHeight / 2f)
        val points = floatArrayOf(rect.left, rect.top, rect.right, rect.bottom)
        matrix.mapPoints(points)
        rect.set(points[0], points[1], points[2], points[3])
    }

    /**
     * The order is required: createTextLayout sets textLayout and layoutBox, which
     * updateLayoutMatrix reads, and the mirror matrix must match the current width and height
     * before drawing.
     */
    fun renderBubbleBitmap(): Bitmap {
        createTextLayout()
        val result = ImageUtils2.createBitmapSafe(width, height, Bitmap.Config.ARGB_8888)
        updateLayoutMatrix()
        updateMirrorMatrix()
        drawContent(Canvas(result!!), layoutMatrix)
        return result
    }

    /**
     * Returns null when there is no usable mask. Otherwise it stretches the mask to the output
     * size, flipped when mirrored.
     */
    fun renderTextBitmap(): Bitmap? {
        if (!ImageUtils2.isUsable(maskBitmap)) return null
        val bitmap = ImageUtils2.createBitmapSafe(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        if (isMirrored) {
            canvas.save()
            canvas.concat(mirrorMatrix)
        }
        drawBitmapAt(canvas, maskBitmap!!, imagePaint!!, width.toFloat(), height.toFloat())
        return bitmap
    }

    /**
     * Takes the template's font name only if the user has not picked a typeface. The current
     * sourceText is passed on so the user's text survives a template change.
     */
    fun setTemplate(tpl: TextBubbleTemplate?) {
        template = tpl
        if (!isTypefaceOverridden) {
            fontName = tpl?.fontName
        }
        applyTemplate(tpl, sourceText)
    }

    /**
     * When the loader returns null, nothing changes, including the name, the path and the override
     * flag.
     */
    fun setFont(fontFolder: String?, fontName: String?) {
        val font = TypefaceLoader.getFont(fontFolder, fontName)
        if (font != null) {
            this.fontName = fontName
            fontPath = fontFolder
            applyTypeface(font)
        }
    }

    /**
     * Non-null text counts as custom text. Null clears the custom flag and shows defaultText,
     * which applyTemplate sets before it calls this.
     */
    fun setSourceText(sourceText: String?) {
        if (sourceText != null) {
            this.sourceText = sourceText
            setText(sourceText, true, false)
        } else {
            this.sourceText = null
            setText(defaultText, false, true)
        }
    }

    /**
     * Does nothing when text is null. The bounds are copied, so scaling below never alters textBox
     * or mirroredBox.
     */
    fun createTextLayout() {
        if (text == null) return
        val textBounds = RectF(if (isMirrored) mirroredBox else textBox)
        // Minimum size is capped, maximum size has a floor; both follow the box height.
        val minSize = Math.min(DEFAULT_MIN_TEXT_SIZE, textBounds.height() * MIN_TEXT_RATIO)
        val maxSize = Math.max(DEFAULT_MAX_TEXT_SIZE, textBounds.height() * MAX_TEXT_RATIO)
        Log.debug(logTag, "createTextLayoutStatic, minSize ($minSize) textMirrorBox(${textBounds.height()})")
        // The test is also true when there is no template, since null != 1.0.
        if (template?.ratio != 1.0) {
            scaleMatrix.mapRect(textBounds)
        }
        layoutBox = textBounds
        textLayout = FittedText.create(
            (templateWidth * horizontalScale).toInt(), templateHeight, textBounds, text!!, typeface, maxSize, minSize, alignment
        )
    }

    /**
     * Flips about the output's vertical center: x maps to width - x, so with width 500, x = 100
     * goes to 400.
     */
    fun updateMirrorMatrix() {
        mirrorMatrix.reset()
        val cx = width / 2f
        val cy = height / 2f
        mirrorMatrix.reset()
        mirrorMatrix.postTranslate(-cx, -cy)
        mirrorMatrix.postScale(-1f, 1f)
        mirrorMatrix.postTranslate(cx, cy)
    }

    /**
     * Points pass through this chain in order. First comes the centerRectMatrix from the layout's
     * max size to the scaled template size. Then a shift that puts the box center at the origin,
     * then the text matrix (or its inverse when mirrored). Last, a shift back and the
     * centerRectMatrix from the template size to the output size.
     */
    fun updateLayoutMatrix() {
        layoutMatrix.reset()
        if (isMirrored) {
            layoutMatrix.postConcat(inverseTextTransform)
        } else {
            layoutMatrix.postConcat(textTransform)
        }
        val cx = layoutBox.left + layoutBox.width() / 2f
        val cy = layoutBox.top + layoutBox.height() / 2f
        var temp: Matrix
        temp = MatrixFactory.centerRectMatrix(
            textLayout!!.maxWidth.toFloat(), textLayout!!.maxHeight.toFloat(),
            (templateWidth * horizontalScale).toInt().toFloat(), templateHeight.toFloat()
        )
        temp.postTranslate(-cx, -cy)
        layoutMatrix.preConcat(temp)
        temp = MatrixFactory.centerRectMatrix((templateWidth * horizontalScale).toInt().toFloat(), templateHeight.toFloat(),
            width.toFloat() ,height.toFloat())
        temp.preTranslate(cx, cy)
        layoutMatrix.postConcat(temp)
    }

    /**
     * A null template changes nothing. The model keeps the template's frame and mask bitmaps by
     * reference, so later recycling here acts on those same objects.
     */
    fun applyTemplate(tpl: TextBubbleTemplate?, sourceText: String?) {
        tpl ?: return
        ImageUtils2.recycleSafely(frameBitmap)
        frameBitmap = null
        ImageUtils2.recycleSafely(shadowBitmap)
        shadowBitmap = null
        ImageUtils2.recycleSafely(maskBitmap)
        maskBitmap = null
        frameBitmap = tpl.frameBitmap
        maskBitmap = tpl.maskBitmap
        textBox = tpl.getTextRect()
        textTransform = tpl.getTextMatrix()
        shadowEnabled = tpl.hasShadow
        // textAlignment is used as an index into Layout.Alignment.values(); an out-of-range value
        // throws.
        alignment = Layout.Alignment.values()[tpl.textAlignment]
        // A ratio of 1.0 forces a 320 square and a scale of 1. Otherwise the size comes from the
        // frame bitmap, then the template's size, then 500 by 265, and horizontalScale is kept.
        when (tpl.ratio) {
            1.0 -> {
                templateWidth = 320
                templateHeight = 320
                width = 320
                height = 320
                setHorizontalScale(1.0f)
            }
            else -> run {
                var dimen = if (frameBitmap != null) {
                    IntSize(frameBitmap!!.width, frameBitmap!!.height)
                } else {
                    val s = tpl.size
                    s?.roundToSize() ?: DEFAULT_SIZE
                }
                templateWidth = dimen.readWidth()
                templateHeight = dimen.readHeight()
                width = dimen.readWidth()
                height = dimen.readHeight()
            }
        }
        // For non-square templates with a registry entry, the downloaded font is loaded; otherwise
        // the template's own typeface is used. The flag is cleared because applyTypeface set it.
        if (!isTypefaceOverridden) {
            val font = FontRegistry.getInstance().findEntry(tpl.fontName)
            val newFont = if (tpl.ratio != 1.0 && font != null)
                TypefaceLoader.getFont(font.downloadFolder, font.downloadFont)
            else
                tpl.typeface
            applyTypeface(newFont)
            isTypefaceOverridden = false
        }
        if (!isColorOverridden) {
            // Alpha goes first because setFillColor reapplies the stored alpha after the color has
            // overwritten it.
            setFillAlpha(tpl.fillAlpha)
            setFillColor(tpl.fillColor)
            isColorOverridden = false
        }
        if (!isStrokeColorOverridden) {
            setStrokeAlpha(tpl.strokeAlpha)
            setStrokeColor(tpl.strokeColor)
            isStrokeColorOverridden = false
        }
        // With no template text, the resource string is shown and usesTemplateText records that
        // the template supplied none.
        defaultText = tpl.text
        if (defaultText == null) {
            defaultText = PfCommons.getAppContext().getString(R.string.scene_template_default_string)
            usesTemplateText = false
        } else {
            usesTemplateText = true
        }
        // Must follow the defaultText assignment, since a null sourceText falls back to it.
        this.setSourceText(sourceText)
        // Runs after textBox and textTransform are loaded, since it derives mirroredBox and the
        // inverse from them.
        updateTransforms()
        // Square templates always shrink both boxes by 90% and build the shadow, which also
        // shrinks the frame, so text and frame stay aligned. Other templates build a shadow only
        // when it is enabled.
        if (tpl.ratio == 1.0) {
            scaleRectAboutCenter(textBox)
            scaleRectAboutCenter(mirroredBox)
            createShadowBitmap()
        } else if (shadowEnabled) {
            createShadowBitmap()
        }
    }

    /**
     * Replaces frameBitmap with its 90% copy, recycling the old one, then blurs that copy into the
     * shadow bitmap.
     */
    fun createShadowBitmap() {
        if (ImageUtils2.isUsable(frameBitmap)) {
            scaleFrameBitmap(frameBitmap)
            if (ImageUtils2.isUsable(frameBitmap)) {
                shadowBitmap = ImageUtils2.createBlurMask(
                    frameBitmap!!, frameBitmap!!.width, frameBitmap!!.height, 16f, 16f, 16f, shadowColor
                )
            }
        }
    }

    /**
     * Skips drawing when there is no canvas or the bitmap is unusable; fillRectMatrix maps the
     * bitmap's size onto the target size.
     */
    fun drawBitmapAt(canvas: Canvas?, bitmap: Bitmap?, paint: Paint?, width: Float, height: Float) {
        if (canvas == null || ImageUtils2.isUsable(bitmap) == false) return
        val matrix = MatrixFactory.fillRectMatrix(bitmap!!.width.toFloat(), bitmap.height.toFloat(), width, height)
        canvas.drawBitmap(bitmap, matrix, paint)
    }

    fun drawBubble(canvas: Canvas, matrix: Matrix?) {
        // A paint shadow is used only when no shadow or frame bitmap exists. It goes on the fill
        // when there is no stroke color and on the stroke otherwise.
        if (usesPaintShadow()) {
            if (strokeColor == 0) {
                fillPaint?.setShadowLayer(SHADOW_RADIUS, SHADOW_DX, SHADOW_DY, shadowColor)
                strokePaint?.clearShadowLayer()
            } else {
                fillPaint?.clearShadowLayer()
                strokePaint?.setShadowLayer(SHADOW_RADIUS, SHADOW_DX, SHADOW_DY, shadowColor)
            }
        } else {
            fillPaint?.clearShadowLayer()
            strokePaint?.clearShadowLayer()
        }
        canvas.save()
        canvas.concat(matrix)
        textLayout?.let {
            // clearPaint uses PorterDuff CLEAR, so drawing the glyphs with it erases everything
            // under their shape. With no fill this leaves hollow outlines; with both colors the
            // fill is then laid over the cleared area instead of over the frame.
            if (fillColor == 0) {
                it.draw(canvas, strokePaint)
                it.draw(canvas, clearPaint)
            } else if (strokeColor == 0) {
                it.draw(canvas, fillPaint)
            } else {
                it.draw(canvas, strokePaint)
                it.draw(canvas, clearPaint)
                it.draw(canvas, fillPaint)
            }
        }
        canvas.restore()
    }

    fun getAspectRatio(): Float {
        // Returns 1 when there is no frame.
        return frameBitmap?.run { width.toFloat() / height } ?: 1f
    }

    /**
     * Stores sourceText, not text, so default or template text is not saved as user input.
     */
    fun getState(): TextBubbleModelInfo {
        return TextBubbleModelInfo(
            imageAlpha, fontName, fontPath, fillColor, fillAlpha, strokeColor, strokeAlpha, sourceText, shadowEnabled, isTypefaceOverridden, isColorOverridden, isStrokeColorOverridden
        )
    }

    /**
     * Paints are created before the setters that touch them, and resetFlags runs last because
     * setFillColor, setStrokeColor and applyTypeface each raise a flag.
     */
    fun initDefaults() {
        fillPaint = TextBubbleRenderer.createTextPaint(Paint.Style.FILL)
        setFillColor(Color.WHITE)
        strokePaint = TextBubbleRenderer.createTextPaint(Paint.Style.STROKE)
        setStrokeColor(0)
        setStrokeWidth(2.5f)
        clearPaint = ImageUtils2.createPaint()
        clearPaint!!.color = 0
        clearPaint!!.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        width = templateWidth
        height = templateHeight
        imagePaint = ImageUtils2.createPaint()
        shadowPaint = ImageUtils2.createPaint()
        shadowPaint?.color = shadowColor
        setText(PfCommons.getAppContext().getString(R.string.scene_template_default_string), false, false)
        applyTypeface(Typeface.DEFAULT)
        setFillAlpha(255)
        setStrokeAlpha(255)
        setImageAlpha(255)
        resetFlags()
    }

    /**
     * Fields keep their references after recycling. isUsable checks elsewhere guard later use.
     */
    fun recycleBitmaps() {
        if (ImageUtils2.isUsable(frameBitmap)) frameBitmap!!.recycle()
        if (ImageUtils2.isUsable(shadowBitmap)) shadowBitmap!!.recycle()
        if (ImageUtils2.isUsable(maskBitmap)) maskBitmap!!.recycle()
    }

    /**
     * The mirror matrix covers only the shadow and frame. The text handles mirroring through
     * mirroredBox and the inverse text matrix in the layout matrix.
     */
    fun drawContent(canvas: Canvas, matrix: Matrix) {
        if (isMirrored) {
            canvas.save()
            canvas.concat(mirrorMatrix)
        }
        if (hasShadowBitmap()) {
            drawBitmapAt(canvas, shadowBitmap, shadowPaint, width.toFloat(), height.toFloat())
        }
        if (ImageUtils2.isUsable(frameBitmap)) {
            drawBitmapAt(canvas, frameBitmap, imagePaint, width.toFloat(), height.toFloat())
        }
        if (isMirrored) {
            canvas.restore()
        }
        drawBubble(canvas, matrix)
    }

    /** Drops the user's text and style changes: the defaults, then the template's own again. */
    fun reset() {
        initDefaults()
        applyTemplate(template, null)
    }

    fun resetFlags() {
        isTypefaceOverridden = false
        isColorOverridden = false
        isStrokeColorOverridden = false
    }

    fun setImageAlpha(alpha: Int) {
        imageAlpha = clampAlpha(alpha)
        imagePaint?.alpha = imageAlpha
        shadowPaint?.alpha = imageAlpha
    }

    fun setSize(newWidth: Int, newHeight: Int) {
        width = newWidth
        height = newHeight
    }

    fun setMirrored(enabled: Boolean) {
        isMirrored = enabled
    }

    fun hasShadowBitmap(): Boolean {
        return shadowEnabled && ImageUtils2.isUsable(shadowBitmap)
    }

    fun usesPaintShadow(): Boolean {
        // True only when the shadow is on and there is neither a shadow bitmap nor a frame to draw
        // one from.
        return shadowEnabled && !ImageUtils2.isUsable(shadowBitmap) && !ImageUtils2.isUsable(frameBitmap)
    }

    fun toggleMirrored() {
        isMirrored = !isMirrored
    }

    fun getBubbleBitmap(): Bitmap? {
        return renderBubbleBitmap()
    }

    fun getTextBitmap(): Bitmap? {
        return renderTextBitmap()
    }

    fun getDisplayText(): String {
        return text ?: ""
    }

    fun clampAlpha(alpha: Int): Int {
        return alpha.coerceIn(0, 255)
    }

    fun hasBubbleBitmap(): Boolean {
        return ImageUtils2.isUsable(frameBitmap)
    }

    fun hasText(): Boolean {
        // True once the user has entered text or when the template supplies its own text.
        return hasCustomText || usesTemplateText
    }

    fun hasNoFrame(): Boolean {
        return frameBitmap == null
    }

    fun getSizeRatio(): Float {
        // A height of 0 gives an infinite or NaN float, since this is float division.
        return width.toFloat() / height
    }

    val size: IntSize
        get() = IntSize(width, height)

    companion object {
        private val DEFAULT_SIZE = IntSize(500, 265)
        private val DEFAULT_FRAME_SCALE = 0.9f
        private val DEFAULT_MIN_TEXT_SIZE = 12f
        private val DEFAULT_MAX_TEXT_SIZE = 195f
        private val MIN_TEXT_RATIO = 0.15f
        private val MAX_TEXT_RATIO = 0.95f
        // These are mutable and shared by every instance, so changing one affects all bubbles
        // drawn afterwards.
        var SHADOW_RADIUS = 4f
        var SHADOW_DX = 2f
        var SHADOW_DY = 2f
    }
}
