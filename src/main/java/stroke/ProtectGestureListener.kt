/*
 * Brush gesture listener that builds an alpha mask from strokes on top of the base brush behaviour
 * and keeps undo and redo in step with it. After initMaskBuffer sets up the shared stroke engine,
 * each new stroke that passes isMode3Or12 forwards its added points to the engine, normalized by
 * image size. finishStroke then runs refineMask on a new thread; it commits the engine stroke,
 * copies the engine buffer into an ALPHA_8 bitmap, replaces the stroke with that mask and finally
 * runs the base finishStroke. commitMask pushes a mode 15 stroke that clears stroke data. The undo
 * and redo overrides restore saved stroke status from the history, from preStroke, or clear it.
 * releaseMaskBuffer frees the engine and the bitmap.
 */
package stroke

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.MotionEvent
import app.appinfo.PfCommons
import app.common.DialogManager
import app.common.IntSize
import app.imagecache.AthenaStrokeEngine
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.ImageBufferBridge
import com.torletro.youcammakeup.jniproxy.AthenaStrokeType
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youperfect.pfphotoedit.BrushModeGestureListener
import com.torletro.youperfect.pfphotoedit.BrushParams
import com.torletro.youperfect.pfphotoedit.Stroke
import com.torletro.youperfect.pfphotoedit.TextureRectangle
import com.torletro.youperfect.pfphotoedit.UndoRedoListener
import com.pf.common.utility.Log

class ProtectGestureListener(
    listenerContext: Context,
    textureRectangle: TextureRectangle,
    viewSize: IntSize,
    strokeSize: Short,
    strokeSharpness: Float,
    private val preStroke: Stroke?, // Saved stroke status
    listener: UndoRedoListener?
) : BrushModeGestureListener(listenerContext, textureRectangle, viewSize, strokeSize, strokeSharpness, listener) {
    /**
     * Set through setMaskEnabled. While it is false, a requested mode 12 stroke starts as mode 14.
     */
    private var maskEnabled: Boolean = false
    /**
     * Null until initMaskBuffer runs and again after releaseMaskBuffer. While it is null, new
     * strokes get no point listener.
     */
    private var maskEngine: AthenaStrokeEngine? = null
    /**
     * Sized to the engine's image buffer, so copyPixelsFromBuffer gets one byte per pixel.
     */
    private var maskBitmap: Bitmap? = null

    init {
        // Starts from the saved stroke, so undo can fall back to it and isBusy can test it, then
        // lets the listener refresh its undo state.
        currentStroke = preStroke
        if (listener != null) listener.onUndoRedoChanged()
    }

    override fun startNewStroke(strokeMode: Int): Stroke? {
        // Example: strokeMode 12 with maskEnabled false starts a mode 14 stroke. Any other mode,
        // or 12 with the mask enabled, passes through unchanged.
        val mode = if (strokeMode == 12 && !maskEnabled) 14 else strokeMode
        val stroke = super.startNewStroke(mode)

        // If a stroke engine exists, attach a listener so each new point is also
        // fed into the engine to build an alpha mask in parallel.
        maskEngine?.let { engine ->
            if (stroke!!.isMode3Or12()) {
                engine.setStrokeType(AthenaStrokeType.ATN_FOREGROUND, scaledStrokeSize)
                // The image size is read once here, so every point of this stroke is normalized
                // against the same width and height.
                val size = textureRectangle.imageSize
                val imgW = size.width
                val imgH = size.height
                // Fractions of the point are dropped by toInt before scaling.
                stroke.setPointAddedListener { x, y -> scaleMaskPoint(engine, imgW, imgH, x.toInt(), y.toInt()) }
            }
        }

        return stroke
    }

    override fun blurBitmap(bmp: Bitmap, radius: Int): Bitmap? {
        var buffer: CImageBuffer? = null
        try {
            buffer = ImageBufferBridge.fromBitmap(bmp)
            VenusHelper.getInstance().blurBuffer(buffer, radius)
        } catch (e: Exception) {
            // Any failure while converting or processing returns null, and refineMask then skips
            // replacing the stroke.
            Log.error("ProtectGestureListener", e.toString())
            return null
        } finally {
            // The native buffer is released on both the success path and the failure path.
            buffer?.let { ImageBufferBridge.release(it) }
        }

        return bmp
    }

    /**
     * Busy only in mode 13. It is then busy when the newest history stroke is mode 15, or, with no
     * history, when preStroke is missing or is mode 15.
     */
    override fun isBusy(): Boolean {
        val history = undoHistory
        return if (history != null && !history.isEmpty()) {
            (strokeMode == 13 && history[history.size - 1].isMode15())
        } else {
            (strokeMode == 13 && (preStroke == null || preStroke.isMode15()))
        }
    }

    override fun applyRedoStroke(redoStroke: Stroke) {
        // Redo restores a mask stroke's saved status in full and clears data again for a mode 15
        // commit. Other strokes go to the base class.
        if (redoStroke.isMode3Or12() || redoStroke.isModeMinus2()) {
            textureRectangle.restoreStrokeStatus(redoStroke, true)
        } else if (redoStroke.isMode15()) {
            textureRectangle.clearStrokeData()
        } else {
            super.applyRedoStroke(redoStroke)
        }
    }

    override fun applyUndoStroke(undoStroke: Stroke) {
        if (undoStroke.isMode3Or12() || undoStroke.isModeMinus2() || undoStroke.isMode15()) {
            // shouldSaveStrokeStatus is always true when the current mode is 12; otherwise the
            // base rule decides.
            if (shouldSaveStrokeStatus(undoStroke.mode, strokeMode)) {
                textureRectangle.saveStrokeStatus(undoStroke)
            }

            // peekLast gives the state to return to. The order is the last history stroke, then
            // preStroke, then cleared data. A null undoHistory throws here.
            val lastStroke = undoHistory!!.peekLast()
            if (lastStroke != null) {
                textureRectangle.restoreStrokeStatus(lastStroke, true)
            } else if (preStroke != null) {
                textureRectangle.restoreStrokeStatus(preStroke, true)
            } else {
                textureRectangle.clearStrokeData()
            }
        } else {
            super.applyUndoStroke(undoStroke)
        }
    }

    @SuppressLint("CheckResult")
    override fun finishStroke(event: MotionEvent?) {
        this.currentStroke?.let { stroke ->
            if (stroke.isMode3Or12() && stroke.pointAddedListener != null) {
                // The dialog is shown before the work starts, and onMaskCommitted hides it when
                // refineMask completes.
                DialogManager.instance.showWithTimeout(context, "", 300)
                // Detaching the listener stops more points from reaching the engine while it
                // commits.
                stroke.setPointAddedListener(null)
                // The subscription result is discarded, hence the CheckResult suppression.
                io.reactivex.Completable.fromAction { refineMask(stroke, event) }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .doOnComplete { onMaskCommitted() }
                    .subscribe()
                // let is inline, so this returns from finishStroke; the base finishStroke runs
                // later inside refineMask instead of here.
                return
            }
        }
        super.finishStroke(event)
    }

    @SuppressLint("CheckResult")
    fun commitMask() {
        // Saves the current status, then records a fresh mode 15 stroke at the current brush size
        // and sharpness as the newest history entry and clears the shown stroke data.
        textureRectangle.saveStrokeStatus(currentStroke)
        currentStroke = Stroke(BrushParams(this.scaledStrokeSize, strokeSharpness), 15)
        undoHistory!!.add(currentStroke!!)
        textureRectangle.clearStrokeData()

        // A null undoHistory would already have thrown at the add above.
        undoRedoListener?.onUndoRedoChanged(true)
        logHistory()
    }

    override fun shouldSaveStrokeStatus(oldMode: Int, newMode: Int): Boolean {
        return (newMode == 12 || super.shouldSaveStrokeStatus(oldMode, newMode))
    }

    override fun isMaskMode(mode: Int): Boolean {
        return (mode == 13)
    }

    /**
     * These three methods pass the same mask and differ only in the third and fourth flags of
     * setStrokeMask.
     */
    override fun applyMaskBitmap(mask: Bitmap?) {
        textureRectangle.setStrokeMask(mask, true, false, false, null)
    }

    override fun onMaskReady(mask: Bitmap?) {
        textureRectangle.setStrokeMask(mask, true, false, true, null)
    }

    override fun onUndoMaskReady(mask: Bitmap?) {
        textureRectangle.setStrokeMask(mask, true, true, false, null)
    }

    fun setMaskEnabled(enabled: Boolean) {
        this.maskEnabled = enabled
    }

    fun initMaskBuffer(imageBufferWrapper: ImageBufferWrapper) {
        // The engine is a shared instance, so release clears any earlier state before init binds
        // it to this image buffer.
        val buffer = AthenaStrokeEngine.instance
        buffer.release()
        buffer.init(-1, imageBufferWrapper)
        this.maskEngine = buffer
        this.maskBitmap = Bitmap.createBitmap(imageBufferWrapper.width.toInt(), imageBufferWrapper.height.toInt(), Bitmap.Config.ALPHA_8)
    }

    /**
     * Commits the engine stroke, copies the result into the mask bitmap and
     * replaces the finished stroke (read on the UI thread, not currentStroke, which an undo may
     * change meanwhile) with that mask before finishing the stroke.
     */
    private fun refineMask(stroke: Stroke, event: MotionEvent?) {
        maskEngine?.let { engine ->
            engine.commitStroke()
            // The buffer is read after commitStroke, so the bitmap holds the committed stroke.
            maskBitmap!!.copyPixelsFromBuffer(maskEngine!!.getBuffer(true))
            val blurred = blurBitmap(maskBitmap!!, /*blurRadius*/ 0)
            blurred?.let { mask ->
                textureRectangle.replaceStrokeWithMask(stroke, mask, false)
            }
            // rollBackStroke comes after the copy, so the bitmap already has the committed result.
            maskEngine!!.rollBackStroke()
            // This runs on the worker thread, and only when the engine is still set.
            super.finishStroke(event)
        }
    }

    /** Hides the progress dialog on the UI thread once the mask has been applied. */
    private fun onMaskCommitted() {
        // refineMask finishes off the UI thread, so hiding the dialog is posted to the UI thread.
        PfCommons.runOnUiThread { refreshStrokeCache() }
    }

    private fun refreshStrokeCache() {
        DialogManager.instance.hideIfNotPaused(context)
    }

    /** Call this when done with the engine to free resources. */
    fun releaseMaskBuffer() {
        // Both fields are nulled, so a second call does nothing and later strokes skip the engine
        // path.
        maskEngine?.release()
        maskEngine = null
        maskBitmap?.recycle()
        maskBitmap = null
    }

    companion object {

        /**
         * Normalizes a point by the image size and feeds it into the engine.
         * @param engine  The stroke engine instance.
         * @param imgW    The image width.
         * @param imgH    The image height.
         * @param x       The point x in image coordinates.
         * @param y       The point y in image coordinates.
         */
        private fun scaleMaskPoint(engine: AthenaStrokeEngine, imgW: Int, imgH: Int, x: Int, y: Int) {
            // toShort keeps only the low 16 bits, so coordinates above 32767 wrap. Example: x 512
            // on a 1024-wide image gives 0.5.
            engine.appendStrokePoint(x.toShort() / imgW.toFloat(), y.toShort() / imgH.toFloat())
        }
    }
}
