/*
 * Turns scroll gestures on a texture rectangle into brush strokes and keeps undo and redo stacks
 * of those strokes. Each scroll maps touch points into image pixel coordinates through
 * addStrokePoint and hands them to textureRectangle for drawing. startNewStroke closes the
 * previous stroke, pushes the new one onto undoHistory and empties redoHistory. undo and redo move
 * one stroke between the two stacks and replay it through applyUndoStroke or applyRedoStroke,
 * while autoDetect adds a mode -2 stroke built from a computed person mask. Subclasses supply the
 * mask-mode test, the busy state, blurring and what happens to ready mask bitmaps.
 */
package com.torletro.youperfect.pfphotoedit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.view.MotionEvent
import androidx.fragment.app.FragmentManager
import common.BitmapDecoder
import app.common.ImageUtils2
import app.common.IntSize
import app.content.ToastUtils
import app.util.FileUtils2
import gesture.BaseGestureListener
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.ModelDownloadDialog
import com.torletro.youcammakeup.kernelctrl.ModelHelper
import com.torletro.youperfect.utility.CommonUtils
import io.reactivex.disposables.CompositeDisposable as AutoDisposable
import com.pf.common.utility.Log
import java.io.File
import java.io.FileNotFoundException
import kotlin.math.min
import schedulers.IoScheduler

abstract class BrushModeGestureListener @Throws(FileNotFoundException::class) constructor(
    val context: Context,
    val textureRectangle: TextureRectangle,
    private val viewSize: IntSize,
    strokeSize: Short,
    strokeSharpness: Float,
    val undoRedoListener: UndoRedoListener?
) : BaseGestureListener() {
    /**
     * Ratio of view pixels to image pixels, doubled; set once in init and reused by
     * updateStrokeSize.
     */
    private var scaleFactor: Float = 0.0f
    var strokeHintFilter: StrokeHintFilter? = null
    /**
     * Brush diameter in image pixels, got by dividing the view-space size by scaleFactor and
     * truncating toward zero.
     */
    var scaledStrokeSize: Short
        private set
    private val strokeSize = strokeSize
    /**
     * Maps the incoming sharpness linearly: 0 gives -2, 0.5 gives -0.6 and 1 gives 0.8.
     */
    val strokeSharpness: Float = -2f + 2.8f * strokeSharpness
    /**
     * Set by onPointerDown and cleared by onUp; while it is set, scrolls only request a render and
     * add no points.
     */
    var touchDown: Boolean = false
    /**
     * False until the first scroll of a gesture has opened a stroke, and reset by finishStroke so
     * the next gesture opens another.
     */
    var strokeStarted: Boolean = false
    var currentStroke: Stroke? = null
    var strokeMode: Int = 0

    var historyFolder: File? = null

    /**
     * Strokes that have been done
     */
    var undoHistory: StrokeHistory? = null

    /**
     * Strokes that have been undone
     */
    var redoHistory: StrokeHistory? = null

    abstract fun isBusy(): Boolean
    abstract fun isMaskMode(strokeMode: Int): Boolean
    abstract fun blurBitmap(
        bmp: Bitmap,
        size: Int
    ): Bitmap?

    init {
        // Convert the stroke size from view scale to image scale
        val imageSize = textureRectangle.imageSize
        // Example: a 1000x1000 view over a 4000x2000 image gives min(0.25, 0.5) * 2 = 0.5, so a
        // stroke size of 40 becomes 80 image pixels.
        scaleFactor = min(
            viewSize.readWidth().toFloat() / imageSize.readWidth(),
            viewSize.readHeight().toFloat() / imageSize.readHeight()
        ) *
                2
        scaledStrokeSize = (strokeSize / scaleFactor).toInt().toShort()

        // Initialize history logs
        historyFolder =
            File(CommonUtils.getCacheFolder(), "MultiLayerBrushHistoryCache")
        // Construction fails with FileNotFoundException when the folder is missing and cannot be
        // created; both stacks are built on this one folder.
        if (!historyFolder!!.exists() && !historyFolder!!.mkdirs()) {
            throw FileNotFoundException("Cannot create history cache folder: $historyFolder")
        } else {
            Log.infoWithCode(historyFolder)
        }
        undoHistory = StrokeHistory(historyFolder!!)
        redoHistory = StrokeHistory(historyFolder!!)
        redoHistory?.debugReverseOrder = true
    }

    fun updateStrokeSize(size: Short) {
        scaledStrokeSize = (size / scaleFactor).toInt().toShort()
    }

    fun reset() {
        // The listener is told that undo/redo is unavailable before the stacks are emptied.
        undoRedoListener?.onUndoRedoStatus(false, strokeHintFilter)
        undoHistory!!.clear()
        redoHistory!!.clear()
        // Delete the history folder in the background
        CommonUtils.runOn(IoScheduler.io()) {
            // Deletion runs on the IO scheduler, so it may finish after reset returns; the log
            // records whether the folder still exists afterwards.
            historyFolder?.let {
                FileUtils2.deleteFolder(it)
                Log.infoWithCode(it, if (it.exists()) "; " else "; not ", "exists")
            }
        }
    }

    override fun release() {
        super.release()
        // Unlike reset, release neither notifies the listener nor deletes the history folder.
        undoHistory!!.clear()
        redoHistory!!.clear()
    }

    /**
     * Once this fires, scrolls draw nothing until onUp clears touchDown.
     */
    override fun onPointerDown(event: MotionEvent?) {
        touchDown = true
    }

    override fun onUp(event: MotionEvent?) {
        touchDown = false
        finishStroke(event)
    }

    /** The finger is lifted: the next scroll starts a new stroke. */
    open fun finishStroke(event: MotionEvent?) {
        strokeStarted = false
    }

    /**
     * A double tap that misses the hit test switches to free mode; the event is never reported as
     * consumed.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        val touchPt = mapTouchPoint(e.x, e.y)

        // Enter free mode on double tap
        if (!hitTest(touchPt)) {
            Log.debug(TAG, "onDoubleTap to enterFreeMode")
            getModeListener()?.enterFreeMode()
        }

        return false
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent?,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        // Without both events the gesture cannot be traced, so nothing is drawn and the scroll is
        // not consumed.
        if (e1 == null || e2 == null) {
            return false
        }

        if (touchDown || isBusy()) {
            textureRectangle.requestRender()
        } else {
            // Start a new stroke if this is the first scroll event for the stroke.
            if (currentStroke == null || !strokeStarted) {
                // The first scroll of a gesture opens a stroke and records e1, the gesture's
                // starting point, before e2, so the segment from touch-down to the first scroll is
                // kept.
                startNewStroke(strokeMode)
                // Add the starting point of the gesture
                addStrokePoint(PointF(e1.x, e1.y))

                undoRedoListener?.onUndoRedoChanged()

                // Output debug logs
                logHistory()
                strokeStarted = true
            }

            // Add point to the stroke
            addStrokePoint(PointF(e2.x, e2.y))
        }
        return true
    }

    open fun startNewStroke(strokeMode: Int): Stroke? {
        // End current stroke
        currentStroke?.let {
            // When the mode category changes, the old stroke's status is saved in
            // textureRectangle; otherwise its saved data is released.
            val modeChanged = shouldSaveStrokeStatus(
                it.mode,
                strokeMode
            )
            if (modeChanged) {
                textureRectangle.saveStrokeStatus(it)
            } else {
                it.releaseSavedData()
            }
        }

        // Create new stroke
        val scaledBrushParams =
            BrushParams(
                scaledStrokeSize, strokeSharpness
            )
        currentStroke = Stroke(scaledBrushParams, strokeMode)

        // Record and clear redo stack
        undoHistory!!.add(currentStroke!!)
        // A new stroke makes the undone strokes unreachable, so redo is emptied.
        redoHistory!!.clear()

        return currentStroke
    }

    open fun onStrokeEnded() {}

    abstract fun onMaskReady(bitmap: Bitmap?)

    abstract fun onUndoMaskReady(bitmap: Bitmap?)

    abstract fun applyMaskBitmap(bitmap: Bitmap?)

    open fun loadCachedMask(
        cacheKey: String?,
        imageSize: IntSize
    ): Bitmap? {
        // On success the caller owns the returned decoded bitmap. maskBmp is recycled, and resized
        // is recycled only when decoding produced a different bitmap, which is tracked in bitmap.
        var bitmap: Bitmap? = null
        var maskBmp: Bitmap? = null
        var resized: Bitmap? = null
        var decoded: Bitmap? = null
        try {
            // Load mask.
            maskBmp = ModelHelper.loadMaskFile(
                cacheKey, null
            ) ?: return null

            // Resize if needed.
            resized = ModelHelper.centerCropBitmap(
                maskBmp, imageSize.readWidth(), imageSize.readHeight()
            )
            decoded = BitmapDecoder.decode(resized)
            if (decoded != resized) {
                // The resized bitmap should be freed if it is replaced with a new bitmap.
                bitmap = resized
            }
        } catch (ex: Throwable) {
            // Any failure, including a decode error, recycles the intermediate bitmaps and yields
            // null. Logging sits in try so the recycling still happens if logging throws.
            try {
                Log.infoWithCode(ex)
            } finally {
                ImageUtils2.recycleSafely(resized)
                ImageUtils2.recycleSafely(maskBmp)
            }
            return null
        }
        ImageUtils2.recycleSafely(bitmap)
        ImageUtils2.recycleSafely(maskBmp)
        return decoded
    }

    open fun applyUndoStroke(undoStroke: Stroke) {
        val nextRedoStroke: Stroke? = redoHistory!!.peekLast()
        // Status is restored only when the top of redo has a different mode from the stroke being
        // undone; an empty redo stack skips this step.
        if (nextRedoStroke != null && undoStroke.mode != nextRedoStroke.mode) {
            // Restore status to when the stroke was drawn
            textureRectangle.restoreStrokeStatus(
                undoStroke,
                false
            )
        }
        // A mode -2 stroke is undone by reloading the cached mask at the current image size and
        // passing it to onUndoMaskReady, which receives null when the load fails.
        if (undoStroke.isModeMinus2()) {
            // Auto detect mode
            val maskPath =
                textureRectangle.cacheKey
            val viewSize = textureRectangle.imageSize
            onUndoMaskReady(
                loadCachedMask(
                    maskPath, viewSize
                )
            )
        } else if (undoStroke.isModeMinus1()) {
            // isModeMinus1 strokes invert the stroke data, the same call that redo makes for them.
            textureRectangle.invertStrokeData()
        } else {
            // Undo passes the negation of isMaskMode as enableDraw, whereas applyRedoStroke passes
            // isMaskMode directly.
            val enableDraw: Boolean = !isMaskMode(undoStroke.mode)
            textureRectangle.applyStroke(undoStroke, enableDraw)
        }
    }

    open fun applyRedoStroke(redoStroke: Stroke) {
        if (redoStroke.isModeMinus2()) {
            // Auto detect mode
            val maskPath =
                textureRectangle.cacheKey
            val viewSize = textureRectangle.imageSize
            var maskBitmap: Bitmap? = loadCachedMask(
                maskPath, viewSize
            )
            maskBitmap?.let {
                // The blur works on a mutable copy. The loaded mask is recycled and replaced only
                // when blurBitmap returns a bitmap; otherwise the unblurred mask is applied.
                val copiedBmp = it.copy(it.config, true)
                var resized: Bitmap? =
                    blurBitmap(copiedBmp, 10)
                if (resized != null) {
                    // The source bitmap should be freed if we replace it with a new bitmap.
                    it.recycle()
                    maskBitmap = resized
                }
            }
            applyMaskBitmap(maskBitmap)
        } else if (redoStroke.isModeMinus1()) {
            textureRectangle.invertStrokeData()
        } else {
            val enableDraw: Boolean = isMaskMode(redoStroke.mode)
            textureRectangle.applyStroke(redoStroke, enableDraw)
        }
    }

    fun redo() {
        // Redo with nothing undone is a no-op, so no listener call or log is made.
        if (redoHistory!!.isEmpty()) {
            // Ignore if redoHistory is empty
            return
        }
        val stroke: Stroke = redoHistory!!.removeLast()

        // When switching the mode, we need to store the data relative to the previous mode.
        currentStroke?.let {
            // Status is saved when the stroke being redone differs in mode from the current one.
            if (stroke.mode != it.mode
            ) {
                textureRectangle.saveStrokeStatus(stroke)
            }
        }

        // Apply stroke changes and add this stroke back to undo stack
        applyRedoStroke(stroke)
        // The stroke goes back onto undo without clearing redo, so further redo steps stay
        // available.
        undoHistory!!.add(stroke)

        // Set current stroke to the next undo
        currentStroke = stroke

        // Update UI
        val enableEffectButtons: Boolean = stroke.isMode15()
        // isMode15 decides whether the listener enables the effect buttons.
        undoRedoListener?.onUndoRedoChanged(enableEffectButtons)

        // Output debug logs
        logHistory()
    }

    fun undo() {
        if (undoHistory!!.isEmpty()) {
            // Ignore if undoHistory is empty
            return
        }
        val stroke: Stroke = undoHistory!!.removeLast()
        applyUndoStroke(stroke)
        // The undone stroke becomes the top of redo, and currentStroke falls back to the new top
        // of undo.
        redoHistory!!.add(stroke)
        // Set current stroke to the last remaining undo stroke
        currentStroke = undoHistory!!.peekLast()
        undoRedoListener?.onUndoRedoChanged()

        // Output debug logs
        logHistory()
    }

    fun canRedo(): Boolean {
        return !redoHistory!!.isEmpty()
    }

    fun canUndo(): Boolean {
        return !undoHistory!!.isEmpty()
    }

    fun logHistory() {
        Log.infoWithCode(undoHistory, redoHistory)
    }

    open fun shouldSaveStrokeStatus(
        oldStrokeMode: Int,
        newStrokeMode: Int
    ): Boolean {
        // Example: if isMaskMode is false for mode 3 and true for mode 5, switching 3 to 5 gives
        // true; 3 to 3 gives true only when one side is -2, which it is not, so it gives false.
        return isMaskMode(oldStrokeMode) != isMaskMode(
            newStrokeMode
        ) || oldStrokeMode == -2 || newStrokeMode == -2
    }

    fun addStrokePoint(point: PointF?) {
        if (point == null) {
            return
        }

        val rect = textureRectangle.rect
        val imageSize = textureRectangle.imageSize
        // These scales map the rectangle's extent onto image pixels. The height is negated so that
        // the y scale comes out positive when the rectangle's top lies above its bottom in value.
        val xScale: Float = imageSize.readWidth() / rect.width()
        val yScale: Float = imageSize.readHeight() / -rect.height()

        val touchPt =
            textureRectangle.fitTouchPointWithRectangle(
                mapTouchPoint(point.x, point.y), viewMatrix, true
            )
        // Example: a rect from (-1, 1) to (1, -1) over a 2000x1000 image gives xScale 1000 and
        // yScale 500, so a point at (0, 0) lands at pixel (1000, 500).
        val x = (touchPt[0] - rect.left) * xScale
        val y = (rect.top - touchPt[1]) * yScale

        // currentStroke must already exist, and onScroll opens one first. The previous point, or
        // null for a stroke's first point, is passed with the new one; coordinates are truncated
        // to Short.
        val prevPoint =
            if (currentStroke!!.isEmpty()) null else currentStroke!!.get(currentStroke!!.size - 1) as StrokePoint
        val newPoint: StrokePoint =
            currentStroke!!.addPoint(x.toInt().toShort(), y.toInt().toShort())

        textureRectangle.addStrokePoints(
            isMaskMode(
                currentStroke!!.mode
            ), prevPoint, newPoint
        )
    }

    fun autoDetect(
        fragmentManager: FragmentManager,
        autoDisposable: AutoDisposable,
        shouldRefine: Boolean = true
    ) {
        // Running auto-detect again on an existing mode -2 stroke only ends the stroke; no new
        // mask is computed.
        if (currentStroke != null && currentStroke!!.isModeMinus2()) {
            // The current stroke is already an auto-detect stroke
            onStrokeEnded()
            return
        }

        // The image is fetched at full image size. The subscription goes into autoDisposable, so
        // disposing it drops a pending result.
        autoDisposable.add(
            textureRectangle.getImage(
                textureRectangle.imageSize.readWidth(),
                textureRectangle.imageSize.readHeight()
            ).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe { bitmap ->
                ModelHelper.downloadModelIfNotLoaded(fragmentManager, context, object : ModelDownloadDialog.ResultCallback {
                    // When the model was missing and the dialog reports a finished download,
                    // auto-detect starts over, with shouldRefine back at its default of true.
                    override fun onResult(downloaded: Boolean) {
                        if (downloaded)
                            autoDetect(fragmentManager, autoDisposable)
                    }
                }, { downloaded ->
                    if (downloaded) {
                        // computeMask fills this set with the labels it found; only the Person
                        // label decides whether the mask is used.
                        val name = HashSet<Int>()
                        val originalMaskBitmap = ModelHelper.computeMask(
                            textureRectangle.cacheKey, bitmap, false, true, name, shouldRefine
                        )

                        var displayMaskBitmap: Bitmap? = originalMaskBitmap
                        originalMaskBitmap?.let {
                            // Blurring uses a copy; the unblurred mask is recycled only once a
                            // blurred one replaces it.
                            val copiedBmp = originalMaskBitmap.copy(originalMaskBitmap.config, true)
                            blurBitmap(copiedBmp, 10)?.let { blur ->
                                // The source bitmap should be freed if we replace it with a new bitmap.
                                originalMaskBitmap.recycle()
                                displayMaskBitmap = blur
                            }
                        }
                        // If mask person exists
                        if (name.contains(ModelHelper.LabelName.Person.ordinal)) {
                            // For auto-detect, we must create a new instance of Stroke class and add
                            // it to the history.
                            startNewStroke(strokeMode = -2)
                            // startNewStroke with mode -2 pushes the stroke onto undo and clears
                            // redo before the mask is handed over.
                            onMaskReady(displayMaskBitmap)
                        } else {
                            // When no person is found, the user is told and the display mask is
                            // recycled, and the stacks stay untouched.
                            ToastUtils.showCenteredRes(R.string.add_photo_no_person_detected)
                            ImageUtils2.recycleSafely(displayMaskBitmap)
                        }
                        true
                    } else {
                        false
                    }
                }, {
                    // The final callback refreshes the undo/redo UI and logs both stacks.
                    undoRedoListener?.onUndoRedoChanged()

                    // Output debug logs
                    logHistory()
                })
            }
        )
    }

    companion object {
        private const val TAG = "BrushModeGestureListener"
    }
}
