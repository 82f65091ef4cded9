/*
 * Provides a base fragment for beauty panels that pair one intensity slider with a horizontal list
 * of sub-items. In onActivityCreated it copies the stored intensity onto the slider, builds the
 * sub-item adapter, registers a touch-status listener and, unless restored, runs a first preview.
 * Subclasses decide how intensity is read from and written into MakeupLookSettings and which
 * beautifier feature the style task runs. A user slider move writes the new intensity into edit()
 * and starts a preview task; previewPending stays set until that task's cleanup callback clears
 * it. Image state changes push the session's stored intensity back onto the slider and into
 * edit().
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.appinfo.PfCommons
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel
import app.beautifier.EditingSessionPanel
import app.colorlist.SelectableAdapter
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent
import com.torletro.youcammakeup.kernelctrl.status.SessionState
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.google.common.util.concurrent.ListenableFuture
import app.editflow.ScrollHelper
import app.editflow.UiActions
import app.futures.DefaultFutureCallback
import app.futures.FutureCallbacks
import intents.ActivityLauncher
import app.util.ActivityUtils
import w.dialogs.BusyIndicatorDialog
import io.reactivex.Single

/**
 * Subclasses must supply getIntensityFromState, applyIntensity, getTaskType and
 * onSkuSelectionChanged; items defaults to an empty list.
 */
abstract class BeautySliderPanel : EditingSessionPanel() {

    /**
     * Assigned only in setupAdapter, after the activity-alive check passes; isAdapterReady() must
     * guard every other access.
     */
    protected lateinit var reshapeSubItemAdapter: ReshapeSubItemAdapter

    protected open val items: List<ReshapeSubItemAdapter.ReshapeItem> = emptyList()

    /**
     * Always returns true after selecting the clicked holder's adapter position.
     */
    private fun onItemClick(panel: BeautySliderPanel, v: SelectableAdapter.SelectableViewHolder): Boolean {
        panel.selectItem(v.adapterPosition)
        return true
    }

    /**
     * Marks the position in the adapter and scrolls only when it is off screen. It then writes
     * this panel's itemSubType to the StatusManager and refreshes the slider state.
     */
    protected fun selectItem(i: Int) {
        reshapeSubItemAdapter.setSelectedPosition(i)
        if (!ScrollHelper.isItemShown(recyclerView, i)) {
            ScrollHelper.postScrollIntoViewDefault(recyclerView, i)
        }
        this.updateEditState()
        this.refreshSliderState()
    }

    /**
     * Returns the first item whose subType equals the StatusManager's current subType. For
     * example, subTypes [A, B, C] with B current give 1; no match or an empty list gives 0.
     */
    fun findCurrentItemIndex(): Int {
        for (i in 0 until reshapeSubItemAdapter.itemCount) {
            if (reshapeSubItemAdapter.getItem(i).subType == StatusManager.getDefault().itemSubType) {
                return i
            }
        }

        return 0
    }

    protected fun setupAdapter() {
        // An early return leaves reshapeSubItemAdapter uninitialized, so isAdapterReady() stays
        // false and later refreshes do nothing.
        if (!ActivityUtils.isActivityAlive(activity)) {
            return
        }

        // With no item animator, notifyDataSetChanged redraws the items without change animations.
        recyclerView.itemAnimator = null

        reshapeSubItemAdapter = ReshapeSubItemAdapter(activity!!, items, beautyMode)

        reshapeSubItemAdapter.setClickActionForAll { viewHolder -> onItemClick(this@BeautySliderPanel, viewHolder) }
        // Selection and scrolling run here, before the adapter is attached to the RecyclerView.
        selectItem(findCurrentItemIndex())

        // Waits for a layout so the RecyclerView has a real width and height to measure against.
        // The listener removes itself, so this runs only once.
        recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                recyclerView.removeOnLayoutChangeListener(this)
                recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                measureAndDistribute(recyclerView, reshapeSubItemAdapter)
                // The adapter is attached only after measureAndDistribute has given the items
                // their widths.
                PfCommons.post { recyclerView.adapter = this@BeautySliderPanel.reshapeSubItemAdapter }
            }
        })
    }

    /**
     * Gives the seek bar a UiActions callback with the processing message. It then reads the
     * stored intensity, truncates it (37.9 becomes 37), shows it on the slider and writes that
     * same integer back through applyIntensity.
     */
    open fun updateSliderFromEdit() {
        UiActions.forEditActivity(this)
            .withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId)
            .build()
            .let { seekBarUnit.setCallback(it) }

        val makeupState = edit()
        val intensity = getIntensityFromState(makeupState).toInt()

        this.seekBarUnit.progressValue = intensity
        applyIntensity(edit(), intensity)
    }

    abstract fun getIntensityFromState(makeupState: MakeupLookSettings): Float

    /**
     * Runs the slider first, then the adapter. refreshAdapterIfNeeded does nothing when
     * setupAdapter returned early.
     */
    protected open fun initSliders() {
        updateSliderFromEdit()
        setupAdapter()
        refreshAdapterIfNeeded()
        onSliderRefreshed()
    }

    override fun getTaskFuture(): ListenableFuture<BeautifierTaskInfo> {
        // Flags SKU settings on the edit state before the base class builds the task; allowsSku()
        // is false unless a subclass overrides it.
        edit().setHasSkuSettings(this.allowsSku())
        return super.getTaskFuture()
    }

    override fun onImageStateChanged(result: ImageStateChangedEvent) {
        super.onImageStateChanged(result)
        // Acts only when the event carries a new state and reports a change.
        result.newState?.let { newState ->
            if (!result.isChanged()) {
                return
            } else {
                onSessionStateChanged(newState)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initSliders()
        registerStatusListener()
        // busyIndicator is passed for both arguments, so while it is false the first preview shows
        // no busy dialog and records no history.
        if (!restored) {
            updatePreview2(busyIndicator, busyIndicator)
                .let {
                    FutureCallbacks.addCallback(it, object : DefaultFutureCallback<BeautifierTaskInfo>() {
                        override fun onSuccess(result: BeautifierTaskInfo?) {
                            this@BeautySliderPanel.onPreviewUpdated()
                        }

                        override fun onFailure(error: Throwable) {
                            Log.e("BeautySliderPanel", "updatePreview failed", error)
                        }
                    })
                }
        }
    }

    /**
     * Unregisters before super.onDestroyView, then empties the cached views map.
     */
    override fun onDestroyView() {
        unregisterStatusListener()
        super.onDestroyView()
        clearViews()
    }

    override fun onResume() {
        super.onResume()
        refreshAdapterIfNeeded()
    }

    /**
     * Guards against an adapter that setupAdapter never created.
     */
    protected open fun refreshAdapterIfNeeded() {
        if (isAdapterReady()) {
            reshapeSubItemAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Reads intensity from the new session's data-edit center, not from edit(), then truncates it
     * and writes it into edit().
     */
    open fun onSessionStateChanged(newState: SessionState) {
        val makeupState = newState.getDataEditCenter()
        val intensity = getIntensityFromState(makeupState).toInt()
        setSliderProgress(intensity)
        applyIntensity(edit(), intensity)
    }

    /**
     * recordHistory true builds a task with history, preview and history update; false builds a
     * preview-only task.
     */
    protected open fun updatePreview2(withBusyIndicator: Boolean, recordHistory: Boolean): ListenableFuture<BeautifierTaskInfo> {
        val taskInfo = (if (recordHistory)
            BeautifierTaskInfo.builder().withHistory().withPreview().withHistoryUpdate()
        else
            BeautifierTaskInfo.builder().withPreview()).build()
        // The style task gets a new MakeupLookSettings built from edit(), not the edit() object
        // itself.
        val makeupLook = MakeupLookSettings(edit())
        return beautifyFromStylist(Stylist.StyleTask.Builder(makeupLook, taskInfo).showBusyIndicator(withBusyIndicator).busyText(BusyIndicatorDialog.Text.PROCESSING.stringResId).feature(getTaskType()).build())
            .let { FutureCallbacks.addCallback<BeautifierTaskInfo>(it, object : DefaultFutureCallback<BeautifierTaskInfo>() {
                // Clearing previewPending here lets the seek bar's isBusy() become false again
                // once the task finishes.
                override fun cleanup() {
                    setPreviewPending(false)
                }
            })
        }
    }

    abstract fun applyIntensity(makeupState: MakeupLookSettings, intensity: Int)

    abstract fun getTaskType(): Stylist.BeautifierFeature

    /**
     * True only for intensity -1000 with progress 0.
     */
    fun isZeroProgressAtMinus1000(currentIntensity: Int, progress: Int) = currentIntensity == -1000 && progress == 0

    /**
     * True only for intensity -1 with progress 0.
     */
    fun isZeroProgressAtDefault(currentIntensity: Int, progress: Int) = currentIntensity == -1 && progress == 0

    /**
     * Lazy, so registerStatusListener and unregisterStatusListener add and remove the same
     * instance.
     */
    protected val editViewTouchStatusListener: EditViewTouchStatusListener by lazy { EditViewTouchStatusListener() }

    inner class EditViewTouchStatusListener : StatusManager.FlagListener {

        override fun onLoadingChanged(isTouching: Boolean) {
            // The seek bar is disabled while the flag reports touching.
            seekBarUnit.setSeekEnabled(!isTouching)
        }
    }

    override fun allowsSku(): Boolean {
        return false
    }

    open fun onSliderRefreshed() {
    }

    open fun onPreviewUpdated() {
    }

    /**
     * Reacts only to user moves once isPanelReady() is true. For example, progress 40 with isFinal
     * false sets pending, writes 40 into edit(), previews with history and calls
     * onIntensityCommitted. With isFinal true it previews without history and skips that hook.
     */
    open val seekBarUnit: SeekBarUnit by lazy { object : SeekBarUnit.FirstSeekBarUnit(this.getView()) {

        override fun onProgressApplied(progress: Int, fromUser: Boolean, isFinal: Boolean) {
            if (fromUser && isPanelReady()) {
                setPreviewPending(true)
                applyBaseEvent()
                applyIntensity(edit(), progress)
                updatePreview2(false, !isFinal)
                if (!isFinal) {
                    onIntensityCommitted()
                }
            }
        }

        override fun isBusy(): Boolean {
            // Busy while the base unit is busy or a preview task is still pending.
            return super.isBusy() || isPreviewPending()
        }
    } }

    @MainThread
    protected open fun onIntensityCommitted() {
    }

    /**
     * Looked up on first use, so the panel's view must already exist.
     */
    protected val recyclerView: RecyclerView by lazy { this.findViewByIdCompat(R.id.panel_bottom_area) as RecyclerView }

    private val skuPanelListener: SkuPanel.SkuCallback = object : SkuPanel.SkuCallbackAdapter() {

        override fun onPageView() {
            onSkuSelectionChanged()
        }
    }

    override fun getSkuPanelState(): SkuPanel.SkuCallback {
        return skuPanelListener
    }

    override fun onSkuChanged() {
        // Resets only the slider; the edit state keeps its intensity.
        this.seekBarUnit.progressValue = 0
    }

    protected abstract fun onSkuSelectionChanged()

    protected fun isAdapterReady(): Boolean {
        // Property-reference check on the lateinit field, so it never throws.
        return ::reshapeSubItemAdapter.isInitialized
    }

    fun registerStatusListener() {
        StatusManager.getDefault().addFlagListener(editViewTouchStatusListener)
    }

    fun unregisterStatusListener() {
        StatusManager.getDefault().removeFlagListener(editViewTouchStatusListener)
    }

    open fun clearViews() {
        views.clear()
    }

    /**
     * Cleared by clearViews when the view is destroyed.
     */
    val views: MutableMap<Int, View> = LinkedHashMap()
    private var busyIndicator = false
    private var previewPending = false
    private var restored = false

    fun setBusyIndicator(busyIndicator: Boolean) {
        this.busyIndicator = busyIndicator
    }

    protected fun setPreviewPending(isPending: Boolean) {
        previewPending = isPending
    }

    fun isPreviewPending() = previewPending

    /**
     * The JvmName keeps this getter from clashing with the isPreviewPending() function on the JVM.
     */
    protected val isPreviewPending: Boolean
        @JvmName("previewPendingFlag") get() = previewPending

    /**
     * Same JvmName reason as above, for isAdapterReady().
     */
    protected val isAdapterReady: Boolean
        @JvmName("adapterReadyFlag") get() = isAdapterReady()

    /** The sub-item list; check isAdapterReady first. */
    protected val subItemAdapter: ReshapeSubItemAdapter
        get() = reshapeSubItemAdapter

    /** The edit state this panel changes. */
    protected fun edit(): MakeupLookSettings = editData

    /** True once the view and the sub-item list are made, so slider moves can be applied. */
    fun isPanelReady(): Boolean = view != null && isAdapterReady()

    /** Puts the slider back to zero (the edit state is left as it is). */
    protected open fun resetIntensity() {
        setSliderProgress(0)
    }

    /** Puts the stored intensity of the edit state back on the slider. */
    protected open fun restoreIntensity() {
        setSliderProgress(getIntensityFromState(edit()).toInt())
    }

    /** Runs the preview of the current edit state and records it in the history. */
    protected fun updatePreview(): ListenableFuture<BeautifierTaskInfo> = updatePreview2(busyIndicator, true)

    /** Runs the style task like beautifyFromStylist, as a Single of its result. */
    protected fun applyStyleToSingle(task: Stylist.StyleTask): Single<BeautifierTaskInfo> = Single.fromFuture(beautifyFromStylist(task))

    /** Marks that the user is adjusting the effect (for the apply event). */
    protected fun notifyAdjusting() {
        applyBaseEvent()
    }

    open fun refreshSliderState() {
        this.onSliderRefreshed()
    }

    open fun setSliderProgress(intensity: Int) {
        this.seekBarUnit.progressValue = intensity
    }

    protected open fun getFakeToastText(): String {
        // Empty by default; this text is passed to the in-app web store when the fake-toast
        // container is clicked.
        return ""
    }

    protected fun setRestored(p: Boolean) {
        this.restored = p
    }

    protected fun updateEditState() {
        // Publishes this panel's itemSubType, which findCurrentItemIndex later matches against.
        StatusManager.getDefault().itemSubType = itemSubType
    }

    protected val freeTrialFakeToastTextView: TextView by lazy { this.findViewByIdCompat(R.id.freeTrialFakeToastTextView) as TextView }

    protected val freeTrialFakeToastContainer: LinearLayout by lazy {
            val view = this.findViewByIdCompat(R.id.freeTrialFakeToastContainer) as LinearLayout
            // The click listener is set once, on the container's first lazy access.
            view.setOnClickListener { ActivityLauncher.startIapWebStore(activity, getFakeToastText()) }
            view
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container, as fragments require.
        return inflater.inflate(R.layout.panel_beautifier_slider, container, false)
    }

    companion object {

        // Measures every item, then spreads the spare width evenly; the last item takes the remainder.
        private fun measureAndDistribute(view: RecyclerView, adapter: ReshapeSubItemAdapter) {
            val widths = ArrayList<Int>()
            // Starts from the width inside the RecyclerView's padding and subtracts each item's
            // width from it.
            var width = view.width - view.paddingStart - view.paddingEnd
            for (i in 0 until adapter.itemCount) {
                // Each item gets its own view holder, which is used only for measuring.
                val holder = adapter.createViewHolder(view, adapter.getItemViewType(i))
                adapter.bindViewHolder(holder, i)
                // Width is unconstrained and height is at most the RecyclerView's height, giving
                // each item its natural width.
                holder.itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(view.height, View.MeasureSpec.AT_MOST)
                )
                // The layout call makes itemView.width equal to the measured width read next.
                holder.itemView.layout(0, 0, holder.itemView.measuredWidth, holder.itemView.measuredHeight)
                widths.add(holder.itemView.width)
                width -= holder.itemView.width
            }
            // Integer share of the spare width; 0 when there are no items.
            val tempWidth = if (adapter.itemCount > 0) width / adapter.itemCount else 0
            // Widths are handed to the adapter only when there is spare width; otherwise
            // setItemWidths is never called.
            if (width > 0) {
                for (j in widths.indices) {
                    if (j == widths.size - 1) {
                        // The last item gets what integer division left over. For example, 10
                        // spare pixels over 3 items gives a share of 3, so the first two items
                        // gain 3 each and the last gains 10 - 3*2 = 4.
                        widths[j] = widths[j] + width - tempWidth * (adapter.itemCount - 1)
                    } else {
                        widths[j] = widths[j] + tempWidth
                    }
                }
                adapter.setItemWidths(widths)
            }
        }

        @JvmStatic
        fun applyBaseEvent() {
            YMKApplyBaseEvent.markSaveChanged()
        }
    }
}
