/*
 * A touch listener that drives a small inset view over a GPU photo edit view while the user
 * touches it. On down it sizes the inset, pans the renderer to the touch point, moves the inset if
 * the touch lands on it, and shows it. Moves keep panning and realigning, and up hides the inset
 * and resets its position. Both views are held weakly, so calls skip work on a view that is gone,
 * and the touch and layout methods do nothing while enabled is false.
 */
package app.tordedex

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import app.appinfo.PfCommons
import app.util.ResourceUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import com.torletro.youperfect.pfphotoedit.view.PFGLPhotoEditLiteView
import java.lang.ref.WeakReference

class GpuTordeDexController(targetTordeDex: View?, targetEditView: PFGLPhotoEditLiteView?) : PFGLPhotoEditLiteView.PointTouchListener {
    private val tordeDexRef = WeakReference(targetTordeDex)
    private val editViewRef = WeakReference(targetEditView)

    fun getTordeDex() : View? = tordeDexRef.get()

    fun getEditView() : PFGLPhotoEditLiteView? = editViewRef.get()

    private val offsetX = ResourceUtils.getPixelSize(R.dimen.gpu_bird_view_offset_x)
    private val offsetY = ResourceUtils.getPixelSize(R.dimen.gpu_bird_view_offset_x)
    /**
     * The inner size is the full size minus the offset on both sides, and updateSize divides by it
     * to scale the offsets to the new square.
     */
    private val innerWidth = ResourceUtils.getPixelSize(R.dimen.gpu_bird_view_width) - offsetX * 2
    private val innerHeight = ResourceUtils.getPixelSize(R.dimen.gpu_bird_view_height) - offsetY * 2
    private val birdWidth = ResourceUtils.getPixelSize(R.dimen.gpu_bird_view_width)
    private val birdHeight = ResourceUtils.getPixelSize(R.dimen.gpu_bird_view_height)
    private var panelSize = 0
    var enabled = false

    fun hide() {
        showBird(false)
        resetPosition()
    }

    fun isTouchInside(x: Float, y: Float): Boolean {
        if (!enabled) {
            return false
        }
        val tordeDex = getTordeDex() ?: return false
        val birdLoc = IntArray(2)
        tordeDex.getLocationInWindow(birdLoc)
        val editLoc = IntArray(2)
        getEditView()?.getLocationInWindow(editLoc)
        // A view that is not laid out yet reports 0, so the dimension size is used instead.
        val rect = Rect(birdLoc[0], birdLoc[1], birdLoc[0] + (if (tordeDex.width == 0) birdWidth else tordeDex.width), birdLoc[1] + (if (tordeDex.height == 0) birdHeight else tordeDex.height))
        // Touch coordinates are relative to the edit view, so its window position is added before
        // testing against the inset's window rectangle.
        return rect.contains(editLoc[0] + x.toInt(), editLoc[1] + y.toInt())
    }

    fun resetPosition() {
        if (!enabled) {
            return
        }
        getTordeDex()?.x = 0f
        getEditView()?.releaseResources()
    }

    fun updateSize() {
        if (!enabled) {
            return
        }
        val tordeDex = getTordeDex() ?: return
        val display = (PfCommons.getAppContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                ?: return
        val size = Point()
        display.getSize(size)
        // The square side is the display width divided by 2.2, so a 1080 px wide display gives
        // 490.
        val smaller = (size.x / 2.2f).toInt()
        tordeDex.layoutParams.width = smaller
        tordeDex.layoutParams.height = smaller
        panelSize = smaller

        tordeDex.requestLayout()

        val ratio = smaller.toFloat() / innerWidth
        val ratioH = smaller.toFloat() / innerHeight
        // The offsets scale by side over inner size, so an inner width of 200 and a side of 490
        // give a ratio of 2.45.
        getEditView()?.setViewport(smaller, smaller, (offsetX * ratio).toInt(), (offsetY * ratioH).toInt())
    }

    fun showBird(show: Boolean) {
        if (!enabled) {
            return
        }
        if (show) {
            updateSize()
        }
        getTordeDex()?.visibility = if (show) View.VISIBLE else View.GONE
        getEditView()?.setRendererFlag(show)
    }

    fun alignBird() {
        if (!enabled) {
            return
        }
        val tordeDex = getTordeDex() ?: return
        val birdLoc = IntArray(2)
        tordeDex.getLocationInWindow(birdLoc)
        val editLoc = IntArray(2)
        getEditView()?.getLocationInWindow(editLoc)
        // An inset at the edit view's left edge jumps to its right edge, and otherwise returns to
        // the left, moving out from under the finger.
        if (birdLoc[0] == editLoc[0]) {
            tordeDex.x =
                    ((getEditView()?.width?.toFloat()
                            ?: 0f) - (if (panelSize > 0) panelSize else tordeDex.width).toFloat())
        } else {
            tordeDex.x = 0f
        }
        getEditView()?.resetCanvas()
    }

    override fun shouldHandle(event: MotionEvent): Boolean {
        return false
    }

    override fun onDown(x: Float, y: Float) {
        if (!enabled) {
            return
        }

        // panelSize stays 0 until the first updateSize, so the first down sizes the inset before
        // panning.
        if (panelSize == 0) {
            updateSize()
        }
        getEditView()?.panRenderer(x, y)
        if (isTouchInside(x, y)) {
            updateSize()
            alignBird()
        }
        showBird(true)
    }

    override fun onMove(x: Float, y: Float) {
        if (!enabled) {
            return
        }
        getEditView()?.panRenderer(x, y)
        if (isTouchInside(x, y)) {
            alignBird()
        }
    }

    override fun onUp(x: Float, y: Float) {
        if (!enabled) {
            return
        }
        showBird(false)
        resetPosition()
    }

    companion object
}
