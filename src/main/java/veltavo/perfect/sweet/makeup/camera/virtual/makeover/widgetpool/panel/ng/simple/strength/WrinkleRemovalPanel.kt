/*
 * Edits wrinkle strength in a MakeupLookSettings state through one one-directional slider, writing
 * to whichever area the sub item adapter has selected (forehead, eye, nasolabial), or to all three
 * plus the all-wrinkle value at once. The selection flows from the activity's stored wrinkleMode
 * into the adapter, then into subType and the edit state, and user slider moves save the derived
 * mode back to the activity. When no preview is available yet, the panel stays hidden behind a
 * dimmed overlay while a face mask is fetched and shown. A timed line-and-star animation then
 * plays before the controls fade in. Free-trial toast text and a paywall preview for
 * non-purchasers complete the flow.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.MainThread

import analytics2.FeatureRoomPageViewEvent2

import app.ui.AnimationDisabler

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.PayloadPreviewInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.TutorialHelper

import com.torletro.beautycircle.utility.DialogUtils
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.YMKFeatures

import app.appinfo.PfCommons

import app.util.HangupListeners as FragmentUtils
import app.util.ResourceUtils

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
class WrinkleRemovalPanel : ReshapePanel() {
    companion object {
        private const val TAG = "WrinkleRemovalPanel"
    }

    private var viewCache = mutableMapOf<Int, View>()
    /**
     * Called from onDestroyView, so nothing in the cache outlives the destroyed layout.
     */
    override fun clearViews() {
        viewCache.clear()
    }

    /**
     * Each view is looked up by id on first access and then kept for the life of this panel
     * object, so first access must come after onCreateView has inflated the layout.
     */
    val customToast by lazy { findViewById<TextView>(R.id.customToast) }
    val panelMainArea by lazy { findViewById<RelativeLayout>(R.id.panel_main_area) }
    val blackGlass by lazy { findViewById<View>(R.id.blackGlass) }
    val middleLine by lazy { findViewById<ImageView>(R.id.middleLine) }
    val topLine by lazy { findViewById<ImageView>(R.id.topLine) }
    val bottomLine by lazy { findViewById<ImageView>(R.id.bottomLine) }
    val starImageView by lazy { findViewById<ImageView>(R.id.starImageView) }
    val helpToBc by lazy { findViewById<View>(R.id.helpToBc) }

    /**
     * Read once on first access; initSliders passes this cached count to showUsageToast, so later
     * changes to the remaining trials do not show up here.
     */
    val nowUsageNumberLeft by lazy { WrinkleHelper.getRemainingTrials() }

    /**
     * Built on first use from view!!, so touching it before the view exists throws. isBusy also
     * reports true while a preview is pending, and user moves record the current mode so
     * selectItemForCurrentMode can restore it later.
     */
    private val nonBidirectSeekBar by lazy {
        object : SeekBarUnit(view!!, R.id.noneBidirectSeekBar) {
            override fun updateProgressText(progress: Int) {
                setZeroLabel(progress)
            }

            override fun isBusy(): Boolean {
                return super.isBusy() || isPreviewPending
            }

            override fun onProgressApplied(progress: Int, isUserInitiated: Boolean, isFinal: Boolean) {
                this@WrinkleRemovalPanel.onSliderProgressChanged(progress, isUserInitiated, isFinal)
                if (isUserInitiated) {
                    saveCurrentMode()
                }
            }
        }
    }
    /**
     * Adapter positions are indexes into this list, which selectItemForCurrentMode relies on. The
     * second entry carries -1 for both resources and ItemSubType.NONE; with it selected, none of
     * the four selection checks match.
     */
    private val wrinkleItems by lazy {
        listOf(
                ReshapeSubItemAdapter.ReshapeItem(R.string.beautifier_all_wrinkle, R.drawable.btn_wrinkle_n, ItemSubType.ALL_WRINKLE),
                ReshapeSubItemAdapter.ReshapeItem(-1, -1, ItemSubType.NONE),
                ReshapeSubItemAdapter.ReshapeItem(R.string.beautifier_forehead_lines, R.drawable.btn_gp_wrinkle_forehead_n, ItemSubType.FOREHEAD_LINES),
                ReshapeSubItemAdapter.ReshapeItem(R.string.beautifier_eye_wrinkles, R.drawable.btn_gp_wrinkle_eye_n, ItemSubType.EYE_WRINKLE),
                ReshapeSubItemAdapter.ReshapeItem(R.string.beautifier_nasolabial_folds, R.drawable.btn_gp_wrinkle_nasolabial_n, ItemSubType.NASOLABIAL_FOLDS)
        )
    }

    override val items: List<ReshapeSubItemAdapter.ReshapeItem> get() {
        return wrinkleItems
    }

    override val nonBidirectSeekBarUnit: SeekBarUnit get() {
        return nonBidirectSeekBar
    }

    override fun getTutorialKey(): String {
        return TutorialHelper.getButtonId(BeautyMode.WRINKLE_REMOVAL)
    }

    /**
     * Passes no forced mode, so the value follows the adapter's current selection.
     */
    override fun getIntensityFromState(state: MakeupLookSettings): Float {
        return getStrengthValue(state, null)
    }

    override fun applyIntensity(state: MakeupLookSettings, intensity: Int) {
        // For a single area the toast uses the larger of the new value and the max over all areas.
        // For example, forehead set to 0 while eye is at 40 gives max(0, 40) = 40, so the toast
        // can stay visible.
        val showHelpIntensity = if (isAllWrinkleSelected()) {
            intensity
        } else {
            Math.max(intensity, getMaxLevel(state))
        }
        // The toast is only updated while the user is not dragging the slider.
        if (!nonBidirectSeekBarUnit.isTracking()) {
            updateHelpVisibility(showHelpIntensity)
        }

        // When isZeroProgressAtMinus1000 reports true for the current strength and the new value,
        // nothing is written to the state.
        if (isZeroProgressAtMinus1000(getCurrentStrength(state), intensity)) {
            return
        }

        if (isForeheadSelected()) {
            state.setForeheadLines(intensity)
        } else if (isEyeWrinkleSelected()) {
            state.setWrinkle(intensity)
        } else if (isNasolabialSelected()) {
            state.setNasolabialFolds(intensity)
        } else {
            state.setForeheadLines(intensity)
            state.setWrinkle(intensity)
            state.setNasolabialFolds(intensity)
            state.setAllWrinkle(intensity)
        }
    }

    /**
     * Returns raw stored values without the -1000 check that getStrengthValue applies; only the
     * all-wrinkle branch is floored at 0 through getMaxLevel.
     */
    fun getCurrentStrength(state: MakeupLookSettings): Int {
        return if (isForeheadSelected()) {
            state.getForeheadLines()
        } else if (isEyeWrinkleSelected()) {
            state.getWrinkle()
        } else if (isNasolabialSelected()) {
            state.getNasolabialFolds()
        } else {
            getMaxLevel(state)
        }
    }

    // Values at or below -1000 mean the feature is unset and read as 0.
    fun getStrengthValue(state: MakeupLookSettings, forceBeautyMode: BeautyMode?): Float {
        // A null forceBeautyMode reads by adapter selection; a given mode reads that area
        // regardless of selection. For example, forehead -1000 returns 0f and forehead 35 returns
        // 35f. The all-wrinkle branches need no -1000 check because getMaxLevel already floors at
        // 0.
        var value = 0f

        if (forceBeautyMode == null) {
            value = if (isForeheadSelected()) {
                if (state.getForeheadLines() <= -1000) return 0f
                state.getForeheadLines().toFloat()
            } else if (isEyeWrinkleSelected()) {
                if (state.getWrinkle() <= -1000) return 0f
                state.getWrinkle().toFloat()
            } else if (isNasolabialSelected()) {
                if (state.getNasolabialFolds() <= -1000) return 0f
                state.getNasolabialFolds().toFloat()
            } else if (isAllWrinkleSelected()) {
                getMaxLevel(state).toFloat()
            } else {
                0f
            }
        } else {
            value = when (forceBeautyMode) {
                BeautyMode.FOREHEAD_LINES -> {
                    if (state.getForeheadLines() <= -1000) return 0f
                    state.getForeheadLines().toFloat()
                }
                BeautyMode.EYE_WRINKLES -> {
                    if (state.getWrinkle() <= -1000) return 0f
                    state.getWrinkle().toFloat()
                }
                BeautyMode.NASOLABIAL_FOLDS -> {
                    if (state.getNasolabialFolds() <= -1000) return 0f
                    state.getNasolabialFolds().toFloat()
                }
                BeautyMode.WRINKLE_REMOVAL -> {
                    getMaxLevel(state).toFloat()
                }
                else -> 0f
            }
        }

        return value
    }

    /**
     * Uses the same per-selection dispatch as applyIntensity, but skips the help toast update and
     * the early-return check; initSliders uses it to seed a default strength.
     */
    fun setStrengthValue(mState: MakeupLookSettings, intensity: Int) {
        if (isForeheadSelected()) {
            mState.setForeheadLines(intensity)
        } else if (isEyeWrinkleSelected()) {
            mState.setWrinkle(intensity)
        } else if (isNasolabialSelected()) {
            mState.setNasolabialFolds(intensity)
        } else {
            mState.setForeheadLines(intensity)
            mState.setWrinkle(intensity)
            mState.setNasolabialFolds(intensity)
            mState.setAllWrinkle(intensity)
        }
    }

    /**
     * Stores the mode derived from the adapter selection, which selectItemForCurrentMode later
     * maps back to a list position.
     */
    private fun saveCurrentMode() {
        getEditActivity().wrinkleMode = getBeautyMode()
    }

    fun setBeautyMode(mode: BeautyMode) {
        getEditActivity().setBeautyMode(mode)
    }

    /**
     * Any selection that is not a single area maps to WRINKLE_REMOVAL, including the NONE entry
     * and an adapter that is not ready.
     */
    override fun getBeautyMode(): BeautyMode {
        return when {
            isForeheadSelected() -> BeautyMode.FOREHEAD_LINES
            isEyeWrinkleSelected() -> BeautyMode.EYE_WRINKLES
            isNasolabialSelected() -> BeautyMode.NASOLABIAL_FOLDS
            else -> BeautyMode.WRINKLE_REMOVAL
        }
    }

    /**
     * Keyed on the subType field rather than the adapter, so it reflects the value last set by
     * onValuesChanged.
     */
    override fun getTaskType(): Stylist.BeautifierFeature {
        return when (subType) {
            ItemSubType.FOREHEAD_LINES -> Stylist.getInstance().foreheadLinesFeature
            ItemSubType.EYE_WRINKLE -> Stylist.getInstance().eyeWrinklesFeature
            ItemSubType.NASOLABIAL_FOLDS -> Stylist.getInstance().nasolabialFoldsFeature
            else -> Stylist.getInstance().allWrinkleFeature
        }
    }

    /**
     * Takes the largest of the three area values, floored at 0; the all-wrinkle field itself is
     * not read. For example, -1000, 20 and -1000 give 20, and all three at -1000 give 0.
     */
    fun getMaxLevel(state: MakeupLookSettings): Int {
        return Math.max(Math.max(Math.max(state.getForeheadLines(), state.getWrinkle()), state.getNasolabialFolds()), 0)
    }

    override fun onPanelCreated() {
        // The paywall check runs first, then the panel is revealed (possibly through the
        // asynchronous mask path), and finally the stored selection is restored.
        onIntensityCommitted()
        showPanel()
        selectItemForCurrentMode()
    }

    // Selects the sub item matching the wrinkle mode stored in the activity.
    fun selectItemForCurrentMode() {
        if (isAdapterReady) {
            // Finds the first item whose subType's primaryType equals the stored mode.
            // onValuesChanged runs before refreshSliderState, so the slider refresh sees the new
            // subType.
            val mode = getEditActivity().wrinkleMode
            val index = items.indexOfFirst { it.subType.primaryType == mode }
            subItemAdapter!!.setSelectedPosition(index)
            onValuesChanged()
            refreshSliderState()
        }
    }

    /**
     * When no selection check matches (the NONE entry or an adapter that is not ready), subType
     * keeps its previous value, but the edit state is still updated.
     */
    override fun onValuesChanged() {
        if (isForeheadSelected()) {
            subType = ItemSubType.FOREHEAD_LINES
        } else if (isEyeWrinkleSelected()) {
            subType = ItemSubType.EYE_WRINKLE
        } else if (isNasolabialSelected()) {
            subType = ItemSubType.NASOLABIAL_FOLDS
        } else if (isAllWrinkleSelected()) {
            subType = ItemSubType.ALL_WRINKLE
        }
        updateEditState()
    }

    override fun updateSliderFromEdit() {
        configureSeekBarUnit(nonBidirectSeekBar, false)
        val state = edit()
        // Reads the strength for the activity's wrinkleMode, not for the adapter selection. For
        // example, in all-wrinkle mode with forehead 20, eye 50 and nasolabial -1000, the slider
        // gets 50. That value is then written back through applyIntensity, which spreads it to
        // every area when the adapter also has the all item selected.
        val max_level = getStrengthValue(state, getEditActivity().wrinkleMode)
        applyProgressToUnits(max_level)
        if (getEditActivity().wrinkleMode == BeautyMode.WRINKLE_REMOVAL) {
            applyIntensity(edit(), max_level.toInt())
        }
    }

    /**
     * A SKU change and an intensity reset both return the slider to 0.
     */
    override fun onSkuChanged() {
        nonBidirectSeekBar.setProgressValue(0)
    }

    override fun resetIntensity() {
        nonBidirectSeekBarUnit.setProgressValue(0)
    }

    override fun onSkuSelectionChanged() {
        FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.AllWrinkle).send()
    }

    @MainThread
    override fun onIntensityCommitted() {
        if (!IAPInfo.getInstance().checkPurchaseState() && PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina) {
            val info = PayloadPreviewInfo()
            info.type = "Wrinkle"
            info.sourceType = "photoedit_wrinkle_panel"
            info.backAction = "hide"
            info.limit_times = CloudExportHelper.wrinkleExportValue
            getEditActivity().showPayloadPreview(info)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.panel_beautifier_slider_wrinkle_removal, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without a preview the dim overlay fades in; otherwise the controls are shown at once.
        if (!isPreviewAvailable()) {
            fadeInBlackGlass()
        } else {
            panelMainArea.setVisibility(View.VISIBLE)
        }
    }

    fun fadeInBlackGlass() {
        blackGlass.setVisibility(View.VISIBLE)
        // The overlay goes from fully transparent to 0.3 alpha over 1000 ms.
        // showPanelWithoutAnimation hides it, and so does the end of the controls' fade-in.
        val blackAlpha = ObjectAnimator.ofFloat(blackGlass, "alpha", 0.0f, 0.3f)
        blackAlpha.setDuration(1000)
        blackAlpha.start()
    }

    override fun onResume() {
        super.onResume()
        // Recomputes toast visibility from the highest area strength, whichever item is selected.
        updateHelpVisibility(getMaxLevel(edit()))
    }

    fun updateHelpVisibility(intensity: Int) {
        // Visible only for a positive intensity with trials left, so zero or negative values hide
        // it.
        freeTrialFakeToastContainer.setVisibility(if (intensity > 0 && WrinkleHelper.hasTrialLeft()) View.VISIBLE else View.GONE)
    }

    fun hideStarAndToast() {
        // This runs from a delayed post 2833 ms after the animations start, so it checks first
        // that the fragment and activity are still alive.
        if (!FragmentUtils.isFragmentAndActivityAlive(this)) {
            return
        }
        starImageView.setVisibility(View.GONE)

        playWrinkleAnimationsCollection()
        DialogUtils.hideToast(customToast)
    }

    /**
     * Reveals the controls directly, with no mask or animation, and clears the star and the
     * overlay.
     */
    fun showPanelWithoutAnimation() {
        if (!FragmentUtils.isFragmentAndActivityAlive(this)) {
            return
        }
        starImageView.setVisibility(View.GONE)
        blackGlass.setVisibility(View.GONE)
        panelMainArea.setVisibility(View.VISIBLE)
    }

    fun showPanel() {
        if (!FragmentUtils.isFragmentAndActivityAlive(this)) {
            return
        }
        if (isPreviewAvailable()) {
            showPanelWithoutAnimation()
        } else {
            // The filter's add color is rgb(106, 221, 84), and applyColorFilter passes the filter
            // on to showMask.
            applyColorFilter(LightingColorFilter(-16777216, Color.rgb(106, 221, 84)))
        }
    }

    override fun initSliders() {
        val state = edit()
        // When no area has a positive strength, each target chosen by the current selection is
        // seeded with 70 and the busy indicator turns on.
        if (getMaxLevel(state) <= 0) {
            setStrengthValue(edit(), 70)
            setBusyIndicator(true)
        }
        // Stylist receives the mode before super.initSliders runs.
        Stylist.setCurrentBeautyMode(getBeautyMode())
        super.initSliders()
        updateSwitchState(false)
        if (!WrinkleHelper.canUsePremium()) {
            freeTrialFakeToastContainer.setVisibility(View.GONE)
        } else {
            showUsageToast(nowUsageNumberLeft)
        }
        // The controls stay invisible until the animated path or showPanelWithoutAnimation makes
        // them visible.
        panelMainArea.setVisibility(View.INVISIBLE)
    }

    fun showUsageToast(nowUsageNumberLeft: Int) {
        // A count of 1 or less picks the singular string and shows at least 0. For example, 3
        // gives the plural string with 3, 1 gives the singular string with 1, and -2 gives the
        // singular string with 0. High-tier subscribers get the subscribe-only variants of both
        // strings.
        val message = if (!IAPPrefHelper.hasHighTierSubscription()) {
            if (nowUsageNumberLeft <= 1) // a negative count is shown as 0
                getString(R.string.tryout_time_toast, Math.max(nowUsageNumberLeft, 0))
            else
                getString(R.string.tryout_times_toast, nowUsageNumberLeft)
        } else {
            if (nowUsageNumberLeft <= 1) getString(R.string.tryout_time_toast_only_can_subscribe, Math.max(nowUsageNumberLeft, 0)) else getString(R.string.tryout_times_toast_only_can_subscribe, nowUsageNumberLeft)
        }
        freeTrialFakeToastTextView.setText(message)
    }

    override fun refreshSliderState() {
        // With the all item selected, the highest area strength is pushed as a user-initiated,
        // non-final slider change before the base refresh runs.
        if (isAllWrinkleSelected()) {
            onSliderProgressChanged(getMaxLevel(edit()), true, false)
        }
        super.refreshSliderState()
        StatusManager.getDefault().setBeautyMode(getBeautyMode())
    }

    fun applyColorFilter(maskColorFilter: LightingColorFilter) {
        if (!FragmentUtils.isFragmentAndActivityAlive(this)) {
            return
        }

        // The controls are hidden first, and the activity is told the mode so the mask matches the
        // selection.
        panelMainArea.setVisibility(View.INVISIBLE)

        setBeautyMode(getBeautyMode())
        // The mask request waits for the preview to complete and then runs on the main thread.
        // Both success and failure start the animations, so the controls still fade in through
        // hideStarAndToast after an error. The subscription is kept through addDisposable.
        addDisposable(getEditActivity().waitForPreview()
                .andThen(VenusHelper.getInstance().getMask(getBeautyMode()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ mask: Bitmap? ->
                    val activity = getEditActivity()
                    activity.showMask(mask!!, maskColorFilter)
                    playWrinkleAnimations()
                    getEditActivity().refreshImage()
                }, { throwable: Throwable? ->
                    Log.errorThrowable(TAG, "getMask failed", throwable)
                    playWrinkleAnimations()
                }))
    }

    /**
     * The top and bottom lines split apart symmetrically and flash while the star starts at 1833
     * ms and the controls fade in at 2833 ms. The top set takes 167 + 50 + 33 = 250 ms of
     * middle-line flash, then 217 + 783 + 217 = 1217 ms of movement. The bottom set waits the same
     * 250 ms before its mirrored movement.
     */
    fun playWrinkleAnimations() {
        if (!FragmentUtils.isFragmentAndActivityAlive(this)) {
            return
        }
        val middleLineSectionFadeIn = ObjectAnimator.ofFloat(middleLine, "alpha", 0.0f, 1.0f)
        middleLineSectionFadeIn.setDuration(167)
        val middleLineSectionFadeOut = ObjectAnimator.ofFloat(middleLine, "alpha", 1.0f, 0.0f)
        middleLineSectionFadeOut.setDuration(50)
        val middleLineSectionHidden = ObjectAnimator.ofFloat(middleLine, "alpha", 0.0f, 0.0f)
        middleLineSectionHidden.setDuration(33)
        // The height is read when this runs, so a line that has not been laid out has height 0 and
        // does not move.
        val topLineHeight = topLine.getHeight()
        Log.debug(TAG, "top line height: " + topLineHeight)
        val topLineMoveDownHalf = 0.4
        // The offset is truncated to whole pixels: a height of 123 gives 0.4 × 123 = 49.2, which
        // becomes 49. A negative translationY moves the top line up by this amount, and the bottom
        // line moves down by the same amount.
        val topLineMoveDownLength = (topLineHeight * topLineMoveDownHalf).toInt().toFloat()
        val topLineSectionMoveDown = ObjectAnimator.ofFloat(topLine, "translationY", 0F, -topLineMoveDownLength)
        topLineSectionMoveDown.setDuration(217)
        val topLineSectionStaticAtTop = ObjectAnimator.ofFloat(topLine, "translationY", -topLineMoveDownLength, -topLineMoveDownLength)
        topLineSectionStaticAtTop.setDuration(783)
        val topLineSectionResponsive = ObjectAnimator.ofFloat(topLine, "translationY", -topLineMoveDownLength, 0F)
        topLineSectionResponsive.setDuration(217)
        val topLineSectionAnimatorSet = AnimatorSet()
        topLineSectionAnimatorSet.playSequentially(
                middleLineSectionFadeIn,
                middleLineSectionFadeOut,
                middleLineSectionHidden,
                topLineSectionMoveDown,
                topLineSectionStaticAtTop,
                topLineSectionResponsive
        )

        //Bottom Line
        val bottomLineSectionStaticAtTop = ObjectAnimator.ofFloat(bottomLine, "translationY", 0F, 0F)
        bottomLineSectionStaticAtTop.setDuration(250)
        val bottomLineSectionMoveDown = ObjectAnimator.ofFloat(bottomLine, "translationY", 0F, topLineMoveDownLength)
        bottomLineSectionMoveDown.setDuration(217)
        val bottomLineSectionStaticAtBottom = ObjectAnimator.ofFloat(bottomLine, "translationY",
                topLineMoveDownLength, topLineMoveDownLength)
        bottomLineSectionStaticAtBottom.setDuration(783)
        val bottomLineSectionResponsive = ObjectAnimator.ofFloat(bottomLine, "translationY",
                topLineMoveDownLength, 0F)
        bottomLineSectionResponsive.setDuration(217)
        val bottomLineSectionAnimatorSet = AnimatorSet()
        bottomLineSectionAnimatorSet.playSequentially(bottomLineSectionStaticAtTop, bottomLineSectionMoveDown, bottomLineSectionStaticAtBottom,
                bottomLineSectionResponsive)

        //All Lines
        val horizontalLinesSectionLoadingTop1 = ObjectAnimator.ofFloat(topLine, "alpha", 0F, 0F)
        horizontalLinesSectionLoadingTop1.setDuration(250)
        val horizontalLinesSectionLoadingBottom1 = ObjectAnimator.ofFloat(bottomLine, "alpha", 0F, 0F)
        horizontalLinesSectionLoadingBottom1.setDuration(250)
        val horizontalLinesSectionShowTop = ObjectAnimator.ofFloat(topLine, "alpha", 0F, 1F)
        horizontalLinesSectionShowTop.setDuration(1)
        val horizontalLinesSectionShowBottom = ObjectAnimator.ofFloat(bottomLine, "alpha", 0F, 1F)
        horizontalLinesSectionShowBottom.setDuration(1)
        val horizontalLinesSectionFadeOutTop = ObjectAnimator.ofFloat(topLine, "alpha", 1F, 0F)
        horizontalLinesSectionFadeOutTop.setDuration(150)
        val horizontalLinesSectionFadeOutBottom = ObjectAnimator.ofFloat(bottomLine, "alpha", 1F, 0F)
        horizontalLinesSectionFadeOutBottom.setDuration(150)
        val horizontalLinesSectionLoadingTop2 = ObjectAnimator.ofFloat(topLine, "alpha", 0F, 1F)
        horizontalLinesSectionLoadingTop2.setDuration(617)
        val horizontalLinesSectionLoadingBottom2 = ObjectAnimator.ofFloat(bottomLine, "alpha", 0F, 1F)
        horizontalLinesSectionLoadingBottom2.setDuration(617)
        val horizontalLinesSectionFadeOutTop2 = ObjectAnimator.ofFloat(topLine, "alpha", 1F, 0F)
        horizontalLinesSectionFadeOutTop2.setDuration(250)
        val horizontalLinesSectionFadeOutBottom2 = ObjectAnimator.ofFloat(bottomLine, "alpha", 1F, 0F)
        horizontalLinesSectionFadeOutBottom2.setDuration(250)
        val horizontalLinesSectionLoading3Top = ObjectAnimator.ofFloat(topLine, "alpha", 0F, 1F)
        horizontalLinesSectionLoading3Top.setDuration(133)
        val horizontalLinesSectionLoading3Bottom = ObjectAnimator.ofFloat(bottomLine, "alpha", 0F, 1F)
        horizontalLinesSectionLoading3Bottom.setDuration(133)
        val horizontalLinesSectionFadeOut3Top = ObjectAnimator.ofFloat(topLine, "alpha", 1F, 0F)
        horizontalLinesSectionFadeOut3Top.setDuration(633)
        val horizontalLinesSectionFadeOut3Bottom = ObjectAnimator.ofFloat(bottomLine, "alpha", 1F, 0F)
        horizontalLinesSectionFadeOut3Bottom.setDuration(633)

        //All Lines Animator Set
        val horizontalLinesSectionAnimatorSet1 = AnimatorSet()
        horizontalLinesSectionAnimatorSet1.playSequentially(
                horizontalLinesSectionLoadingTop1,
                horizontalLinesSectionShowTop,
                horizontalLinesSectionFadeOutTop,
                horizontalLinesSectionLoadingTop2,
                horizontalLinesSectionFadeOutTop2,
                horizontalLinesSectionLoading3Top,
                horizontalLinesSectionFadeOut3Top
        )
        val horizontalLinesSectionAnimatorSet2 = AnimatorSet()
        horizontalLinesSectionAnimatorSet2.playSequentially(
                horizontalLinesSectionLoadingBottom1,
                horizontalLinesSectionShowBottom,
                horizontalLinesSectionFadeOutBottom,
                horizontalLinesSectionLoadingBottom2,
                horizontalLinesSectionFadeOutBottom2,
                horizontalLinesSectionLoading3Bottom,
                horizontalLinesSectionFadeOut3Bottom
        )

        //Star Controller
        PfCommons.postDelayed({ startStarAnimation(this) }, 1833)

        // The four sequences run in parallel, so their steps stay aligned by the shared start
        // time.
        val aSet = AnimatorSet()
        aSet.playTogether(topLineSectionAnimatorSet,
                bottomLineSectionAnimatorSet,
                horizontalLinesSectionAnimatorSet1,
                horizontalLinesSectionAnimatorSet2)

        aSet.start()
        // Posted one second after the star starts, when the line sequences have already finished
        // at about 2034 ms.
        PfCommons.postDelayed({ hideStarAndToast() }, 2833)
    }

    /**
     * Fades in the main area, and the help view when the tutorial has a post id. The set's 2000 ms
     * duration applies to every child animator.
     */
    fun playWrinkleAnimationsCollection() {
        val toFadeInList = ArrayList<Animator>()

        toFadeInList.add(createFadeAnimator(panelMainArea))

        if (TutorialHelper.hasPostId(getTutorialKey())) {
            toFadeInList.add(createFadeAnimator(helpToBc))
        }

        val set = AnimatorSet().setDuration(2000)
        set.addListener(object : Animator.AnimatorListener {
            // Making the area visible at the start of the animation is what lets the alpha fade
            // show; both listeners do nothing once the fragment or activity is gone.
            override fun onAnimationStart(animation: Animator) {
                if (!FragmentUtils.isFragmentAndActivityAlive(this@WrinkleRemovalPanel)) {
                    return
                }
                panelMainArea.setVisibility(View.VISIBLE)
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!FragmentUtils.isFragmentAndActivityAlive(this@WrinkleRemovalPanel)) {
                    return
                }

                // At the end the slider's progress text is hidden and the dim overlay is removed.
                nonBidirectSeekBar.setProgressTextVisibility(View.INVISIBLE)
                blackGlass.setVisibility(View.GONE)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        set.playTogether(toFadeInList)
        set.start()
    }

    override fun getFakeToastText(): String {
        // Builds the premium page link tagged with this panel's source and falls back to an empty
        // string when the builder returns null.
        return IAPWebStoreHelper.buildPremiumPageUrl("photoedit_wrinkle_free_try_message") ?: ""
    }

    /**
     * Supplies a task built from the builder's defaults, wrapped in an already completed Single.
     */
    override fun createDefaultTask(): Single<BeautifierTaskInfo> {
        return Single.just(BeautifierTaskInfo.TaskInfoBuilder().build())
    }

    fun isEyeWrinkleSelected(): Boolean {
        // All four selection checks return false while the adapter is not ready, and they compare
        // the enum values by identity.
        return isAdapterReady && subItemAdapter!!.getSelectedItem().subType === ItemSubType.EYE_WRINKLE
    }

    fun isForeheadSelected(): Boolean {
        return isAdapterReady && subItemAdapter!!.getSelectedItem().subType === ItemSubType.FOREHEAD_LINES
    }

    fun isNasolabialSelected(): Boolean {
        return isAdapterReady && subItemAdapter!!.getSelectedItem().subType === ItemSubType.NASOLABIAL_FOLDS
    }

    fun isAllWrinkleSelected(): Boolean {
        return isAdapterReady && subItemAdapter!!.getSelectedItem().subType === ItemSubType.ALL_WRINKLE
    }

    fun isModeSupported(beautyMode: BeautyMode): Boolean {
        // Delegates to the activity's record of whether this beauty mode has been applied.
        return getEditActivity().isBeautyModeApplied(beautyMode)
    }

    fun isPreviewAvailable(): Boolean {
        // True when animations are globally disabled or the current mode is already applied.
        // onActivityCreated and showPanel use it to choose between the direct reveal and the
        // animated one.
        return AnimationDisabler.isAnimationsDisabled() || isModeSupported(getBeautyMode())
    }

    fun createFadeAnimator(targetView: View): ObjectAnimator {
        // With three keyframes the view reaches full opacity halfway through and then holds, which
        // is 1000 ms into the 2000 ms set.
        return ObjectAnimator.ofFloat(targetView, "alpha", 0.0f, 1.0f, 1.0f)
    }

    private fun startStarAnimation(panel: WrinkleRemovalPanel) {
        // The star is set and started only when the loaded drawable is an AnimationDrawable; any
        // other drawable leaves the star untouched.
        if (!FragmentUtils.isFragmentAndActivityAlive(panel)) {
            return
        }
        Log.debug(TAG, "start star anim")
        val drawable = ResourceUtils.getDrawable(R.drawable.star_animation, true)
        if (drawable is AnimationDrawable) {
            panel.starImageView.setBackground(drawable)
            drawable.run { start() }
        }
    }
}
