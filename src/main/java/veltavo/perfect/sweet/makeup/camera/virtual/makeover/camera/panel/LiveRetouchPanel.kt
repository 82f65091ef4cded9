/*
 * Runs the live-camera retouch panel: a RecyclerView of beauty modes, a Left/Overall/Right detail
 * button row that can collapse into a single label, and two seek bars (a one-sided bar and a
 * two-way bar with a tappable center) whose values are applied to the camera. Tapping an item
 * reaches the shared listener, which assigns currentMode; the observable currentMode then sends a
 * page-view event and calls updateUiForMode, which picks the seek bar and sets its progress.
 * Dragging a bar stores the intensity in RetouchHelper and applies a payload at once. Releasing it
 * saves the values to PreferenceHelper, may open the live retouch IAP panel, and sends a tryout
 * event on a background scheduler. Settings must be loaded in onActivityCreated before initUi. The
 * list shown switches between photo and video sets, depending on videoMode and isPreviewAllowed.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.beauty.settings.LiveBaseFragment
import app.content.RangeOffsetMapper
import app.editflow.ScrollHelper
import app.livepreview.StateListener
import app.makeup.background.OffIntensity
import app.util.StringUtils2
import app.util.ViewSet
import app.colorlist.SelectableAdapter
import analytics2.FeatureRoomPageViewEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.LiveRetouchAdapter.Item
import ycl.daltarex.clflurry.CLFlurryAgentHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.SkinSmoothSeekBar
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.LiveSettings
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import rx.SingleObservers
import kotlin.properties.Delegates
import io.reactivex.Single
/**
 * 实时界面-美化Panel
 *
 */
class LiveRetouchPanel(isVideoMode: Boolean) : LiveBaseFragment(), StateListener {

    companion object {
        private val TAG = "LiveRetouchPanel"
    }

    //----------------------------------------------------------------------------------------------
    // Lifecycle
    //----------------------------------------------------------------------------------------------
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only wires views here; the click listeners read currentMode and detailButton at click
        // time, so they act on whatever mode is selected then.
        Log.debug(TAG, "onCreateView(): isVideoMode = ${videoMode}")


        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        panel = inflater.inflate(R.layout.panel_live_retouch, container, false)
        recyclerView = panel.findViewById<RecyclerView>(R.id.retouchMenu).apply {
            // With no item animator, selection changes in the adapter are redrawn at once, without
            // RecyclerView's default change animation.
            itemAnimator = null
        }

        detailButtonBackground = panel.findViewById(R.id.detailButtonBackground)
        // Full pixel width of the detail button background; animateSelectedLabel shrinks it to a
        // third and restoreDetailButtons grows it back to this value.
        detailButtonWidth = resources.getDimension(R.dimen.t186dp).toInt()

        selectedButton = panel.findViewById(R.id.detailSelectedButton)
        // Tapping the collapsed label expands the row back into the three detail buttons.
        selectedButton.setOnClickListener { _ ->
            restoreDetailButtons()
        }
        // Hidden until animateSelectedLabel shows it.
        selectedButton.visibility = View.GONE

        retouchDetailButtonsContainer = panel.findViewById(R.id.retouchDetailButtonsContainer)

        detailAdjustLeftView = panel.findViewById<TextView>(R.id.detailAdjustLeftButton).apply {
            // The check runs before selectDetailButton, so the first tap on a button only selects
            // it, and a second tap on the already-selected button collapses the row into a label
            // with its name.
            setOnClickListener { _ ->
                if (detailButton == DetailButton.LEFT) {
                    // Lip height uses upper/lower wording instead of left/right, matching the
                    // texts set in updateUiForMode.
                    animateSelectedLabel(getString(if (RetouchHelper.getBaseMode(currentMode) == BeautyMode.LIP_HEIGHT) R.string.upper else R.string.left))
                }
                selectDetailButton(DetailButton.LEFT)
            }
        }
        detailAdjustOverallView = panel.findViewById<TextView>(R.id.detailAdjustCenterButton).apply {
            // Same pattern as the left button: a repeat tap collapses the row into the "overall"
            // label.
            setOnClickListener { _ ->
                if (detailButton == DetailButton.OVERALL) {
                    animateSelectedLabel(getString(R.string.overall))
                }
                selectDetailButton(DetailButton.OVERALL)
            }
        }
        detailAdjustRightView = panel.findViewById<TextView>(R.id.detailAdjustRightButton).apply {
            // Mirror of the left button, with "lower" for lip height.
            setOnClickListener { _ ->
                if (detailButton == DetailButton.RIGHT) {
                    animateSelectedLabel(getString(if (RetouchHelper.getBaseMode(currentMode) == BeautyMode.LIP_HEIGHT) R.string.lower else R.string.right))
                }
                selectDetailButton(DetailButton.RIGHT)
            }
        }


        return panel
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // When the preview is allowed, leaving the panel asks RetouchHelper to apply the live
        // retouch to the camera once more.
        if (isPreviewAllowed()) {
            RetouchHelper.applyLiveRetouch(cameraCtrl)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.debug(TAG, "onActivityCreated():")
        super.onActivityCreated(savedInstanceState)

        // Must precede initUi: initAdapter selects an item, which runs updateUiForMode, and that
        // reads savedIntensity and the RetouchHelper intensities filled in here.
        loadSettings()
        initUi()
    }

    override fun onResume() {
        super.onResume()

        // Runs only when the preview is not allowed. currentModeList then always yields the photo
        // list, so both branches rebuild the adapter from it, keeping the current selection, and
        // then save settings.
        if (!isPreviewAllowed()) {
            if (videoMode) {
                showVideoModeUi()
            } else {
                showPhotoModeUi()
            }
            saveSettings()
        }
    }

    override fun onCancelled() = Unit

    //----------------------------------------------------------------------------------------------
    // Implementations
    //----------------------------------------------------------------------------------------------
    override fun onFlingDirection(direction: FlingGestureListener.Direction?) = Unit

    /**
     * Empty page name.
     */
    override fun getPageName() = ""


    override fun onCompleted() = Unit


    override fun getContentView(): View? {
        // Null when the fragment view does not exist yet or has been destroyed.
        Log.debug(TAG, "getViewForTransition():")
        return view?.findViewById<View>(R.id.transitionContainer)
    }

    override fun onPageReset() {
        Log.debug(TAG, "onEffectReset():")
        // The isInitialized guards are needed because the bars are only bound in initSeekBars,
        // after onActivityCreated. These progress changes are programmatic, so the listeners only
        // refresh the label and apply no intensity.
        if (::normalSeekBar.isInitialized) {
            // Skin smoother resets to 70; every other one-sided mode resets to 0.
            normalSeekBar.progress = if (currentMode != BeautyMode.SKIN_SMOOTHER) 0 else 70
        }
        if (::twoWaySeekBar.isInitialized) {
            // The two-way bar goes to the raw position that stands for intensity 0.
            twoWaySeekBar.progress = RangeOffsetMapper.applyOffset(0)
        }
    }

    //----------------------------------------------------------------------------------------------

    override fun getBeautyMode() = currentMode

    override fun canShowLivePanel() = true

    //----------------------------------------------------------------------------------------------
    // Views
    //----------------------------------------------------------------------------------------------
    private lateinit var seekBarValue: TextView
    /**
     * Used for the modes listed in usesNormalSeekBar; its raw progress is the intensity itself.
     */
    private lateinit var normalSeekBar: SkinSmoothSeekBar
    /**
     * Raw range is 0..220 (set in initSeekBars); RangeOffsetMapper converts between raw progress
     * and signed intensity in both directions.
     */
    private lateinit var twoWaySeekBar: SeekBar
    /**
     * Tapping this view resets the two-way intensity to zero (see bindReshapeCenterClick).
     */
    private lateinit var reshapeSeekBarCenterRegion: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var detailButtonBackground: View
    private lateinit var selectedButton: TextView
    private lateinit var retouchDetailButtonsContainer: LinearLayout
    private lateinit var detailAdjustLeftView: TextView
    private lateinit var detailAdjustOverallView: TextView
    private lateinit var detailAdjustRightView: TextView
    /**
     * Each ViewSet groups the views of one bar kind, so updateUiForMode can show one group and
     * hide the other together.
     */
    private lateinit var normalSeekBarViews: ViewSet
    private lateinit var twoWaySeekBarViews: ViewSet

    private lateinit var liveRetouchAdapter: LiveRetouchAdapter

    private lateinit var panel: View

    /**
     * Set in onCreateView from a dimension resource, in pixels.
     */
    private var detailButtonWidth = 0

    /**
     * Last chosen detail button. Repeat taps compare against it, and
     * showPhotoModeUi/showVideoModeUi reapply it after the list is rebuilt.
     */
    private var detailButton = DetailButton.OVERALL
    /**
     * Skin smoother level, kept here rather than in RetouchHelper and saved through
     * PreferenceHelper; 0 means the smoothing filter is off.
     */
    private var savedIntensity = 0


    //----------------------------------------------------------------------------------------------
    // Initialization
    //----------------------------------------------------------------------------------------------

    private var videoMode = isVideoMode


    //----------------------------------------------------------------------------------------------
    // Mode List
    //----------------------------------------------------------------------------------------------
    private var currentMode: BeautyMode by Delegates.observable(BeautyMode.UNDEFINED) { _, old, new ->
        if (old != new) {
            // Only runs when the value really changes, so assigning the same mode again sends no
            // event and leaves the UI alone.
            Log.debug(TAG, "onCurrentModeChanged(): old = ${old}, new = ${new}")
            FeatureRoomPageViewEvent(RetouchHelper.getEventFeature(new)).send()
            updateUiForMode(old, new)
        }
    }

    /**
     * A bundle that arrives after the adapter exists reselects the item at once; an earlier one is
     * ignored here and read later by initAdapter from pendingBundle.
     */
    override fun setPendingBundle(bundle: Bundle?) {
        super.setPendingBundle(bundle)
        restoreSelection(bundle)
    }

    private fun initUi() {
        Log.debug(TAG, "initUI():")
        // Seek bars must be bound first: initAdapter selects an item, and the resulting
        // updateUiForMode touches the lateinit seek bar fields.
        initSeekBars()
        initAdapter()

    }


    private fun initSeekBars() {
        Log.debug(TAG, "initSeekBars():")
        seekBarValue = panel.findViewById(R.id.seekBarValue)
        normalSeekBar = panel.findViewById(R.id.skinSmoothSeekBar)
        twoWaySeekBar = panel.findViewById(R.id.reshapeSeekBar)
        reshapeSeekBarCenterRegion = panel.findViewById(R.id.reshapeSeekBarCenterRegion)
        SeekBarUnit.applyColorToBar(twoWaySeekBar, androidx.core.content.ContextCompat.getColor(Globals.getInstance().applicationContext, R.color.white))
        // The mapper converts the 0..220 raw range to signed intensity, so intensity 0 sits at the
        // raw position applyOffset(0).
        twoWaySeekBar.max = 220
        normalSeekBarViews = ViewSet.ofViews(normalSeekBar)
        twoWaySeekBarViews = ViewSet.ofViews(twoWaySeekBar, reshapeSeekBarCenterRegion)
        // Both bars keep their listeners at all times; each listener returns early when the
        // current mode belongs to the other bar kind.
        twoWaySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (usesNormalSeekBar(currentMode)) {
                    return
                }

                // Converts the raw position to the signed intensity that the label shows and that
                // is stored.
                val offsetIntensity = RangeOffsetMapper.removeOffset(progress)
                seekBarValue.text = offsetIntensity.toString()
                // Only user drags apply the value. Programmatic changes from applyIntensity or
                // updateUiForMode just refresh the label, so applyIntensity setting progress
                // cannot call itself again.
                if (fromUser) {
                    applyIntensity(offsetIntensity)
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (usesNormalSeekBar(currentMode)) {
                    return
                }

                // Settings are saved on release rather than on every progress step.
                saveSettings()

                // When the preview is allowed, each release opens the live retouch IAP panel; the
                // cast requires cameraCtrl to be a CameraCtrl.
                if (isPreviewAllowed()) {
                    val info = IAPStruct.PayloadPreviewInfo()
                    info.type = "facereshape"
                    info.sourceType = "livecam_reshape_panel"
                    info.backAction = "hide"
                    (cameraCtrl as CameraCtrl).showLiveRetouchIAPPanel(info)
                }

                // Reports the intensity that the drag stored in RetouchHelper for the current
                // mode.
                sendTryoutEvent(RetouchHelper.getEventFeature(currentMode), RetouchHelper.getIntensity(RetouchHelper.getModeKey(currentMode)))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        })

        normalSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // The empty branch ignores callbacks while a two-way mode is active.
            override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
                if (!usesNormalSeekBar(currentMode)) {
                } else {
                    // Here the raw progress is the intensity itself, with no offset mapping.
                    seekBarValue.text = i.toString()
                    if (b) {
                        if (currentMode == BeautyMode.SKIN_SMOOTHER) {
                            // Skin smoother goes through setSavedIntensity, which saves
                            // preferences and updates the makeup controller on every user step.
                            setSavedIntensity(i)
                        } else {
                            // Other one-sided modes use the same payload path as the two-way bar,
                            // keyed by currentModeKey.
                            val payload = RetouchHelper.createPayload(i, currentMode)
                            RetouchHelper.applyPayload(cameraCtrl, currentMode, payload)
                            RetouchHelper.putIntensity(currentModeKey, i)
                        }
                    }
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (!usesNormalSeekBar(currentMode)) {

                } else {
                    // Same release flow as the two-way bar: save, optionally show the IAP panel,
                    // then report the value.
                    saveSettings()

                    if (isPreviewAllowed()) {
                        val info = IAPStruct.PayloadPreviewInfo()
                        info.type = "facereshape"
                        info.sourceType = "livecam_reshape_panel"
                        info.backAction = "hide"
                        (cameraCtrl as CameraCtrl).showLiveRetouchIAPPanel(info)
                    }

                    // Skin smoother reports savedIntensity, because its value is not stored in
                    // RetouchHelper.
                    if (currentMode == BeautyMode.SKIN_SMOOTHER) {
                        sendTryoutEvent(BeautyMode.SKIN_SMOOTHER.eventFeature, savedIntensity)
                    } else {
                        sendTryoutEvent(RetouchHelper.getEventFeature(currentMode), RetouchHelper.getIntensity(RetouchHelper.getModeKey(currentMode)))
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        })
        // Bound here because the center region is only looked up in this method.
        bindReshapeCenterClick()
    }

    // Tapping the center region resets the two-way intensity to zero
    private fun bindReshapeCenterClick() {
        // applyIntensity(0) moves the thumb programmatically, so the listener does not apply the
        // value a second time; this path saves but sends no tryout event.
        reshapeSeekBarCenterRegion.setOnClickListener { _ ->
            applyIntensity(0)
            saveSettings()
        }
    }

    private fun initAdapter() {
        Log.debug(TAG, "initAdapter():")
        // activity!! throws if the fragment is detached; this runs from onActivityCreated, when an
        // activity is present.
        liveRetouchAdapter = LiveRetouchAdapter(activity!!, currentModeList)
        liveRetouchAdapter.setVideoMode(videoMode)
        // Every item tap goes through filterSelection, which skips taps on the item already
        // selected.
        liveRetouchAdapter.setClickActionForAll { target -> filterSelection(target) }

        // Selects the item named by the pending bundle, or the first item, which sets currentMode
        // and builds the seek bar UI.
        restoreSelection(pendingBundle)

        recyclerView.adapter = liveRetouchAdapter
        // Video mode gets a half-transparent white background behind the list; photo mode gets
        // none.
        recyclerView.background = ColorDrawable(if (videoMode) Color.parseColor("#7FFFFFFF") else Color.TRANSPARENT)
    }

    fun showPhotoModeUi() {
        Log.debug(TAG, "showPhotoModeUI():")
        // videoMode must change before setItems, because currentModeList reads it to pick the
        // list.
        videoMode = false
        liveRetouchAdapter.setItems(currentModeList)
        liveRetouchAdapter.setVideoMode(false)
        recyclerView.requestLayout()
        recyclerView.background = ColorDrawable(Color.TRANSPARENT)

        // keep the current item and detail selection after the list changes
        val targetItem = currentModeList.firstOrNull { it.mode == RetouchHelper.getBaseMode(currentMode) }
        // If the mode is not in the new list (for example a photo-only mode when the video list is
        // shown), the first item is selected instead.
        if (targetItem == null) {
            selectItem(0)
        } else {
            val wasLabelShown = selectedButton.visibility == View.VISIBLE
            val index = currentModeList.indexOf(targetItem).coerceAtLeast(0)
            val button = detailButton
            // selectItem resets to OVERALL whenever the item's mode differs from currentMode (for
            // example when a left variant was active). The saved button is then reapplied to
            // restore that variant.
            selectItem(index)
            selectDetailButton(button)
            // updateUiForMode shows the button row for retouch modes, so hiding it again keeps a
            // collapsed label collapsed.
            if (wasLabelShown) {
                retouchDetailButtonsContainer.visibility = View.GONE
            }
        }
    }

    fun showVideoModeUi() {
        Log.debug(TAG, "showVideoModeUI():")
        // Mirror of showPhotoModeUi; when the preview is allowed, this shows the shorter video
        // list.
        videoMode = true
        liveRetouchAdapter.setItems(currentModeList)
        liveRetouchAdapter.setVideoMode(true)
        recyclerView.requestLayout()
        recyclerView.background = ColorDrawable(Color.parseColor("#7FFFFFFF"))

        // keep the current item and detail selection after the list changes
        val targetItem = currentModeList.firstOrNull { it.mode == RetouchHelper.getBaseMode(currentMode) }
        if (targetItem == null) {
            selectItem(0)
        } else {
            val wasLabelShown = selectedButton.visibility == View.VISIBLE
            val index = currentModeList.indexOf(targetItem).coerceAtLeast(0)
            val button = detailButton
            selectItem(index)
            selectDetailButton(button)
            if (wasLabelShown) {
                retouchDetailButtonsContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Lazy because every item needs the lazily created onItemCLickListener. It holds 23 items, and
     * several share a label (width, size, height) and differ only by icon and mode.
     */
    private val photoModeList by lazy {

        // One shared listener instance; each Item keeps it and selectItem invokes it.
        val l = onItemCLickListener

        listOf<LiveRetouchAdapter.Item>(
                Item(R.string.beautifier_skin_smoothen, R.drawable.btn_live_smoother_n, BeautyMode.SKIN_SMOOTHER, l),
                Item(R.string.beautifier_teeth, R.drawable.btn_gp_adjust_teeth_n, BeautyMode.TEETH_WHITENER, l),
                Item(R.string.beautifier_face_reshape, R.drawable.btn_gp_adjust_face_shaper_n, BeautyMode.FACE_RESHAPE, l),
                Item(R.string.beautifier_chin_reshape, R.drawable.btn_gp_adjust_chin_shaper_n, BeautyMode.CHIN_RESHAPE, l),
                Item(R.string.beautifier_width, R.drawable.btn_gp_adjust_face_width_n, BeautyMode.FACE_WIDTH, l),
                Item(R.string.beautifier_face_cheekbone, R.drawable.btn_gp_adjust_cheekbone_n, BeautyMode.FACE_CHEEKBONE, l),
                Item(R.string.beautifier_chin_length, R.drawable.btn_gp_adjust_chin_length_n, BeautyMode.CHIN_LENGTH, l),
                Item(R.string.beautifier_face_jaw, R.drawable.btn_gp_adjust_jaw_n, BeautyMode.FACE_JAW, l),
                Item(R.string.beautifier_size, R.drawable.btn_gp_adjust_nose_size_n, BeautyMode.NOSE_SIZE, l),
                Item(R.string.beautifier_length, R.drawable.btn_gp_adjust_nose_length_n, BeautyMode.NOSE_LENGTH, l),
                Item(R.string.beautifier_bridge, R.drawable.btn_gp_adjust_nose_bridge_n, BeautyMode.NOSE_BRIDGE, l),
                Item(R.string.beautifier_tip, R.drawable.btn_gp_adjust_nose_tip_n, BeautyMode.NOSE_TIP, l),
                Item(R.string.beautifier_width, R.drawable.btn_gp_adjust_nose_width_n, BeautyMode.NOSE_WIDTH, l),
                Item(R.string.beautifier_wing, R.drawable.btn_gp_adjust_nose_wing_n, BeautyMode.NOSE_WING, l),
                Item(R.string.beautifier_size, R.drawable.btn_gp_adjust_lip_size_n, BeautyMode.LIP_SIZE, l),
                Item(R.string.beautifier_height, R.drawable.btn_gp_adjust_lip_height_n, BeautyMode.LIP_HEIGHT, l),
                Item(R.string.beautifier_width, R.drawable.btn_gp_adjust_lip_width_n, BeautyMode.LIP_WIDTH, l),
                Item(R.string.beautifier_lip_peak_live, R.drawable.btn_gp_adjust_lip_peak_n, BeautyMode.LIP_PEAK, l),
                Item(R.string.beautifier_size, R.drawable.btn_live_eye_size_n, BeautyMode.EYE_SIZE, l),
                Item(R.string.beautifier_height, R.drawable.btn_gp_adjust_eye_height_n, BeautyMode.EYE_HEIGHT, l),
                Item(R.string.beautifier_width, R.drawable.btn_gp_adjust_eye_width_n, BeautyMode.EYE_WIDTH, l),
                Item(R.string.beautifier_distance, R.drawable.btn_gp_adjust_eye_distance_n, BeautyMode.EYE_DISTANCE, l),
                Item(R.string.beautifier_slant, R.drawable.btn_gp_adjust_eye_slant_n, BeautyMode.EYE_SLANT, l)
        )
    }

    /**
     * An 8-item subset of the photo list, used only when videoMode and isPreviewAllowed are both
     * true.
     */
    private val videoModeList by lazy {

        val l = onItemCLickListener
        listOf<LiveRetouchAdapter.Item>(
                Item(R.string.beautifier_skin_smoothen, R.drawable.btn_live_smoother_n, BeautyMode.SKIN_SMOOTHER, l),
                Item(R.string.beautifier_teeth, R.drawable.btn_gp_adjust_teeth_n, BeautyMode.TEETH_WHITENER, l),
                Item(R.string.beautifier_face_reshape, R.drawable.btn_gp_adjust_face_shaper_n, BeautyMode.FACE_RESHAPE, l),
                Item(R.string.beautifier_face_jaw, R.drawable.btn_gp_adjust_jaw_n, BeautyMode.FACE_JAW, l),
                Item(R.string.beautifier_width, R.drawable.btn_gp_adjust_nose_width_n, BeautyMode.NOSE_WIDTH, l),
                Item(R.string.beautifier_width, R.drawable.btn_gp_adjust_lip_width_n, BeautyMode.LIP_WIDTH, l),
                Item(R.string.beautifier_size, R.drawable.btn_live_eye_size_n, BeautyMode.EYE_SIZE, l),
                Item(R.string.beautifier_height, R.drawable.btn_gp_adjust_eye_height_n, BeautyMode.EYE_HEIGHT, l)
        )
    }

    /**
     * Adapter positions refer to whichever list was last passed to setItems, so indices are always
     * looked up in this getter's result.
     */
    val currentModeList: List<LiveRetouchAdapter.Item>
        get() = if (videoMode && isPreviewAllowed()) videoModeList else photoModeList

    //----------------------------------------------------------------------------------------------


    /** 點選 Detail Button 後, 直接針對當前 Item 進行修圖 */
    enum class DetailButton(private val modeName: String) {
        /**
         * RetouchHelper.getDetailMode turns a button and the current mode into the mode that is
         * applied.
         */
        LEFT("left"), OVERALL("overall"), RIGHT("right");
    }

    /**
     * These four modes use the one-sided bar, and every other mode uses the two-way bar; this
     * choice controls both bar visibility and which listener acts.
     */
    fun usesNormalSeekBar(beautyMode: BeautyMode) = when (beautyMode) {
        BeautyMode.SKIN_SMOOTHER, BeautyMode.TEETH_WHITENER, BeautyMode.FACE_CHEEKBONE, BeautyMode.FACE_JAW -> true
        else -> false
    }

    private fun filterSelection(target: SelectableAdapter.SelectableViewHolder): Boolean {

        // Position of the tapped holder in the adapter's current list.
        val index = target.adapterPosition

        // A tap on the item already selected does nothing; the method returns true in both cases.
        if (index != liveRetouchAdapter.getFirstSelectedPosition()) {
            selectItem(index)
        }

        return true
    }

    /**
     * Order matters: mark the position selected, then call the listener (which may change
     * currentMode and rebuild the UI), then scroll the item into view. The index must be valid for
     * the adapter's current list.
     */
    fun selectItem(index: Int) {
        liveRetouchAdapter.setSelectedPosition(index)
        val item = liveRetouchAdapter.getItem(index) as Item
        item.listener.onModeSelected(item.mode)
        ScrollHelper.scrollIntoViewIfHidden(recyclerView, index, true)
    }

    private fun restoreSelection(bundle: Bundle?) {
        // Does nothing until initAdapter has created the adapter.
        if (!::liveRetouchAdapter.isInitialized) {
            return
        }

        // A missing bundle or key gives null or "", and both lead to the first item.
        val subType = bundle?.getString("panel_subtype", "")

        Log.debug(TAG, "initAdapter(): subType = ${subType}")

        if (!StringUtils2.isEmpty(subType)) {
            // 轉推類別
            val targetItem = currentModeList.find {
                RetouchHelper.getModeKey(it.mode) == subType
            }

            Log.debug(TAG, "initAdapter(): targetItem.type = ${targetItem?.mode?.deepLinkType}")

            // If nothing matches, indexOf returns -1, which coerceAtLeast turns into 0, so an
            // unknown subtype selects the first item.
            var index = currentModeList.indexOf(targetItem)
            index = index.coerceAtLeast(0)

            Log.debug(TAG, "initAdapter(): index = ${index}")
            // 選擇 Panel 位置
            selectItem(index)
        } else {
            selectItem(0)
        }
    }

    private val currentModeKey: String
        get() = RetouchHelper.getModeKey(currentMode)

    private fun saveSettings() {
        Log.debug(TAG, "saveSetting():")
        // The RetouchHelper intensities are saved first, then the individual preference values.
        RetouchHelper.saveIntensities(isPreviewAllowed())

        // The filter flag is stored as on only when the level is positive: 0 gives false, 35 gives
        // true.
        PreferenceHelper.setCameraSettingFilter(savedIntensity > 0)
        PreferenceHelper.setCameraSkinSmoothValue(savedIntensity)

        // Eye size and face reshape are also mirrored into their own preference keys, which
        // loadSettings reads back.
        PreferenceHelper.setCameraEyeEnlargerValue(RetouchHelper.getIntensity(RetouchHelper.getModeKey(BeautyMode.EYE_SIZE)))
        PreferenceHelper.setCameraFaceReshaperValue(RetouchHelper.getIntensity(RetouchHelper.getModeKey(BeautyMode.FACE_RESHAPE)))
    }

    private fun loadSettings() {
        Log.debug(TAG, "readSetting():")
        // With the filter flag off, the stored smooth value is ignored and the level starts at 0.
        savedIntensity = if (PreferenceHelper.isCameraSettingFilter()) PreferenceHelper.getCameraSkinSmoothValue() else 0

        val eyePref = PreferenceHelper.getCameraEyeEnlargerValue()
        val reshapePref = PreferenceHelper.getCameraFaceReshaperValue()

        // -1000 marks an unset preference
        var eyeIntensity = if (eyePref == -1000) 0 else eyePref
        var faceIntensity = if (reshapePref == -1000) 0 else reshapePref
        // Seeds RetouchHelper, so these two modes have intensities before any item is selected.
        RetouchHelper.putIntensity(RetouchHelper.getModeKey(BeautyMode.FACE_RESHAPE), faceIntensity)
        RetouchHelper.putIntensity(RetouchHelper.getModeKey(BeautyMode.EYE_SIZE), eyeIntensity)
    }

    /**
     * Used only for two-way modes. The thumb is moved first; that programmatic change just
     * refreshes the label. The value is then stored and applied to the camera.
     */
    private fun applyIntensity(intensity: Int) {
        twoWaySeekBar.progress = RangeOffsetMapper.applyOffset(intensity)
        RetouchHelper.putIntensity(currentModeKey, intensity)

        val payload = RetouchHelper.createPayload(intensity, currentMode)
        RetouchHelper.applyPayload(cameraCtrl, currentMode, payload)
    }


    private fun setSavedIntensity(intensity: Int) {
        // Saves preferences on each call, so a drag writes the preferences on every progress step.
        savedIntensity = intensity
        saveSettings()
        cameraCtrl.liveCamCtrl.makeupCtrl.setSmoothLevel(intensity)
        // Smoothing is enabled only for a positive level; dragging down to 0 turns the filter off.
        cameraCtrl.liveCamCtrl.makeupCtrl.setFilterEnabled(intensity > 0)
    }


    //----------------------------------------------------------------------------------------------


    private fun selectDetailButton(button: DetailButton) {
        // Stored before currentMode changes, so updateUiForMode and later repeat taps see the new
        // button.
        detailButton = button

        // Changing currentMode here triggers updateUiForMode through the observable when the
        // derived mode differs.
        currentMode = RetouchHelper.getDetailMode(button, currentMode)

        // Exactly one of the three buttons ends up activated.
        when (button) {
            DetailButton.LEFT -> {
                detailAdjustLeftView.isActivated = true
                detailAdjustOverallView.isActivated = false
                detailAdjustRightView.isActivated = false
            }
            DetailButton.OVERALL -> {
                detailAdjustLeftView.isActivated = false
                detailAdjustOverallView.isActivated = true
                detailAdjustRightView.isActivated = false
            }
            DetailButton.RIGHT -> {
                detailAdjustLeftView.isActivated = false
                detailAdjustOverallView.isActivated = false
                detailAdjustRightView.isActivated = true
            }
        }

    }


    //----------------------------------------------------------------------------------------------

    private fun updateUiForMode(old: BeautyMode, new: BeautyMode) {

        // When the base mode changes, any collapsed label is dismissed and the background returns
        // to full width. Switching between the left, overall and right variants of the same base
        // keeps the current layout.
        val oldBaseMode = RetouchHelper.getBaseMode(old)
        val newBaseMode = RetouchHelper.getBaseMode(new)

        if (oldBaseMode != newBaseMode) {
            hideDetailButtons()

            // 設定 detail button layout size
            detailButtonBackground.layoutParams.width = detailButtonWidth
            detailButtonBackground.invalidate()
        }

        (cameraCtrl as CameraCtrl).enablePerLiveTmr(isPerLiveTmrEnabled())
        // check mode adjust type and show corresponding seekBar UI, and then set the intensity of seekBar
        if (RetouchHelper.isRetouchMode(new)) {
            // The detail row is shown only for modes RetouchHelper treats as retouch modes.
            retouchDetailButtonsContainer.visibility = View.VISIBLE
            detailButtonBackground.visibility = View.VISIBLE
        } else {
            hideDetailButtons()
        }

        if (usesNormalSeekBar(new)) {
            normalSeekBarViews.show()
            twoWaySeekBarViews.hide()
        } else {
            normalSeekBarViews.hide()
            twoWaySeekBarViews.show()
        }

        // 改變detail button上的文字
        if (RetouchHelper.getBaseMode(currentMode) == BeautyMode.LIP_HEIGHT) {
            detailAdjustLeftView.text = getString(R.string.upper)
            detailAdjustRightView.text = getString(R.string.lower)
        } else {
            detailAdjustLeftView.text = getString(R.string.left)
            detailAdjustRightView.text = getString(R.string.right)
        }

        // Takes the live payload's intensity when the mode is active and its payload is an
        // OffIntensity, otherwise the value stored in RetouchHelper; an inactive mode shows 0.
        val intensity: Int = if (LiveSettings.getInstance().isModeActive(new)) {
            val param = LiveSettings.getInstance().getPayload(new)
            if (param is OffIntensity) {
                param.intensity
            } else {
                RetouchHelper.getIntensity(RetouchHelper.getModeKey(new))
            }
        } else {
            0
        }

        Log.debug(TAG, "updateUI(): beautyMode = $new, intensity = $intensity")

        // set progress according to adjust type
        if (twoWaySeekBar.visibility == View.VISIBLE) {
            // Example: intensity 0 moves the two-way thumb to applyOffset(0), the zero position.
            twoWaySeekBar.progress = RangeOffsetMapper.applyOffset(intensity)
            seekBarValue.text = intensity.toString()
        }

        if (normalSeekBar.visibility == View.VISIBLE) {

            // Skin smoother shows its own saved level and draws the extra dot; other one-sided
            // modes use the computed intensity and draw none.
            if (currentMode == BeautyMode.SKIN_SMOOTHER) {
                seekBarValue.text = savedIntensity.toString()
                normalSeekBar.progress = savedIntensity
                normalSeekBar.needToDrawDot = true
            } else {
                seekBarValue.text = intensity.toString()
                normalSeekBar.progress = intensity
                normalSeekBar.needToDrawDot = false
            }
            normalSeekBar.invalidate()
        }
    }


    private fun restoreDetailButtons() {
        // Grows the background from its current width back to full width over 150 ms; the label
        // disappears at the start and the three buttons return at the end.
        ValueAnimator.ofInt(detailButtonBackground.width, detailButtonWidth).setDuration(150L).apply {
            addUpdateListener {
                detailButtonBackground.layoutParams.width = it.animatedValue as Int
                detailButtonBackground.requestLayout()
            }

            val detailButtonLayout = retouchDetailButtonsContainer

            addListener(object : AnimatorListenerAdapter() {

                override fun onAnimationStart(animation: Animator) {
                    selectedButton.visibility = View.GONE
                    detailButtonBackground.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    detailButtonLayout.visibility = View.VISIBLE
                }

            })


            start()
        }
    }

    private fun animateSelectedLabel(b: CharSequence) {
        // Shrinks the background to a third of full width over 150 ms; with a full width of 300
        // px, the target is 100 px.
        ValueAnimator.ofInt(detailButtonBackground.width, detailButtonWidth / 3).apply {
            duration = 150L
            addUpdateListener {
                detailButtonBackground.layoutParams.width = it.animatedValue as Int
                detailButtonBackground.requestLayout()
            }

            val detailButtonsContainer = retouchDetailButtonsContainer

            addListener(object : AnimatorListenerAdapter() {

                // The buttons are hidden and the label is shown as soon as the animation starts,
                // not when it ends.
                override fun onAnimationStart(animation: Animator) {
                    detailButtonsContainer.visibility = View.GONE
                    selectedButton.text = b
                    selectedButton.visibility = View.VISIBLE
                    detailButtonBackground.visibility = View.VISIBLE
                }

            })

            start()
        }
    }

    private fun hideDetailButtons() {
        selectedButton.visibility = View.GONE
        retouchDetailButtonsContainer.visibility = View.GONE
        // The background becomes INVISIBLE and keeps its layout space, while the label and buttons
        // become GONE.
        detailButtonBackground.visibility = View.INVISIBLE
    }

    /** The live preview of a premium retouch mode (one a user without a purchase may only try) is on. */
    private fun isPerLiveTmrEnabled() = isPreviewAllowed() && LiveRetouchAdapter.getLiveModes().contains(currentMode)

    /**
     * True only when checkPurchaseState returns false, PackageUtils.isYmkPlatform returns true,
     * and the current store is not the China store.
     */
    private fun isPreviewAllowed() = !IAPInfo.getInstance().checkPurchaseState() && PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina()

    private fun sendTryoutEvent(feature: YMKFeatures.EventFeature, intensity: Int) {
        // Builds and sends the event on CLFlurryAgentHelper.SCHEDULER; the result is discarded
        // through an empty observer.
        Single.fromCallable { createTryoutEvent(feature, this, intensity) }.subscribeOn(CLFlurryAgentHelper.SCHEDULER).subscribe(SingleObservers.empty())
    }

    private fun createTryoutEvent(feature: YMKFeatures.EventFeature, panel: LiveRetouchPanel, intensity: Int): YMKTryoutEvent {
        val page = YMKTryoutEvent.Page.LIVE_CAM
        val event = YMKTryoutEvent(feature, page)
        // The intensity is added under the event feature of the panel's current beauty mode, not
        // under the feature argument.
        YMKApplyBaseEvent.addIntensityValue(panel.getBeautyMode().eventFeature, intensity, event)

        // The event is sent here; the returned object is only the value of the callable.
        event.send()

        return event
    }


    /**
     * Lazy so that it exists before the mode lists are built. All items share this one instance.
     */
    private val onItemCLickListener: OnModeSelectedListener by lazy {
        object : OnModeSelectedListener {
            override fun onModeSelected(beautyMode: BeautyMode) {
                Log.debug(TAG, "onItemCLickListener(): currentMode = ${currentMode}, beautyMode = $beautyMode")

                // Compares by identity: tapping the item of the mode already active does nothing,
                // so its detail button stays as it is.
                if (beautyMode === currentMode) {
                    return
                }

                currentMode = beautyMode
                // Every newly selected item starts on OVERALL, which may change currentMode again
                // through getDetailMode.
                selectDetailButton(DetailButton.OVERALL)
            }
        }
    }

    /**
     * A fun interface, so it can also be implemented with a lambda.
     */
    fun interface OnModeSelectedListener {
        fun onModeSelected(beautyMode: BeautyMode)
    }

}
