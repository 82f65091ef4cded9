/*
 * Drives a brush panel made of a horizontal grid of stroke styles, brush and eraser toggle
 * buttons, and a face-detect button with an animated bubble tip. User actions go to the
 * BrushPanelCallback set through setBrushPanelCallback. A style pick becomes a width from
 * STROKE_WIDTHS, and a brush or eraser click reports the subclass's brushSize or eraserSize. Views
 * come through getCachedView, which fills viewCache lazily from the fragment's root view, so it
 * finds nothing before onCreateView has inflated the panel. onDestroyView empties the cache, and
 * onLayoutReady places the tip against the face-detect button.
 */
package app.effect.slider

import ag.StyleHolder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import app.ids.ViewIds
import app.util.ResourceUtils
import app.common.TipController
import w.HorizontalGridView
import w.TintableImageView

abstract class BrushPanelFragment : BaseSliderFragment(), TipController.Callback {
    private val styleHolder = StyleHolder()
    private var mTooltipHelper: TipController? = null
    private var mFaceDetectButton: View? = null
    protected var bubbleTip: TextView? = null
    var mListener: BrushPanelCallback? = null
        private set
    abstract val defaultStyleIndex: Int
    abstract val brushSize: Int
    abstract val eraserSize: Int
    /**
     * Index into STROKE_WIDTHS. onActivityCreated first sets it to defaultStyleIndex, and each
     * grid click then replaces it.
     */
    var mSelectedStyle = 0
        private set
    fun setBrushPanelCallback(listener: BrushPanelCallback) {
        mListener = listener
    }

    /**
     * Every call site uses a safe call, so events are dropped while no callback is set.
     */
    abstract class BrushPanelCallback {
        abstract fun onTipShown(anchorView: View)
        abstract fun onTipClick(activity: FragmentActivity)
        abstract fun onBrushSizeChanged(brushSize: Int)
        abstract fun onStrokeWidthChanged(size: Short)
    }

    /**
     * Does nothing for a null root. A TipController is created, with the auto-detect tip text,
     * only when the layout contains a bubbleTip view, and it is shown at once.
     */
    fun initFaceDetectViews(root: View?) {
        if (root != null) {
            mFaceDetectButton = root.findViewById(R.id.FaceDetectBtn)
            bubbleTip = root.findViewById(R.id.bubbleTip)
            if (bubbleTip != null) {
                mTooltipHelper = bubbleTip?.let { TipController(it, R.string.tip_auto_detect, this) }
                mTooltipHelper?.show()
            }
        }
    }

    /**
     * Always answers false to the tip controller's query.
     */
    override fun canShow(): Boolean {
        return false
    }

    override fun onTipFinished() {

    }

    /**
     * Right-aligns the tip under the button, inset by the t16dp dimension. For example, a button
     * at x=500 with width 100, an inset of 48px and a tip width of 200 give x = 500+100-48-200 =
     * 352. It needs both views present and uses window coordinates for the button.
     */
    override fun onLayoutReady() {
        if (bubbleTip != null && mFaceDetectButton != null) {
            val buttonPosition = IntArray(2)
            mFaceDetectButton?.getLocationInWindow(buttonPosition)
            val tipOffset = R.dimen.t16dp
            bubbleTip?.setX((buttonPosition[0] + mFaceDetectButton!!.getWidth() - ResourceUtils.getDimensionPixelSize(tipOffset) - bubbleTip!!.getWidth()).toFloat());
        }
    }

    /**
     * Runs after onCreateView, so the root view exists and getCachedView can find the grid and
     * buttons. The adapter is attached before the click listener and the default selection.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val styleAdapter = styleHolder.createAdapter(activity)
        (getCachedView(ViewIds.BrushStyleGridView) as HorizontalGridView).adapter = styleAdapter
        (getCachedView(ViewIds.BrushStyleGridView) as HorizontalGridView).setOnItemClickListener { parent, view, position, id ->
            mSelectedStyle = position
            styleAdapter.selectedPosition = position
            // For example, a click on position 2 reports a width of 80.
            mListener?.onStrokeWidthChanged(STROKE_WIDTHS[mSelectedStyle])
        }
        // The default style is highlighted and selected but not reported to the callback, so
        // onStrokeWidthChanged fires only for explicit picks.
        mSelectedStyle = defaultStyleIndex
        styleAdapter.selectedPosition = mSelectedStyle
        (getCachedView(ViewIds.BrushStyleGridView) as HorizontalGridView).setSelection(mSelectedStyle)
        (getCachedView(ViewIds.BrushBtn) as TintableImageView).setOnClickListener(
            mBrushClickListener
        )
        (getCachedView(ViewIds.EraserBtn) as TintableImageView).setOnClickListener(
            mEraserClickListener
        )
        // This reads mPanel directly rather than the view cache.
        val detectBtn = mPanel.findViewById<View>(R.id.FaceDetectBtn)
        this.mFaceDetectButton = detectBtn
        if (detectBtn != null) {
            detectBtn.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself on its first call, so onTipShown fires once,
                    // after the button has been measured and laid out.
                    detectBtn.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                    mListener?.onTipShown(detectBtn)
                }
            })
        }
        (getCachedView(ViewIds.FaceDetectBtn) as TintableImageView).setOnClickListener(
            mFaceDetectClickListener
        )
        // Shows the tip only if initFaceDetectViews created a controller earlier.
        mTooltipHelper?.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching. The fragment manager adds the returned view, and mPanel
        // keeps it for onActivityCreated.
        val view = inflater.inflate(R.layout.panel_multi_layer_brush, container, false)
        mPanel = view
        return mPanel
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (mTooltipHelper != null) {
            mTooltipHelper?.stopAnimation()
        }
        // Emptying the cache keeps lookups after a view recreation from returning views of the
        // destroyed hierarchy.
        clearCachedViews()
    }

    private val mFaceDetectClickListener = View.OnClickListener {
        val activity: FragmentActivity? = getActivity()
        if (activity != null) {
            mListener?.onTipClick(activity)
        }
    }

    /**
     * Brush and eraser selection are kept mutually exclusive, and the chosen tool's size goes to
     * the callback.
     */
    private val mBrushClickListener = View.OnClickListener {
        (getCachedView(ViewIds.BrushBtn) as TintableImageView).setSelected(true)
        (getCachedView(ViewIds.EraserBtn) as TintableImageView).setSelected(false)
        if (mListener != null) {
            mListener?.onBrushSizeChanged(brushSize)
        }
    }

    private val mEraserClickListener = View.OnClickListener {
        (getCachedView(ViewIds.BrushBtn) as TintableImageView).setSelected(false)
        (getCachedView(ViewIds.EraserBtn) as TintableImageView).setSelected(true)
        if (mListener != null) {
            mListener?.onBrushSizeChanged(eraserSize)
        }
    }

    override fun clearCachedViews() {
        viewCache.clear()
    }

    /**
     * Delegates to textureRectangle and does nothing when it is null.
     */
    open fun finishStroke() {
        if (textureRectangle != null) {
            textureRectangle?.finishStrokeMode()
        }
    }

    /**
     * Reads the grid's own selected position instead of mSelectedStyle, and falls back to
     * defaultStyleIndex when the grid view cannot be found.
     */
    val selectedStrokeWidth: Short
        get() {
            val view = getCachedView(ViewIds.BrushStyleGridView)
            val selectedPosition =
                if((view) != null) ((view as HorizontalGridView)).getSelectedItemPosition() else defaultStyleIndex
            return STROKE_WIDTHS[selectedPosition]
        }

    /**
     * Only hits are cached. A failed lookup is retried on the next call.
     */
    open fun getCachedView(id: Int): View? {
        var v = viewCache.get(id)
        if (v == null) {
            val root = view
            if (root != null) {
                v = root.findViewById(id)
                if (v != null) {
                    viewCache.put(id, v)
                }
            }
        }
        return v
    }

    companion object {
        /**
         * Five widths, indexed by grid position 0 to 4.
         */
        private val STROKE_WIDTHS = shortArrayOf(
            20, 40, 80, 130,
            170
        )

        /**
         * Returns the same array instance, so writes through it change the widths the panel
         * reports.
         */
        val strokeWidths: ShortArray
            get() = STROKE_WIDTHS
    }
}
