/*
 * Runs an OpenGL ES 2 surface that redraws only on request. It draws a full-view background
 * rectangle plus any added texture rectangles, and the first CoverRectangle among them acts as the
 * editable cover. Construction sets up, in order, the EGL config, the renderer, the background
 * rectangle and the gesture listeners. Touches go through onTouchEvent to the detectors bound to
 * the current GestureListener. Its shared GestureCallback writes scale and translate into the
 * renderer's view matrix. Cover setup sizes a rectangle from the view size through layoutHelper,
 * derives viewScale and passes it to the listener, then registers the rectangle with both the
 * renderer and the rectangles list.
 */
package com.torletro.youperfect.pfphotoedit.view

import android.animation.PointFEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.SurfaceHolder
import android.view.View

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R

import com.torletro.clgpuimage.EffectFilter
import com.torletro.youperfect.pfphotoedit.CoverRectangle
import com.torletro.youperfect.pfphotoedit.PhotoEditGlRenderer as GLPhotoEditRenderer
import com.torletro.youperfect.pfphotoedit.GLRenderObject as RectangleEffect
import com.torletro.youperfect.pfphotoedit.TextureRectangle
import com.pf.common.utility.Log

import gesture.GestureListener
import app.fenlaza.AspectRatio2
import app.util.ResourceUtils
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import javax.microedition.khronos.egl.EGLConfig

import kotlin.jvm.JvmField

/**
 * GL surface view that draws a background rectangle and a cover rectangle, with zoom/pan gestures.
 */
open class PFGLPhotoEditLiteView(
    context: Context?,
    attrs: AttributeSet?
) : GLSurfaceView(context, attrs) {
    //***************************************************************
    //** variables
    //***************************************************************
    interface PointTouchListener {
        /**
         * Called only for events with more than one pointer; returning false makes
         * handlePointerEvent drop the event and cancel pendingRunnable.
         */
        fun shouldHandle(event: MotionEvent): Boolean
        fun onDown(x: Float, y: Float)
        fun onMove(x: Float, y: Float)
        fun onUp(x: Float, y: Float)
    }

    private val logTag = "PFGLPhotoEditLiteView"
    /**
     * Assigned in setupRenderer during init, so every method can use it once construction
     * finishes.
     */
    lateinit var mRenderer: GLPhotoEditRenderer
    /**
     * Not put in rectangles, so coverClip and the gesture listeners never see it; surfaceChanged
     * resizes it to the surface aspect.
     */
    private lateinit var mBackgroundRectangle: TextureRectangle

    // whether the GL surface currently exists
    @JvmField
    var surfaceAvailable = false

    /**
     * Assigned during init and replaced by setGestureListener; onTouchEvent dereferences it with
     * !!, relying on that.
     */
    @JvmField
    var gestureDetector: GestureDetector? = null
    @JvmField
    var scaleDetector: ScaleGestureDetector? = null
    /**
     * Every touch is routed through this listener, and it also converts coordinates and answers
     * scale queries; setGestureListener replaces it.
     */
    private lateinit var _currentGestureListener: GestureListener
    /**
     * Created once in init so restoreBasicGestureListener can reinstall the same instance.
     */
    private lateinit var _basicGestureListener: GestureListener // the basic gesture to zoom/pan on the render.

    var pointTouchListener: PointTouchListener? = null

    /**
     * Only cleared here, together with its posted callback, when a multi-pointer event is not
     * handled.
     */
    private var pendingRunnable: Runnable? = null

    // view scale define the ratio of view to gl coordination.
    @JvmField
    var viewScale = 1f

    /**
     * Linear scan in insertion order; the earliest-added CoverRectangle wins, and null means no
     * cover has been added yet.
     */
    open val coverClip: CoverRectangle?
        get() {
            for (rectangle in rectangles) {
                if (rectangle is CoverRectangle) return rectangle
            }
            return null
        }

    // use a mirror list as a cache of filters and rectangles.
    @JvmField
    val rectangles = ArrayList<TextureRectangle>()
    @JvmField
    val layoutHelper = AspectRatio2()

    open var coverColor: Int
        get() {
            // Reads 0 when there is no cover; the setter still requests a render even if there is
            // no cover to change.
            var color = 0
            coverClip?.let {
                color = it.color
            }
            return color
        }
        set(value) {
            coverClip?.color = value
            requestRender()
        }

    open var coverFilterStrength: Int
        get() {
            // -1 marks "no cover" so callers can tell it apart from a real strength.
            var strength = -1
            coverClip?.let {
                strength = it.effectStrength
            }
            return strength
        }
        set(value) {
            coverClip?.effectStrength = value
            requestRender()
        }

    /**
     * One callback instance shared by every listener, set in setupGestureListeners and
     * setGestureListener.
     */
    private val gestureCallback = object : GestureListener.GestureCallback {
        override fun onTransform(scale: Float, translate: PointF) {
            // scale function
            mRenderer.setViewMatrix(scale, translate)
            // Needed because the render mode is RENDERMODE_WHEN_DIRTY; without it the new matrix
            // would not appear until some other redraw.
            requestRender()
        }

        override fun onReset() {
            // Animates the current listener back to scale 1 and zero translate.
            enterFreeMode(_currentGestureListener)
        }
    }

    init {
        // Order matters: GLSurfaceView requires the client version and config chooser before
        // setRenderer, and the background rectangle is added to mRenderer, so the renderer must
        // exist first.
        setupEglConfig()
        setupRenderer()
        setupBackgroundRectangle()
        setupGestureListeners()
    }
    //***************************************************************
    //* Initialization
    //***************************************************************
    private fun setupGestureListeners() {
        // setup basic gesture listeners for the preview
        _basicGestureListener = GestureListener().apply {
            // Set inside apply, so the basic and current listeners are the same object from the
            // start.
            _currentGestureListener = this
            gestureDetector = GestureDetector(context, this).apply {
                // Long press is turned off; setGestureListener does the same for replacement
                // detectors.
                setIsLongpressEnabled(false)
            }
            scaleDetector = ScaleGestureDetector(context, this)
            setGestureCallback(gestureCallback)
            setRectangles(rectangles)
            Log.debug(logTag, "[setup Basic GestureListener]")
        }
    }

    private fun setupEglConfig() {
        setEGLContextClientVersion(2)
        setEGLConfigChooser { egl, display ->
            // ES2, RGB888 + alpha 8, depth 16, stencil 8, 4x multisampling
            val attribs = intArrayOf(
                12352, 4, 12351, 12430, 12324, 8, 12323, 8, 12322, 8, 12321, 8, 12325, 16, 12326, 8, 12338, 1,
                12337, 4, 12344
            )
            // Asks for at most one matching config and returns the first slot; a false result from
            // eglChooseConfig throws.
            val configs = arrayOfNulls<EGLConfig>(1)
            if (!egl.eglChooseConfig(display, attribs, configs, 1, IntArray(1))) {
                throw RuntimeException("EGL Config Error!!")
            }
            configs[0]
        }
    }

    private fun setupRenderer() {
        mRenderer = GLPhotoEditRenderer()
        mRenderer.setUseFramebuffer(false)
        mRenderer.setSurfaceView(this)
        setRenderer(mRenderer)
        // Frames are drawn only on requestRender, which is why almost every mutator below ends
        // with it; GLSurfaceView only accepts a render mode after setRenderer.
        renderMode = RENDERMODE_WHEN_DIRTY // static canvas
    }

    //***************************************************************
    //* gestures
    //***************************************************************
    open fun setGestureListener(listener: GestureListener) {
        // New detectors are bound to the listener, so later touches feed it instead of the
        // previous one. A listener set through setOnScaleEventListener belongs to the old listener
        // and is not carried over.
        gestureDetector = GestureDetector(context, listener).apply {
            this.setIsLongpressEnabled(false)
        }
        scaleDetector = ScaleGestureDetector(context, listener)
        _currentGestureListener = listener
        listener.setGestureCallback(gestureCallback)
        listener.setRectangles(rectangles)
        Log.debug(logTag, "change gesture to $listener")
    }

    fun restoreBasicGestureListener() {
        setGestureListener(_basicGestureListener)
    }

    open fun setDefaultRenderSize() {
        // Width and height both come from the same dimension resource, so the requested size is
        // square.
        mRenderer.setTordeDexSizeAsync(
            ResourceUtils.getDimensionPixelSize(R.dimen.t100dp),
            ResourceUtils.getDimensionPixelSize(R.dimen.t100dp)
        )
        requestRender()
    }

    open fun setRendererFlag(doResetTordeDex: Boolean) {
        mRenderer.setTordeDexEnabled(doResetTordeDex)
        requestRender()
    }

    fun resetCanvas() {
        mRenderer.startTordeDex() // reset bird view
        requestRender()
    }

    open fun setViewport(x: Int, y: Int, width: Int, height: Int) {
        mRenderer.setTordeDexCropRect(x, y, width, height)
        requestRender()
    }

    fun toCoverClipPoint(glViewPoint: PointF): PointF {
        // Converts view coordinates to GL space with the current listener, fits the point to the
        // cover with the current translate, then normalizes it against the cover rect. Example: a
        // cover rect of (-1, 1, 1, -1) has height -2, so GL y 0 maps to (0-1)/-2 = 0.5 and GL y 1
        // maps to 0.
        val point = _currentGestureListener.toGlPoint(
            glViewPoint.x,
            glViewPoint.y
        )
        // With no cover the input is returned as is, in view coordinates, not normalized.
        val clip = coverClip ?: return glViewPoint
        val pointInGL = clip.fitTouchPointWithRectangle(
            point,
            _currentGestureListener.translate,
            false
        )
        val pointX = (pointInGL[0] - clip.rect.left) / clip.rect.width()
        val pointY = (pointInGL[1] - clip.rect.top) / clip.rect.height()
        return PointF(pointX, pointY)
    }

    val currentViewToRenderScale: Float
        get() = _currentGestureListener.viewToRenderScale

    val currentScaleFactor: Float
        get() = _currentGestureListener.scale

    // pan the renderer.
    open fun panRenderer(x: Float, y: Float) {
        val gesture = _currentGestureListener
        // The offset is translate minus the touch point in GL space; for example, translate (0.2,
        // 0) and point (0.5, 0.1) give (-0.3, -0.1). Unlike most setters, this method does not
        // request a render.
        val point = gesture.toGlPoint(x, y)
        val scaleFactor = gesture.scale
        val glotranslate = PointF(gesture.translate)
        val currentViewOffset = PointF(
            glotranslate.x - point.x,
            glotranslate.y - point.y
        )
        mRenderer.setViewOffset(scaleFactor, currentViewOffset)
    }

    open fun releaseFilters() {
        mRenderer.releaseTordeDex()
        this.requestRender()
    }

    //***************************************************************
    //* Touch Event Dispatching
    //***************************************************************
    fun handlePointerEvent(event: MotionEvent) {
        // With several pointers, the event is dispatched only if a listener exists and accepts it;
        // otherwise any pending runnable is cancelled and nothing reaches the listener.
        if (event.pointerCount > 1) {
            pointTouchListener?.takeIf { it.shouldHandle(event) } ?: run {
                pendingRunnable?.let { removeCallbacks(it) }
                pendingRunnable = null
                return
            }
        }

        val action = event.actionMasked
        val x = event.x
        val y = event.y

        // Only down, move and up are forwarded, and the coordinates are those of the first
        // pointer; pointer-down, pointer-up and cancel are ignored.
        when (action) {
            MotionEvent.ACTION_DOWN -> pointTouchListener?.onDown(x, y)
            MotionEvent.ACTION_MOVE -> pointTouchListener?.onMove(x, y)
            MotionEvent.ACTION_UP -> pointTouchListener?.onUp(x, y)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The when below compares the raw action; ACTION_MOVE has no pointer-index bits, while
        // pointer down and up events keep theirs and fall into the else branch, reaching both
        // detectors.
        val action = event.action
        val actionMasked = event.actionMasked

        // Stored before any detector runs, so listener callbacks triggered below can read the
        // current event.
        _currentGestureListener.lastEvent = event

        if (event.pointerCount > 1) {
            _currentGestureListener.onMultiTouch(event)
        }
        when (action) {
            MotionEvent.ACTION_MOVE -> {
                // single finger moves go to the gesture detector, multi-finger moves to the scale detector
                if (event.pointerCount == 1) {
                    gestureDetector!!.onTouchEvent(event)
                } else {
                    scaleDetector!!.onTouchEvent(event)
                }
            }
            else -> {
                gestureDetector!!.onTouchEvent(event)
                scaleDetector!!.onTouchEvent(event)
            }
        }

        if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
            // Skipped while enterFreeMode's animation runs, because that method sets animating to
            // true.
            if (!_currentGestureListener.animating) {
                _currentGestureListener.onTouchEnd(event)
                _currentGestureListener.finishGesture()
            }
        }

        // Always consumes the event, so parent views never receive these touches.
        return true
    }

    //***************************************************************
    //* Animations
    //***************************************************************
    open fun enterFreeMode(
        gestureListener: GestureListener,
        callback: () -> Unit = {}
    ) {
        // Translate is animated from its current value to (0, 0) with PointFEvaluator. On each
        // update, scale is read again and moved by the animated fraction toward 1; for example,
        // scale 3 at fraction 0.5 gives 2, and fraction 1 always gives exactly 1.
        gestureListener.animating = true
        val targetScale = 1f
        val targetTranslate = PointF(0f, 0f) // translate back to center
        val scaleAnimator = ValueAnimator.ofObject(
            PointFEvaluator(),
            gestureListener.translate,
            targetTranslate
        ).apply {
            addUpdateListener { animation ->
                val scale = gestureListener.scale
                gestureListener.applyTransform(
                    scale + (targetScale - scale) * animation.animatedFraction,
                    animation.animatedValue as PointF
                )
            }
            // Finishing the animation and invoking callback are left to FreeModeListener.
            addListener(FreeModeListener(gestureListener, this@PFGLPhotoEditLiteView, callback))
            start()
        }
        requestRender()
    }

    fun cancelScaleAnimation(callback: () -> Unit = {}) {
        enterFreeMode(_currentGestureListener, callback)
    }

    //***************************************************************
    //* Built-in Filters
    //***************************************************************
    private fun setupBackgroundRectangle() {
        // Starts at the unit square; surfaceChanged widens it to the real aspect once the surface
        // size is known.
        mBackgroundRectangle = TextureRectangle(
            context,
            RectF(-1f, 1f, 1f, -1f)
        ).apply {
            color = Color.TRANSPARENT
            // Registered as the renderer's first filter and as its main filter.
            mRenderer.addFilter(this)
            mRenderer.mainFilter = this
        }
    }

    // for exporting.
    open fun exportImage(width: Int, height: Int): Single<Bitmap> {
        // The ratio is computed in floats, so 1080 by 1920 gives 0.5625, not 0;
        // layoutHelper.fitRect places that ratio before the renderer draws offscreen.
        val ratio = width.toFloat() / height
        val rect = layoutHelper.fitRect(ratio)
        return mRenderer.renderBitmap(width, height, rect)
    }

    fun releaseResources() {
        mRenderer.pauseTordeDex()
        requestRender()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        super.surfaceChanged(holder, format, width, height)
        val rect = mBackgroundRectangle.rect
        val ratio = width.toFloat() / height
        // The shorter side always spans -1..1. For example, 2000x1000 gives ratio 2 and rect (-2,
        // 1, 2, -1), while 500x1000 gives 1/0.5 = 2 and rect (-1, 2, 1, -2).
        if (ratio > 1f) {
            rect[-ratio, 1f, ratio] = -1f
        } else {
            val reversedRatio: Float = 1f / ratio
            rect[-1f, reversedRatio, 1f] = -reversedRatio
        }
        // Reassigned through the property so the rectangle gets the updated bounds rather than
        // depending on in-place mutation.
        mBackgroundRectangle.rect = rect
        requestRender()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        super.surfaceCreated(holder)
        surfaceAvailable = true
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        super.surfaceDestroyed(holder)
        surfaceAvailable = false
    }

    //***************************************************************
    //* Add rectangle
    //***************************************************************
    open fun setCoverWithColor(color: Int) {
        // Both extents come from fittedSize: horizontal ±centerX and vertical ±halfWidth.
        // viewScale is the GL width per view pixel; for example, centerX 1.5 on a 1000 px view
        // gives 0.003.
        layoutHelper.setSize(width.toFloat(), height.toFloat())
        val fittedSize = layoutHelper.fittedSize
        val rect = RectF(
            -fittedSize.centerX(),
            fittedSize.halfWidth(),
            fittedSize.centerX(),
            -fittedSize.halfWidth()
        )
        viewScale = fittedSize.centerX() * 2 / width
        // Must run before the cover is added so the listener's bounds match the new viewScale.
        updateGestureBounds()
        CoverRectangle(context, rect).also {
            it.color = color
            addRectangle(it)
        }
    }

    fun setOnScaleEventListener(listener: GestureListener.ScaleEventListener) {
        _currentGestureListener.setScaleEventListener(listener)
    }

    open fun createCoverCompletable(cover: Bitmap, recycle: Boolean): Completable {
        return Completable.create { emitter -> setCoverBitmap(cover, recycle, emitter) }
    }

    open fun setCoverBitmap(cover: Bitmap, recycle: Boolean, emitter: CompletableEmitter) {
        val w = width.toFloat()
        val h = height.toFloat()
        // Before layout the size is zero. A one-shot layout listener removes itself and retries
        // with the same arguments, so the emitter is handed on rather than completed here.
        if (w <= 0.0f || h <= 0.0f) {
            // Don't set cover in zero dimensions. Wait for view layout measure.
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    removeOnLayoutChangeListener(this)
                    setCoverBitmap(cover, recycle, emitter)
                }
            })
            return
        }
        layoutHelper.setSize(w, h)
        // adjust the ratio of screen with the resolution of image
        val fittedSize = layoutHelper.fittedSize
        val coverRatio = cover.width.toFloat() / cover.height
        // Fits the cover's own aspect ratio inside the fitted area, given the view aspect w/h.
        val rect = layoutHelper.fitRectToRatio(coverRatio, fittedSize, w / h)
        // setup scale of the rectangle
        viewScale = ((fittedSize.centerX() * 2) / w)
        updateGestureBounds()
        val coverRect = CoverRectangle(context, rect)
        coverRect.setImage(cover, recycle, emitter)
        addRectangle(coverRect)
    }

    private fun setCoverImageInternal(bitmap: Bitmap?, emitter: CompletableEmitter?) {
        // Does nothing without a cover; the bitmap is always passed with recycle set to true.
        val coverClip = coverClip ?: return
        coverClip.setImage(bitmap, true, emitter)
        requestRender()
    }

    open fun setCoverImage(bitmap: Bitmap?) {
        setCoverImageInternal(bitmap, null)
    }

    open fun addRectangle(textureRectangle: TextureRectangle) {
        mRenderer.addFilter(textureRectangle)
        rectangles.add(textureRectangle)
        requestRender()
    }

    /**
     * Only changes the renderer: the rectangles list, coverClip and gesture listeners are
     * untouched, and no render is requested.
     */
    fun updateRectangle(isAdded: Boolean, rectangle: RectangleEffect?) {
        if (isAdded) {
            mRenderer.addFilter(rectangle)
        } else {
            mRenderer.removeFilter(rectangle)
        }
    }

    //***************************************************************
    //* Update view state
    //***************************************************************
    override fun setBackgroundColor(color: Int) {
        // Deferred through the renderer's postTask; super is not called, so the View's own
        // background stays as it was, and no render is requested here.
        mRenderer.postTask { mBackgroundRectangle.color = color }
    }

    fun updateCoverFilter() {
        coverClip?.updateEffectFilter()
    }

    open fun updateGestureBounds() {
        // Call after viewScale or the view size changes; it only updates the current listener, not
        // a listener installed later.
        _currentGestureListener.setViewSize(width, height, viewScale)
    }

    open fun setCoverFilter(effectFilter: EffectFilter?) {
        coverClip?.setEffectFilter(effectFilter, false)
        requestRender()
    }

    fun getCoverBitmap(width: Int, height: Int): Bitmap? {
        // blockingGet blocks the calling thread until the image is ready and rethrows any error;
        // null means there is no cover.
        return coverClip?.getImage(width, height)?.blockingGet()
    }
}
