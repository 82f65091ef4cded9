package com.torletro.youperfect.pfphotoedit

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import app.animation.AnimationExportListener
import com.torletro.youperfect.pfphotoedit.view.PFGLPhotoEditLiteView
import com.torletro.youperfect.widgetpool.photoAnimation.AnimationExporter
import gesture.GestureListener
import io.reactivex.Single

/**
 * The photo layer/animation editor's GL view: the lite view's cover and gestures, plus the layers
 * (stickers, animated effects, masks) stacked over the cover, brush strokes, compare mode and the
 * frame-by-frame animation export.
 *
 * Layers are kept in [rectangles] bottom-up; the cover is index 0, so [currentObjCount] is both
 * the index of the top layer and the number of layers over the cover.
 */
open class GLPhotoEditView(context: Context?, attrs: AttributeSet?) : PFGLPhotoEditLiteView(context, attrs) {

    private var gesture: GestureListener? = null

    /** Told when animated layers are taken off the photo, so the page can recount its layers. */
    private var photoAnimationListener: (() -> Unit)? = null

    fun setPhotoAnimationListener(listener: (() -> Unit)?) {
        photoAnimationListener = listener
    }

    val textureRectangleList: List<TextureRectangle>
        get() = rectangles

    val currentObjCount: Int
        get() = rectangles.size - 1

    fun getObjectAt(index: Int): TextureRectangle = rectangles[index]

    val selectedTextureRectangle: TextureRectangle?
        get() = rectangles.lastOrNull { it.isSelected }

    /** Whether any layer holds an animated clip. */
    fun hasAnimation(): Boolean = rectangles.any { it is MaskedPhotoClip && it.isAnimated }

    /** Animated stickers on the photo (animated effects excluded). */
    val animationStickerCount: Int
        get() = rectangles.count { it is MaskedPhotoClip && !it.isAnimationClip() }

    /** While on, only the cover is drawn, so the user sees the photo without its layers. */
    var isCompareMode = false
        set(value) {
            field = value
            for (rectangle in rectangles) {
                if (rectangle !is CoverRectangle) {
                    rectangle.setSkipDraw(value)
                }
            }
            requestRender()
        }

    override fun setGestureListener(listener: GestureListener) {
        super.setGestureListener(listener)
        gesture = listener
    }

    /** The brush gesture while the view is in a brush mode. */
    val brush: BrushModeGestureListener?
        get() = gesture as? BrushModeGestureListener

    fun canUndoStroke(): Boolean = brush?.undoHistory?.isNotEmpty() ?: false

    fun canRedoStroke(): Boolean = brush?.redoHistory?.isNotEmpty() ?: false

    fun clearBrushData() {
        brush?.reset()
        requestRender()
    }

    fun removeAnimationEffects() {
        removeLayers { it is MaskedPhotoClip && it.isAnimationClip() }
    }

    fun removeMasks() {
        removeLayers { it is MaskedPhotoClip && !it.isAnimationClip() }
    }

    fun removeAnimationByGuid(guid: String) {
        removeLayers { it is MaskedPhotoClip && it.guid == guid }
    }

    private fun removeLayers(match: (TextureRectangle) -> Boolean) {
        val removed = rectangles.filter(match)
        for (rectangle in removed) {
            rectangles.remove(rectangle)
            mRenderer.removeFilter(rectangle, true)
        }
        if (removed.isNotEmpty()) {
            photoAnimationListener?.invoke()
        }
        requestRender()
    }

    fun captureBitmap(width: Int, height: Int): Single<Bitmap> = exportImage(width, height)

    /**
     * Exports the animation through the renderer (frames drawn offscreen on the GL thread, with
     * the playback clock stepped per frame) over the region the cover fills for the output's
     * aspect. Exporting a stopped exporter again resumes at its frame index.
     */
    open fun exportAnimation(exporter: AnimationExporter, listener: AnimationExportListener) {
        exporter.mvpRect = layoutHelper.fitRect(exporter.outputWidth.toFloat() / exporter.outputHeight)
        mRenderer.exportWithCallback(exporter, listener)
        requestRender()
    }

    fun stopExport(exporter: AnimationExporter?) {
        mRenderer.cancelExport(exporter)
        requestRender()
    }
}
