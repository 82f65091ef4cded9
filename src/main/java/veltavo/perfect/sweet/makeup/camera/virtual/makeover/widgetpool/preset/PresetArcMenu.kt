/*
 * Shows an arc-shaped popup menu of preset actions centred on the point where the user presses.
 * showMenu picks the buttons and makes the overlay visible. The overlay's touch listener then
 * drives the rest: ACTION_DOWN records the point, fades the overlay in, places and rotates the arc
 * and animates it open. Move, up and cancel events go on to the arc, and up or cancel also closes
 * it. touchPoint is shared by the touch handling, the layout listener and the angle maths. After
 * the fade-out the arc is parked off to the left, the overlay is hidden and Callback.onClosed
 * fires.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.preset

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R

class PresetArcMenu (context: Context, attrs: AttributeSet): RelativeLayout(context, attrs) {
    private lateinit var mainLayout: RelativeLayout
    private lateinit var arcLayout: PresetArcLayout
    private lateinit var add: PresetArcView
    private lateinit var delete: PresetArcView

    /**
     * Holds the last ACTION_DOWN position in mainLayout coordinates, and is reset to (0, 0) once
     * the close fade ends.
     */
    private val touchPoint = PointF()
    private var callback: Callback? = null

    init {
        initViews(context, attrs)
    }

    private fun initViews(context: Context, attrs: AttributeSet) {
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root = inflater.inflate(R.layout.preset_arc_menu_view, this)
        // In the layout editor the views are not looked up, so the lateinit fields stay unset
        // there.
        if (!isInEditMode) {

            // configure the main layout
            mainLayout = root
                .findViewById(R.id.presetArcMainLayout)
            mainLayout.visibility = View.INVISIBLE
            mainLayout.setOnTouchListener { view, event ->
                handleTouch(view, event)
            }

            // configure the arc layout
            arcLayout = root
                .findViewById(R.id.presetArcCircleLayout)
            arcLayout.visibility = View.INVISIBLE
            // A layout pass would put arcLayout back at its XML position, so it is re-centred on
            // touchPoint after each one.
            arcLayout.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                centerArcAtTouch()
            }

            // configure the arc views
            add = root.findViewById(R.id.presetArcAdd)
            add.setOnClickListener { onAddClicked() }
            delete = root.findViewById(R.id.presetArcDelete)
            delete.setOnClickListener { onDeleteClicked() }
        }
    }

    /**
     * While the overlay is hidden nothing is intercepted. Once it is visible, ACTION_DOWN asks
     * ancestors not to intercept, so the gesture stays with the menu until handleTouch releases
     * it.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (mainLayout.visibility != View.VISIBLE)
            return false
        if (ev.action == MotionEvent.ACTION_DOWN)
            requestDisallowInterceptTouchEvent(true)
        return super.onInterceptTouchEvent(ev)
    }

    private fun handleTouch(view: View, event: MotionEvent): Boolean {

        if (event.action == MotionEvent.ACTION_DOWN) {
            touchPoint.set(event.x, event.y)
            openMenu()
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            // The up or cancel event reaches the arc before hideMenu, so the arc still gets the
            // end of the gesture.
            arcLayout.dispatchTouchEvent(event)
            hideMenu()
            requestDisallowInterceptTouchEvent(false)
        } else if(event.action == MotionEvent.ACTION_MOVE) {
            arcLayout.dispatchTouchEvent(event)
        }
        return true
    }

    /**
     * showButtons is a bit mask. For example, SHOW_ADD alone makes add visible and delete
     * invisible. The arc opens only on the next ACTION_DOWN.
     */
    fun showMenu(showButtons: Int) {
        setButtonVisible(add, showButtons and SHOW_ADD)
        setButtonVisible(delete, showButtons and SHOW_DELETE)
        mainLayout.visibility = View.VISIBLE
    }

    private fun openMenu() {
        val fadeIn = ObjectAnimator.ofFloat(mainLayout, "alpha", 0f, 1f)
            .setDuration(OPEN_MENU_MILLIS)
        fadeIn.start()
        centerArcAtTouch()
        updateAngleOffset()
        arcLayout.animateOpen(500)
    }

    private fun centerArcAtTouch() {
        val width = arcLayout.width
        val height = arcLayout.height
        // Integer halves: width 300 at touch (400, 600) gives left 250, top 450, right 550 and
        // bottom 750. An odd width ends up one pixel narrower.
        arcLayout.left = touchPoint.x.toInt() - width / 2
        arcLayout.top = touchPoint.y.toInt() - height / 2
        arcLayout.right = touchPoint.x.toInt() + width / 2
        arcLayout.bottom = touchPoint.y.toInt() + height / 2
    }

    private fun updateAngleOffset() {
        // If either button is hidden, the fixed offset of 270 degrees is used.
        if (areButtonsHidden()) {
            arcLayout.angleOffset = 3f * ONE_RIGHT_ANGLE
            return
        }

        val width: Float = width.toFloat()
        val x: Float = touchPoint.x
        val y: Float = touchPoint.y
        val thresholdTopBottom: Float = arcLayout.outerRadius * 5f / 4f
        val thresholdLeftRight: Float = arcLayout.outerRadius / 4f
        val widthResponsible: Float = width - 2 * thresholdLeftRight

        // top / bottom
        var result: Float
        val isTopHalf: Boolean
        val arcSpan: Float = arcLayout.angleRange
        // A touch lower than 1.25 outer radii from the top starts at 270 degrees. One nearer the
        // top starts at 90 minus the span.
        if (y - thresholdTopBottom > 0) {
            result = 3f * ONE_RIGHT_ANGLE
            isTopHalf = false
        } else {
            result = ONE_RIGHT_ANGLE - arcSpan
            isTopHalf = true
        }

        // left / center / right
        var offset = 0f
        val thresholdRightStart: Float = width - thresholdLeftRight
        // With width 1000 and outerRadius 200, the side bands are 50 wide and widthResponsible is
        // 900. A touch at x = 500 adds span * 450 / 900, which is half the span. With a span of 90
        // and y = 600 the result is 270 - 45 = 225.
        if (x > thresholdLeftRight && x < thresholdRightStart) {
            val xResponsible: Float = x - thresholdLeftRight
            offset += arcSpan * xResponsible / widthResponsible
        } else if (x > thresholdRightStart)
            offset += arcSpan

        // append offset and set
        result = if (isTopHalf) result + offset else result - offset
        arcLayout.angleOffset = result
    }

    private fun hideMenu() {

        // The arc close animation (200) runs alongside the 200 ms fade-out.
        arcLayout.animateClose(200)
        val fadeOut = ObjectAnimator.ofFloat(mainLayout, "alpha", 1f, 0f)
            .setDuration(OPEN_MENU_MILLIS)
        fadeOut.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                touchPoint.set(0f, 0f)
                val width = arcLayout.width
                val height = arcLayout.height
                // This places the arc wholly left of x = 0, from -1.5 to -0.5 widths, and
                // vertically centred on 0.
                arcLayout.left = 0 - width - width / 2
                arcLayout.top = 0 - height / 2
                arcLayout.right = 0 - width + width / 2
                arcLayout.bottom = 0 + height / 2
                mainLayout.visibility = View.INVISIBLE
                callback?.onClosed()
            }
        })
        fadeOut.start()
    }

    private fun onAddClicked() {
        callback?.onAdd()
    }

    private fun onDeleteClicked() {
        callback?.onDelete()
    }

    /**
     * Returns true when at least one of the two buttons is not visible.
     */
    private fun areButtonsHidden(): Boolean {
        return !((add.visibility == View.VISIBLE) &&
                (delete.visibility == View.VISIBLE))
    }

    private fun setButtonVisible(button: View?, visibility: Int) {
        // Any non-zero masked bit shows the button. INVISIBLE keeps its space in the layout.
        button?.visibility = if (visibility != 0) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Toggles the add button between its remove-from-favorites and add-to-favorites image and
     * hint.
     */
    fun setAsFavorite(isFavorite: Boolean) {
        val imageRes: Int
        val text: String

        if (isFavorite) {
            imageRes = R.drawable.btn_remove_preset
            text = resources
                .getString(R.string.preset_arc_menu_remove_from_favorites)
        } else {
            imageRes = R.drawable.btn_add_preset_small
            text = resources
                .getString(R.string.preset_arc_menu_add_to_favorites)
        }
        add.setCircleImageResource(imageRes)
        add.setHintText(text)
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onAdd()
        fun onDelete()
        fun onClosed()
    }

    companion object {
        /**
         * These are separate bits, so showMenu can take SHOW_ADD or SHOW_DELETE to show both
         * buttons.
         */
        const val SHOW_ADD = 1 shl 5
        const val SHOW_DELETE = 1 shl 6
        private const val OPEN_MENU_MILLIS = 200L
        private const val ONE_RIGHT_ANGLE = 90f
    }
}
