/*
 * Plays a camera-capture effect on overlay views inside rootView: a full-screen flash view shrinks
 * onto a bottom-left thumbnail and fades out. The thumbnail then lingers briefly, slides away on a
 * left swipe, or grows into a larger preview on a tap. playAnimation chains the animators: after a
 * 200 ms delay the flash rect animator runs, and its end starts the alpha fade and places the
 * thumbnail, while the fade's end notifies the ScreenshotCallback. The gesture listener and the
 * animators share the capturable and previewActive flags, which block gestures until the shrink
 * ends and while the preview is open. saveBitmap separately exports a bitmap, downscaled when high
 * quality, and shows a toast once the export succeeds.
 */
package app.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.RectEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import app.appinfo.PfCommons
import app.common.AnimatorEventAdapter
import app.dialogs.CustomToast
import com.torletro.youperfect.utility.CommonUtils as DisplayUtils
import app.effect.slider.LayerImageHelper
import app.futures.FutureCallbacks
import app.util.ResourceUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter
import com.bumptech.glide.Glide
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.google.common.util.concurrent.FutureCallback
import com.pf.common.utility.Log
import kotlin.math.abs

/**
 * rootView must hold the five animation views, because the lateinit view fields are assigned only
 * when it is non-null and are read right after in init and by every public method.
 */
class TakePhotoAnimationHelper(private val context: Context, val rootView: View?) {

    companion object {
    }

    private lateinit var flashView: View
    private lateinit var previewMask: View
    private lateinit var imageRoundView: View
    private lateinit var previewImage: ImageView
    private lateinit var previewCloseBtn: ImageView

    private var imageRectAnimator: ValueAnimator? = null
    private var flashAnimator: ObjectAnimator? = null
    private var flashRectAnimator: ValueAnimator? = null
    private var slideAnimator: ObjectAnimator? = null
    /**
     * True from the start of the grow-to-preview animation until hidePreview runs; while it is
     * true, both taps and left swipes are ignored.
     */
    private var previewActive = false

    /**
     * Delayed start of the flash shrink, posted by playAnimation; resetAnimation removes it so a
     * reset within the 200 ms delay keeps the shrink from starting at all.
     */
    private var cancelRunnable: Runnable? = null
    /**
     * Hides the thumbnail 3900 ms after the shrink ends; a swipe or tap removes it first so the
     * thumbnail is not hidden under the slide or the preview.
     */
    private var pendingRunnable: Runnable? = null
    private var screenshotCallback: TakePhotoAnimationHelper.ScreenshotCallback? = null

    private var processing = true
    /**
     * Set false by playAnimation and true again only when the flash rect animator ends, so
     * gestures during the shrink are ignored.
     */
    private var capturable = true

    private val touchListener: SwipeTouchListener = object : SwipeTouchListener(context) {
        override fun onSwipeLeft() {
            // A left swipe drops the pending auto-hide and the flash overlay, then slides the
            // thumbnail off to the left.
            if (!capturable || previewActive) return
            PfCommons.removeCallbacks(pendingRunnable)
            flashView.visibility = View.GONE
            slideAnimator?.start()
        }

        override fun onSingleTap() {
            if (previewActive || !capturable) return
            PfCommons.removeCallbacks(pendingRunnable)
            // The fade is cancelled before the grow starts, and the grow animator is cancelled and
            // restarted so a repeated tap begins again from the thumbnail rect.
            flashAnimator?.cancel()
            imageRectAnimator?.cancel()
            imageRectAnimator?.start()
        }
    }

    init {
        rootView?.apply {
            flashView = findViewById(R.id.animationFlashView)
            previewMask = findViewById(R.id.animationPreviewMask)
            imageRoundView = findViewById(R.id.animationImageRoundView)
            previewImage = findViewById(R.id.animationPreviewImage)
            previewCloseBtn = findViewById(R.id.animationPreviewCloseBtn)

            previewImage.setOnTouchListener(touchListener)
            flashView.setOnTouchListener(touchListener)
        }

        // Built once and reused: it moves the thumbnail 500 px left over 600 ms.
        slideAnimator = ObjectAnimator.ofFloat(imageRoundView, View.TRANSLATION_X, 0f, -500f).apply {
            duration = 600
            addListener(object : AnimatorEventAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Adding 500 to x brings translationX back from -500 to 0, so the next
                    // thumbnail appears at its laid-out position instead of staying shifted.
                    imageRoundView.x += 500f
                    imageRoundView.visibility = View.GONE
                }
            })
        }
    }

    fun resetAnimation() {
        imageRectAnimator?.cancel()
        flashAnimator?.cancel()
        flashRectAnimator?.cancel()

        flashView.visibility = View.GONE
        previewMask.visibility = View.GONE
        imageRoundView.visibility = View.GONE
        previewCloseBtn.visibility = View.GONE

        // Only the delayed shrink start is removed here; if the shrink has already begun, the
        // cancel calls above stop it.
        PfCommons.removeCallbacks(cancelRunnable)
    }

    fun hidePreview() {
        previewCloseBtn.visibility = View.GONE
        imageRoundView.visibility = View.GONE
        previewMask.visibility = View.GONE
        // Clearing previewActive lets taps and swipes act on the thumbnail again.
        previewActive = false
    }

    /**
     * Returns the context only when it is an EditViewActivity, and null for any other context.
     */
    private fun findActivity(): Activity? = when (context) {
        is EditViewActivity -> context as Activity
        else -> null
    }

    fun saveBitmap(sourceBitmap: Bitmap): Bitmap {
        var result = sourceBitmap
        var exportBuffer = ImageBufferWrapper(sourceBitmap)

        var scaledBuffer = exportBuffer
        val activeImageId = StatusManager.getDefault().getImageId()
        if (StatusManager.getDefault().isHighQuality(activeImageId)) {
            // Only high-quality images are downscaled before export, bounded by computeScaledSize with
            // 1600. The scaled copy is what gets returned, and otherwise the source bitmap is
            // returned unchanged.
            val targetSize = LayerImageHelper.computeScaledSize(sourceBitmap.width, sourceBitmap.height, 1600)
            result = Bitmap.createScaledBitmap(
                sourceBitmap,
                targetSize.width,
                targetSize.height,
                /* filter = */ false
            )
            scaledBuffer = ImageBufferWrapper(result)
        }

        // The export runs asynchronously, so the method returns the bitmap below before the export
        // completes; buffers are released from the callback.
        val future = Globals.getInstance().getExporter().exportImage(
            UIImageOrientation.ImageRotate0,
            scaledBuffer,
            false,
            null
        )
        FutureCallbacks.addCallback(future, object : FutureCallback<Exporter.ExportResult> {
            override fun onSuccess(exportResult: Exporter.ExportResult?) {
                // The toast shows for 2000 ms and appears only after a successful export.
                CustomToast.ToastManager(R.string.animation_photo_saved_toast).showResource(findActivity(), 2000, false)
                releaseBuffer()
            }

            override fun onFailure(error: Throwable) {
                Log.error("TakePhotoAnimationHelper", "saveBitmap() error = $error")
                releaseBuffer()
            }

            private fun releaseBuffer() {
                // This releases the wrappers around the source and scaled bitmaps, on both success and failure.
                exportBuffer.release()
                if (scaledBuffer !== exportBuffer) scaledBuffer.release()
            }
        })
        return result
    }

    fun playAnimation(sourceBitmap: Bitmap) {
        // Both flags drop here; capturable comes back when the shrink ends, processing when the
        // fade ends.
        processing = false
        capturable = false

        val screenSize = DisplayUtils.getScreenSize(PfCommons.getAppContext())
        val fullScreenRect = Rect(0, 0, screenSize[0], screenSize[1])

        // Thumbnail at a quarter of the photo size, anchored to the bottom-left corner
        val thumbnailWidth = sourceBitmap.width / 4
        val thumbnailHeight = sourceBitmap.height / 4
        val originX = ResourceUtils.getDimensionPixelSize(R.dimen.t17dp)
        // Example: a 1080x1920 bitmap gives a 270x480 thumbnail whose bottom edge sits the t13dp
        // margin above the screen bottom, so originY = screenHeight - margin - 480.
        val originY = screenSize[1] - ResourceUtils.getDimensionPixelSize(R.dimen.t13dp) - thumbnailHeight
        val initialRect = Rect(originX, originY, originX + thumbnailWidth, originY + thumbnailHeight)

        // Example: on a 1080x2340 screen the preview is 972x1638, and previewX = (1080 - 972) / 2
        // = 54, centring it horizontally.
        val previewWidth = screenSize[0] * 0.9
        val previewHeight = screenSize[1] * 0.7
        val previewX = (screenSize[0] - previewWidth) / 2
        val previewY = ResourceUtils.getDimensionPixelSize(R.dimen.t53dp)
        val previewRect = Rect(
            previewX.toInt(),
            previewY,
            (previewX + previewWidth).toInt(),
            (previewY + previewHeight).toInt()
        )

        // The context must be an EditViewActivity here, since findActivity returns null otherwise
        // and the !! throws; Glide decodes the bitmap at preview size into previewImage.
        findActivity()!!
            .let { Glide.with(it).asBitmap().load(sourceBitmap) }
            .override(previewWidth.toInt(), previewHeight.toInt())
            .into(previewImage)

        flashAnimator?.cancel()
        // Built once and reused across calls. Cancelling first stops an earlier fade so it does
        // not fire onScreenshot mid-sequence.
        flashAnimator = flashAnimator ?: ObjectAnimator.ofFloat(flashView, View.ALPHA, 1f, 0f).apply {
            duration = 1900
            addListener(object : AnimatorEventAdapter() {
                override fun onAnimationStart(animator: Animator?) {
                    flashView.visibility = View.VISIBLE
                    flashView.alpha = 1f
                }

                // Reaching the natural end of the fade is what triggers onScreenshot and sets
                // processing back to true.
                override fun onAnimationEnd(animator: Animator) {
                    flashView.visibility = View.GONE
                    screenshotCallback?.onScreenshot()
                    processing = true
                }

                override fun onAnimationCancel(animator: Animator?) {
                    flashView.visibility = View.GONE
                }
            })
        }

        imageRectAnimator?.cancel()
        // Rect animators are rebuilt on every call, so their rects come from this call's bitmap
        // and screen size, and a later call cancels the existing animator before replacing it.
        imageRectAnimator = createRectAnimator(imageRoundView, initialRect, previewRect).apply {
            duration = 150
            addListener(object : AnimatorEventAdapter() {
                override fun onAnimationStart(animator: Animator?) {
                    imageRoundView.visibility = View.VISIBLE
                    previewMask.visibility = View.VISIBLE
                    // The mask click is cleared while the preview grows, so a click during the 150
                    // ms growth does not close it; both close paths are attached only at the end.
                    previewMask.setOnClickListener(null)
                    previewActive = true
                    imageRoundView.setBackgroundResource(R.color.transparent)
                }

                override fun onAnimationEnd(animator: Animator) {
                    previewCloseBtn.visibility = View.VISIBLE
                    previewCloseBtn.setOnClickListener {
                        hidePreview()
                    }
                    previewMask.setOnClickListener {
                        hidePreview()
                    }
                }

                override fun onAnimationCancel(animator: Animator?) {
                    flashView.visibility = View.GONE
                }
            })
        }

        flashRectAnimator?.cancel()
        // Shrinks the full-screen flash onto the thumbnail rect over 600 ms, decelerating so it
        // slows as it nears the corner.
        flashRectAnimator = createRectAnimator(flashView, fullScreenRect, initialRect).apply {
            duration = 600
            interpolator = DecelerateInterpolator(2f)
            addListener(object : AnimatorEventAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    // Gestures unlock only once the flash reaches the thumbnail, and the fade is
                    // restarted from full alpha.
                    capturable = true
                    flashAnimator?.cancel()
                    flashAnimator?.start()

                    // imageRoundView is pinned back to the thumbnail rect because an earlier
                    // tap-driven grow may have left its layout params at the preview rect.
                    val layoutParams = RelativeLayout.LayoutParams(
                        initialRect.right - initialRect.left,
                        initialRect.bottom - initialRect.top
                    )
                    layoutParams.setMargins(initialRect.left, initialRect.top, 0, 0)
                    imageRoundView.layoutParams = layoutParams
                    imageRoundView.visibility = View.VISIBLE
                    imageRoundView.setBackgroundResource(R.drawable.animation_screenshot_round_background)

                    PfCommons.removeCallbacks(pendingRunnable)
                    pendingRunnable = Runnable { imageRoundView.visibility = View.GONE }
                    // The thumbnail hides itself after 3900 ms unless a swipe or tap removes this
                    // runnable first.
                    PfCommons.postDelayed(pendingRunnable, 3900)
                }

                override fun onAnimationCancel(animator: Animator?) {
                    flashView.visibility = View.GONE
                }
            })
        }

        // The flash covers the whole screen at full alpha during the 200 ms before the shrink
        // starts.
        val flashLayoutParams = RelativeLayout.LayoutParams(screenSize[0], screenSize[1])
        flashView.layoutParams = flashLayoutParams
        flashView.visibility = View.VISIBLE
        flashView.alpha = 1f

        // The local copy makes the posted runnable start this call's animator even if a later call
        // replaces the field.
        val rectAnimator = flashRectAnimator!!
        cancelRunnable = Runnable {
            rectAnimator.start()
        }
        PfCommons.postDelayed(cancelRunnable, 200)
    }

    fun setScreenshotCallback(screenshotCallBack: ScreenshotCallback) {
        screenshotCallback = screenshotCallBack
    }

    open class SwipeTouchListener(ctx: Context) : View.OnTouchListener {
        companion object {
            /**
             * A fling counts only past 100 px of travel and 100 px/s of speed along its dominant
             * axis.
             */
            private const val SWIPE_THRESHOLD = 100
            private const val SWIPE_VELOCITY_THRESHOLD = 100
        }

        private val gestureDetector = GestureDetector(ctx, SwipeGestureListener())

        open fun onSingleTap() {}

        open fun onSwipeLeft() {}

        /**
         * These three are not open, so subclasses cannot override them; flings in these directions
         * are still consumed but do nothing.
         */
        fun onSwipeRight() {}

        fun onSwipeUp() {}

        fun onSwipeDown() {}

        /**
         * Every touch event goes to the gesture detector, whose result decides whether the view
         * keeps receiving the gesture.
         */
        override fun onTouch(view: View, event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)

        private inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {
            // Returning true on down makes onTouch claim the gesture, without which the detector
            // would never see the fling or tap-up.
            override fun onDown(event: MotionEvent): Boolean = true

            override fun onFling(
                startEvent: MotionEvent,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                try {
                    val diffY = e2.y - startEvent.y
                    val diffX = e2.x - startEvent.x
                    // The larger of the two displacements decides the axis. Example: diffX -150,
                    // diffY 30, velocityX -800 is horizontal, passes both thresholds and calls
                    // onSwipeLeft.
                    if (abs(diffX) > abs(diffY)) {
                        if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0.0) {
                                onSwipeRight()
                            } else {
                                onSwipeLeft()
                            }
                            return true
                        }
                    } else if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0.0) {
                            onSwipeDown()
                        } else {
                            onSwipeUp()
                        }
                        return true
                    }
                } catch (anomaly: Exception) {
                    anomaly.printStackTrace()
                }
                return false
            }

            override fun onSingleTapUp(event: MotionEvent?): Boolean {
                onSingleTap()
                // Returning false leaves the tap unconsumed, though onSingleTap has already run.
                return false
            }
        }
    }

    interface ScreenshotCallback {
        fun onScreenshot()
    }

    private fun createRectAnimator(target: View, startRect: Rect, endRect: Rect): ValueAnimator {
        // RectEvaluator interpolates each edge of the rect separately, and every frame is pushed
        // to the target view as layout params.
        val animator: ValueAnimator = ValueAnimator.ofObject(RectEvaluator(), startRect, endRect)
        animator.addUpdateListener { this.applyAnimatedRect(target, it) }
        return animator
    }

    private fun applyAnimatedRect(target: View, animation: ValueAnimator) {
        // Example: halfway from (0,0,1080,2340) to (40,1700,310,2180) the rect is
        // (20,850,695,2260), giving a 675x1410 view with margins 20 and 850; the target's parent
        // must accept RelativeLayout.LayoutParams.
        val animatedRect = animation.animatedValue as Rect
        val layoutParams = RelativeLayout.LayoutParams(
            animatedRect.right - animatedRect.left,
            animatedRect.bottom - animatedRect.top
        )
        layoutParams.setMargins(animatedRect.left, animatedRect.top, 0, 0)
        target.layoutParams = layoutParams
        target.invalidate()
    }
}
