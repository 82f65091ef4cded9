/*
 * Holds the state of a multi-layer photo edit screen and passes slider, tab and panel changes to a
 * GL photo edit view that it finds by id. Views are looked up once through a per-id cache, which
 * is emptied when the view is destroyed, so lookups return null until onCreateView's layout
 * exists. Mode flags are plain fields that outside code flips through the enter, close and exit
 * methods. The seek bar writes the selected object's alpha only while opacity mode is on and an
 * index is selected. Downloaded animation files come in through callbacks and each becomes a
 * masked clip until the shared limit is met, after which refreshEditState enables or disables the
 * preview button.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover

import android.graphics.BitmapFactory
import android.graphics.RectF
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ids.ViewIds
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView
import com.torletro.youperfect.pfphotoedit.MaskedPhotoClip
import com.torletro.youperfect.pfphotoedit.PhotoClip
import com.torletro.youperfect.widgetpool.panel.addphotopanel.AnimationMultiLayer
import com.torletro.youperfect.widgetpool.panel.addphotopanel.MultiLayerPanel

/**
 * The multi-layer photo page of the animation feature room: the GL edit view with its objects,
 * the slider panel under it, and the state of the page's modes (object, opacity, blend, text,
 * animation). The panel (MultiLayerPanel), the selection listener and the animation layer drive it
 * through the members below.
 */
class MultiLayerPage(private val initialArguments: Bundle?) : Fragment() {

    /**
     * The framework uses the no-argument constructor to recreate the fragment, and then only
     * arguments already set on the fragment are used.
     */
    constructor() : this(null)

    /** Applies downloaded animation stickers or effects to the edit view. */
    interface Callbacks {
        fun applyAnimation(
            paths: List<String>, type: PhotoClip.Type, index: Int, isSticker: Boolean,
            guid: String, stickerPos: ArrayList<String>?, jsonPath: String?
        )
    }

    /** Told when the bottom panel changes height. */
    fun interface PanelListener {
        fun onPanelHeightChanged(height: Int)
    }

    /** Told when the animation preview starts or stops. */
    fun interface PlaybackListener {
        fun onPlaybackChanged(playing: Boolean)
    }

    /**
     * Keyed by view id, filled lazily by findCachedViewById and cleared in onDestroyView so views
     * from a destroyed layout are not returned.
     */
    private val viewCache = SparseArray<View>()
    private var playContainer: View? = null
    private var takePhotoView: View? = null
    var pendingAction: Runnable? = null

    var hostFragment: Fragment? = null
        private set
    /**
     * A host set explicitly wins; otherwise this falls back to the parent fragment, which is null
     * when the page is not nested.
     */
    val rootFragment: Fragment? get() = hostFragment ?: parentFragment

    var multiLayerPanel: MultiLayerPanel? = null
    var animationMultiLayer: AnimationMultiLayer? = null
    var animationPanel: Fragment? = null
    var editPanelView: View? = null
        private set
    lateinit var effectSeekBar: SeekBar
        private set
    lateinit var sliderPanelText: TextView
        private set
    lateinit var sliderPanelValue: TextView
        private set

    var isEffectModeFlag = true
    var isObjectMode = false
        private set
    var isOpacityMode = false
        private set
    var isDialogShowingFlag = false
    var isSmartBrushFlag = true
    var isChangingSelection = false
        private set
    var isAnimationMode = false
        private set
    var isStickerAnimation = false
        private set
    var isAnimationPanelShown = false
    var hasObjects = false
    /**
     * -1 means no tab is selected; otherwise this holds the selected tab's view id, as switchTab
     * stores it.
     */
    var currentTab = -1
        private set
    /**
     * -1 means no object is selected; the seek bar writes alpha only when this is 0 or more.
     */
    var selectedIndex = -1
        private set
    val hasPendingAction: Boolean get() = pendingAction != null

    val panelListener = PanelListener { height -> updatePanelHeight(height) }
    /**
     * Shows the play container and hides the take-photo view while playing, and the reverse when
     * stopped; a view that was never set is skipped.
     */
    val pageListener = PlaybackListener { playing ->
        playContainer?.visibility = if (playing) View.VISIBLE else View.GONE
        takePhotoView?.visibility = if (playing) View.GONE else View.VISIBLE
    }

    /** Adds each file as a clip of the edit view, up to the page's animation limit. */
    val callbacks: Callbacks = object : Callbacks {
        override fun applyAnimation(
            paths: List<String>, type: PhotoClip.Type, index: Int, isSticker: Boolean,
            guid: String, stickerPos: ArrayList<String>?, jsonPath: String?
        ) {
            // Adds nothing when the edit view is not in the layout yet.
            val editView = findCachedViewById(ViewIds.photoEditView) as? GLPhotoEditView ?: return
            for (path in paths) {
                // The check runs before each file against the edit view's current count, so a
                // batch can stop part way through.
                if (isAnimationLimitReached()) {
                    break
                }
                // A file that cannot be decoded is skipped, and the loop moves on to the next
                // path.
                val bitmap = BitmapFactory.decodeFile(path) ?: continue
                // The rect is left -1, top 1, right 1, bottom -1: the full -1 to 1 range on both
                // axes, with top above bottom.
                val clip = MaskedPhotoClip(context, RectF(-1f, 1f, 1f, -1f), guid)
                clip.mIsAnimation = true
                clip.setImage(bitmap, true)
                editView.addRectangle(clip)
            }
            // refreshEditState sets this again and also enables or disables the preview button.
            hasObjects = editView.currentObjCount != 0
            refreshEditState()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Constructor arguments are copied only when none are set, so arguments the framework
        // restored are kept.
        if (arguments == null && initialArguments != null) {
            arguments = initialArguments
        }
        val root = inflater.inflate(R.layout.multi_layer_page, container, false)
        effectSeekBar = root.findViewById(R.id.EffectSeekBar)
        sliderPanelText = root.findViewById(R.id.sliderPanelText)
        sliderPanelValue = root.findViewById(R.id.sliderPanelValue)
        editPanelView = root.findViewById(R.id.panelContainer)
        // The comparison ignores case; a missing bundle or key gives a null receiver, for which
        // this equals returns false, so sticker mode starts off.
        isStickerAnimation = arguments?.getString("EXTRA_KEY_ANIMATION_TAB").equals("sticker", true)
        effectSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The label follows every change, including changes made in code by selectObject.
                sliderPanelValue.text = progress.toString()
                if (fromUser && isOpacityMode && selectedIndex >= 0) {
                    // Progress is divided by 100, so 40 becomes alpha 0.4. Only user drags write
                    // alpha, so progress set in code never writes back, and requestRender redraws
                    // the change.
                    editView()?.getObjectAt(selectedIndex)?.alpha = progress / 100f
                    editView()?.requestRender()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    fun setPlayContainer(view: View?) {
        playContainer = view
    }

    fun setTakePhotoView(view: View?) {
        takePhotoView = view
    }

    fun setHostFragment(fragment: Fragment?) {
        hostFragment = fragment
    }

    /** A view of the page looked up once by id; null before the view exists. */
    fun findCachedViewById(id: Int): View? {
        // A cached view is returned even after it leaves the hierarchy; only onDestroyView empties
        // the cache.
        viewCache[id]?.let { return it }
        // Misses are not cached, so an id missing from the layout is searched for again on each
        // call.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache.put(id, found)
        return found
    }

    private fun editView(): GLPhotoEditView? = findCachedViewById(ViewIds.photoEditView) as? GLPhotoEditView

    fun updateSelection(index: Int) {
        selectedIndex = index
        refreshEditState()
    }

    fun enterObjectMode(index: Int) {
        isObjectMode = true
        selectObject(index)
    }

    fun selectObject(index: Int) {
        // Raised only while the slider is updated to match the new selection.
        isChangingSelection = true
        selectedIndex = index
        // An index out of range, including -1, leaves the slider unchanged. Otherwise alpha is
        // shown as a whole percentage, truncated: 0.255 becomes 25.
        editView()?.let { if (index in 0 until it.currentObjCount) effectSeekBar.progress = (it.getObjectAt(index).alpha * 100).toInt() }
        isChangingSelection = false
    }

    fun leaveObjectMode() {
        isObjectMode = false
        selectedIndex = -1
    }

    fun closeObjectMode() {
        leaveObjectMode()
        // Unlike leaveObjectMode, this also returns the panel to its empty bar.
        multiLayerPanel?.showPanel(MultiLayerPanel.PanelIndex.EMPTY_BAR, true)
    }

    fun closeOpacityMode() {
        isOpacityMode = false
        updateSliderPanel(false)
    }

    fun exitBlendMode() {
        isDialogShowingFlag = false
        updateSliderPanel(false)
    }

    fun exitAddText() {
        // The tab is cleared only if the text tab is current; unlike switchTab, no view is
        // deselected here.
        if (currentTab == R.id.AddTextBtn) {
            currentTab = -1
        }
    }

    fun closeLayerPanel() {
        isAnimationPanelShown = false
        // Turning animation mode off also clears sticker animation before the tabs and slider are
        // reset.
        setAnimationModeEnabled(false)
        switchTab(-1)
        updateSliderPanel(false)
    }

    /** Selects the tab with this view id (-1: none): the tab's view is selected, the others not. */
    fun switchTab(id: Int) {
        // The old tab is deselected before the new one is selected, so switching to the current id
        // leaves it selected.
        val old = currentTab
        currentTab = id
        if (old != -1) findCachedViewById(old)?.isSelected = false
        if (id != -1) findCachedViewById(id)?.isSelected = true
    }

    fun runPendingAction() {
        val action = pendingAction
        // The field is cleared before the action runs, so the action can queue a new one without
        // losing it, and each action runs at most once.
        pendingAction = null
        action?.run()
    }

    fun setAnimationModeEnabled(enabled: Boolean) {
        isAnimationMode = enabled
        // Disabling always clears sticker animation. Enabling takes the animation layer's mode, or
        // keeps the current value when no layer is set.
        isStickerAnimation = enabled && (animationMultiLayer?.isStickerMode ?: isStickerAnimation)
    }

    fun updateSliderPanel(visible: Boolean) {
        findCachedViewById(ViewIds.sliderPanelContainer)?.visibility = if (visible) View.VISIBLE else View.GONE
        // The label is resynced here because a hidden slider's value may have changed in code.
        sliderPanelValue.text = effectSeekBar.progress.toString()
    }

    /** The slider shows the play speed only while an animation is applied. */
    fun updateAnimationProgress(enabled: Boolean) {
        effectSeekBar.isEnabled = enabled
        findCachedViewById(R.id.previewBtn)?.isEnabled = enabled
    }

    fun updatePanelHeight(height: Int) {
        val edit = findCachedViewById(ViewIds.photoEditView) ?: return
        // Only layouts with margin params are adjusted; otherwise the call does nothing.
        val lp = edit.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        lp.bottomMargin = height
        edit.layoutParams = lp
    }

    /** The eraser's stroke width goes to the brush once the view that shows it has its size. */
    fun updateStrokeWidth(view: View, strokeWidth: Short) {
        // A view of zero width has not been laid out yet, so the call is dropped, not deferred.
        if (view.width > 0) {
            editView()?.brush?.updateStrokeSize(strokeWidth)
        }
    }

    /**
     * A missing edit view counts as zero clips, so in that case the limit is reached only when it
     * is zero or less.
     */
    fun isAnimationLimitReached(): Boolean = (editView()?.animationStickerCount ?: 0) >= getStaticAnimationLimit()

    fun refreshEditState() {
        val editView = editView() ?: return
        hasObjects = editView.currentObjCount != 0
        findCachedViewById(R.id.previewBtn)?.isEnabled = hasObjects
    }

    companion object {
        /**
         * Computed once on first access and then shared by every page in the process.
         */
        private val limit: Int by lazy(MaxAnimationLimitCountInit)

        /** How many animated clips one photo takes, by the device's memory. */
        @JvmStatic
        fun getStaticAnimationLimit(): Int = limit
    }
}
