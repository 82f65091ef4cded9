/*
 * Plays a "removal" effect on a beauty slider panel once an intensity is committed. In instant
 * mode (animations disabled, or the panel's beauty mode already applied) it jumps straight to the
 * removed state. Otherwise it applies the mode, fetches a mask bitmap, shows it with a solid tint
 * and runs a line-scan animation. A star animation follows at 1833 ms, and endRemoval at 2833 ms
 * brings the slider controls in and marks removal done. Views are looked up through a per-view
 * cache, which onDestroyView clears.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.TutorialHelper

import app.appinfo.PfCommons
import app.ui.AnimationDisabler
import app.util.ResourceUtils
import app.util.ViewSet
import util.isFragmentAndActivityAlive
import schedulers.SchedulerProvider

import com.torletro.beautycircle.utility.DialogUtils
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.pf.ymk.model.BeautyMode

open class BaseRemovalPanel : BeautySliderPanel() {

    /**
     * Holds views already found by id. It is emptied in clearViews so views from a destroyed
     * hierarchy are not handed out again.
     */
    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Each getter goes through the cache, and the casts and !! throw if the view is absent, so
     * read these only while the panel's view exists.
     */
    val customToast: TextView get() = findCachedViewById(R.id.customToast) as TextView
    val panelMainArea: RelativeLayout get() = findCachedViewById(R.id.panel_main_area) as RelativeLayout
    val blackGlass: View get() = findCachedViewById(R.id.blackGlass)!!
    val middleLine: ImageView get() = findCachedViewById(R.id.middleLine) as ImageView
    val topLine: ImageView get() = findCachedViewById(R.id.topLine) as ImageView
    val bottomLine: ImageView get() = findCachedViewById(R.id.bottomLine) as ImageView
    val starImageView: ImageView get() = findCachedViewById(R.id.starImageView) as ImageView
    val helpToBc: View get() = findCachedViewById(R.id.helpToBc)!!
    val coverageText: TextView get() = findCachedViewById(R.id.coverageText) as TextView
    val seekBarValueText: TextView get() = findCachedViewById(R.id.seekBarValueText) as TextView

    /**
     * Set to true by showRemovedState and at the end of the fade in animateViewsOut; nothing shown
     * here resets it.
     */
    var removalDone = false

    /** The view with this id in the panel's view, kept once found until clearViews. */
    fun findCachedViewById(id: Int): View? {
        // A missing view is not cached, so a lookup made before the view exists is retried on the
        // next call.
        viewCache[id]?.let { return it }
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
                R.layout.panel_beautifier_slider_concealer,
                container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onSkuSelectionChanged() {
    }

    /**
     * The instant-mode end state: skips the mask, animation and toast, but still sets removalDone
     * and calls onRemovalDone like the animated path.
     */
    fun showRemovedState() {
        if (!isFragmentAndActivityAlive) {
            return
        }
        starImageView.visibility = View.GONE
        blackGlass.visibility = View.GONE
        panelMainArea.visibility = View.VISIBLE
        removalDone = true
        onRemovalDone()
    }

    open fun updateRemovalState() {
        if (!isFragmentAndActivityAlive) {
            return
        }

        if (isInstantMode()) {
            showRemovedState()
        } else {
            // LightingColorFilter multiplies by black and then adds maskColor, so every mask
            // pixel's RGB becomes exactly maskColor; with the default, each pixel turns rgb(255,
            // 46, 0).
            applyMaskFilter(LightingColorFilter(Color.BLACK, maskColor()))
        }
    }

    override fun onIntensityCommitted() {
        // The preview is refreshed before the removal state is chosen.
        updatePreview()
        updateRemovalState()
    }

    open fun onRemovalDone() {
    }

    /**
     * Overridable tint used by updateRemovalState for the mask filter.
     */
    open fun maskColor(): Int {
        return Color.rgb(255, 46, 0)
    }

    override fun applyIntensity(makeupState: MakeupLookSettings, intensity: Int) {

    }

    /**
     * isInstantMode, applyMaskFilter and the mask request all use this value, so a subclass's
     * override picks both the applied mode and the mask.
     */
    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.UNDEFINED
    }

    override fun getIntensityFromState(makeupState: MakeupLookSettings): Float {
        return 0.0f
    }

    /**
     * Four animator sets run together. Middle-line fade (250 ms) then top-line move (1217 ms) end
     * at 1467 ms. Bottom-line hold plus move also end at 1467 ms. The two alpha sequences end at
     * 2034 ms.
     */
    fun startRemovalAnimation() {
        if (!isFragmentAndActivityAlive) {
            return
        }

        val middleLineFadeIn: ObjectAnimator = ObjectAnimator.ofFloat(
                middleLine, "alpha", 0.0f, 1.0f).setDuration(167)
        val middleLineFadeOut: ObjectAnimator = ObjectAnimator.ofFloat(
                middleLine, "alpha", 1.0f, 0.0f).setDuration(50)
        val middleLineKeepNone: ObjectAnimator = ObjectAnimator.ofFloat(
                middleLine, "alpha", 0.0f, 0.0f).setDuration(33)

        // Read when the animation starts; if the line has not been laid out, the height is 0 and
        // the lines do not move. For height 50, 0.40 × 50 gives a 20 px shift: top to −20, bottom
        // to +20.
        val topLineHeight: Int = topLine.height
        Log.d(TAG, "top line height: $topLineHeight")
        val topLineMoveUp: ObjectAnimator = ObjectAnimator.ofFloat(
                topLine, "translationY", 0f, -(topLineHeight * 0.40).toInt().toFloat()).setDuration(217)
        val topLineKeepMoveUp: ObjectAnimator = ObjectAnimator.ofFloat(
                topLine, "translationY", -(topLineHeight * 0.40).toInt().toFloat(), -(topLineHeight * 0.40).toInt().toFloat())
                .setDuration(783)
        val topLineMoveReturn: ObjectAnimator = ObjectAnimator.ofFloat(
                topLine, "translationY", -(topLineHeight * 0.40).toInt().toFloat(), 0f).setDuration(217)

        val middleLineSequence = AnimatorSet()
        // The top-line moves are chained after the 250 ms middle-line fade so they start together
        // with the bottom line, which first holds still for 250 ms.
        middleLineSequence.playSequentially(middleLineFadeIn, middleLineFadeOut, middleLineKeepNone, topLineMoveUp,
                topLineKeepMoveUp, topLineMoveReturn)

        val bottomLineKeepStatic: ObjectAnimator = ObjectAnimator.ofFloat(
                bottomLine, "translationY", 0f, 0f).setDuration(250)
        val bottomLineMoveDown: ObjectAnimator = ObjectAnimator.ofFloat(
                bottomLine, "translationY", 0f, (topLineHeight * 0.40).toInt().toFloat()).setDuration(217)
        val bottomLineKeepMoveUp: ObjectAnimator = ObjectAnimator.ofFloat(
                bottomLine, "translationY", (topLineHeight * 0.40).toInt().toFloat(), (topLineHeight * 0.40).toInt().toFloat())
                .setDuration(783)
        val bottomLineReturn: ObjectAnimator = ObjectAnimator.ofFloat(
                bottomLine, "translationY", (topLineHeight * 0.40).toInt().toFloat(), 0f).setDuration(217)

        val bottomLineSequence = AnimatorSet()
        bottomLineSequence.playSequentially(bottomLineKeepStatic, bottomLineMoveDown, bottomLineKeepMoveUp, bottomLineReturn)

        // Both lines stay invisible for 250 ms, snap visible in 1 ms as they start moving, then
        // blink off, back on, off, on and finally fade out over 633 ms.
        val topLineAnimHide1 = ObjectAnimator.ofFloat(topLine, "alpha", 0f, 0f).setDuration(250)
        val topLineAnimHide2 = ObjectAnimator.ofFloat(bottomLine, "alpha", 0f, 0f).setDuration(250)
        val topLineAnimHideAndVisible = ObjectAnimator.ofFloat(topLine, "alpha", 0f, 1f).setDuration(1)
        val bottomLineAnimHideAndVisible = ObjectAnimator.ofFloat(bottomLine, "alpha", 0f, 1f).setDuration(1)

        val topLineBlink1 = ObjectAnimator.ofFloat(topLine, "alpha", 1f, 0f).setDuration(150)
        val bottomLineBlink1 = ObjectAnimator.ofFloat(bottomLine, "alpha", 1f, 0f).setDuration(150)

        val topLineStaying1 = ObjectAnimator.ofFloat(topLine, "alpha", 0f, 1f).setDuration(617)
        val bottomLineStaying1 = ObjectAnimator.ofFloat(bottomLine, "alpha", 0f, 1f).setDuration(617)

        val topLineDisappear = ObjectAnimator.ofFloat(topLine, "alpha", 1f, 0f).setDuration(250)
        val bottomLineDisappear = ObjectAnimator.ofFloat(bottomLine, "alpha", 1f, 0f).setDuration(250)

        val topLineAppear = ObjectAnimator.ofFloat(topLine, "alpha", 0f, 1f).setDuration(133)
        val bottomLineAppear = ObjectAnimator.ofFloat(bottomLine, "alpha", 0f, 1f).setDuration(133)

        val topLineDisappearLast = ObjectAnimator.ofFloat(topLine, "alpha", 1f, 0f).setDuration(633)
        val bottomLineDisappearLast = ObjectAnimator.ofFloat(bottomLine, "alpha", 1f, 0f).setDuration(633)

        val topLineAlphaSequence = AnimatorSet()
        topLineAlphaSequence.playSequentially(topLineAnimHide1, topLineAnimHideAndVisible, topLineBlink1, topLineStaying1,
                topLineDisappear, topLineAppear, topLineDisappearLast)

        val bottomLineAlphaSequence = AnimatorSet()
        bottomLineAlphaSequence.playSequentially(topLineAnimHide2, bottomLineAnimHideAndVisible, bottomLineBlink1, bottomLineStaying1,
                bottomLineDisappear, bottomLineAppear, bottomLineDisappearLast)

        // The star starts at 1833 ms, just before the line alpha sequences finish at 2034 ms.
        PfCommons.postDelayed({ startStarAnimation(this) }, 1833)

        val removalAnim = AnimatorSet()
        removalAnim.playTogether(middleLineSequence, bottomLineSequence, topLineAlphaSequence, bottomLineAlphaSequence)
        removalAnim.start()

        // endRemoval runs about 800 ms after the last line fade ends; both posted callbacks check
        // that the panel is still alive.
        PfCommons.postDelayed({endRemoval()}, 2833)
    }

    /**
     * Final step of the animated path: the star is hidden, the controls are animated in, and the
     * toast is shown.
     */
    fun endRemoval() {
        if (!isFragmentAndActivityAlive) {
            return
        }

        starImageView.visibility = View.GONE
        animateViewsOut()
        DialogUtils.showToastView(customToast)
    }

    fun isModeSupported(beautyMode: BeautyMode): Boolean {
        // A mode counts as supported when the edit activity reports it as already applied, which
        // makes isInstantMode true.
        return getEditActivity().isBeautyModeApplied(beautyMode)
    }

    fun applyMode(mode: BeautyMode?) {
        getEditActivity().setCurrentBeautyMode(mode)
    }

    fun applyMaskFilter(maskColorFilter: LightingColorFilter) {
        if (!isFragmentAndActivityAlive) {
            return
        }

        // The controls are hidden during the effect; animateViewsOut makes them visible again when
        // its fade starts.
        seekBarViewSet().setVisibility(View.INVISIBLE)
        // The mode is applied before the mask is requested for it.
        applyMode(getBeautyMode())

        addDisposable(VenusHelper.getInstance().getMaskParams(getBeautyMode())
                .observeOn(SchedulerProvider.mainThread())
                .subscribe({ maskBitmap ->
            // onNext
            getEditActivity().showMask(maskBitmap, maskColorFilter)
            startRemovalAnimation()
            getEditActivity().onMaskShown()
        }, { e ->
            // error

            Log.e(TAG, "getMask failed", e)
            // On failure the animation still runs, so the panel still reaches the done state, but
            // no mask is shown and onMaskShown is not called.
            startRemovalAnimation()     // same action
        }))
    }

    fun fadeInBlackGlass() {
        blackGlass.visibility = View.VISIBLE
        // The overlay is dimmed to 30% opacity over one second.
        ObjectAnimator.ofFloat(blackGlass, "alpha", 0f, 0.3f).setDuration(1000).start()
    }

    override fun initTutorialButton() {
        super.initTutorialButton()

        // helpToBc is only shown when the tutorial has a post id; animateViewsOut adds it to the
        // fade under the same check.
        if (TutorialHelper.hasPostId(tutorialKey)) {
            findCachedViewById(R.id.helpToBc)!!.visibility = View.VISIBLE
        }
    }

    fun isInstantMode(): Boolean {
        return AnimationDisabler.isAnimationsDisabled() || isModeSupported(getBeautyMode())
    }

    override fun getTaskType(): Stylist.BeautifierFeature {
        return Stylist.BeautifierFeature.NULL
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without instant mode the dimming overlay comes in and the main area waits for the
        // removal flow; in instant mode the main area is shown at once.
        if (!isInstantMode()) {
            fadeInBlackGlass()
        } else {
            panelMainArea.visibility = View.VISIBLE
        }
    }

    fun seekBarViewSet(): ViewSet {
        // A new set is built on each call, holding the progress text and the main area.
        return ViewSet.ofViews(
                seekBarUnit.progressText, panelMainArea)
    }

    fun createFadeAnimator(target: View?): ObjectAnimator {
        // The alpha keyframes are evenly spaced. With the 2000 ms duration of animateViewsOut,
        // alpha rises from 0 to 1 over the first 1000 ms and holds at 1 for the rest.
        return ObjectAnimator.ofFloat(target, "alpha",
                VALUE_ALPHA_VISIBLE_BEGIN, VALUE_ALPHA_VISIBLE_END, VALUE_ALPHA_VISIBLE_END)
    }

    fun animateViewsOut() {
        val fadeOutAnimatorList: MutableList<Animator> = ArrayList()

        for (view in seekBarViewSet()) {
            fadeOutAnimatorList.add(createFadeAnimator(view))
        }
        if (TutorialHelper.hasPostId(tutorialKey)) {
            fadeOutAnimatorList.add(createFadeAnimator(helpToBc))
        }
        // setDuration on the set applies to every child, so each fade runs 2000 ms.
        val fadeSet = AnimatorSet().setDuration(DURATION_FADE_OUT)
        fadeSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

                if (!isFragmentAndActivityAlive) {
                    return
                }

                // The views were made INVISIBLE in applyMaskFilter; here they become visible as
                // their alpha starts from 0.
                seekBarViewSet().setVisibility(View.VISIBLE)
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!isFragmentAndActivityAlive) {
                    return
                }

                // When the fade ends, the seek bar unit is hidden, the overlay is removed, and the
                // panel is marked done.
                seekBarUnit.applyVisibility(View.INVISIBLE)
                blackGlass.visibility = View.GONE
                removalDone = true
                onRemovalDone()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        fadeSet.playTogether(fadeOutAnimatorList)
        fadeSet.start()
    }

    override fun clearViews() {
        // Only the cache is emptied; the next getter call looks the view up again.
        viewCache.clear()
    }

    companion object {
        private const val TAG = "BaseRemovalPanel"

        private const val DURATION_FADE_OUT: Long = 2000

        private const val VALUE_ALPHA_VISIBLE_BEGIN = 0f

        private const val VALUE_ALPHA_VISIBLE_END = 1f

        /**
         * Runs 1833 ms after startRemovalAnimation, so it first checks that the panel is still
         * alive. The star only plays if the resource is an AnimationDrawable; otherwise nothing
         * changes.
         */
        private fun startStarAnimation(barseeRemovalPanel: BaseRemovalPanel) {

            if (!barseeRemovalPanel.isFragmentAndActivityAlive) {
                return
            }

            Log.d(TAG, "start star anim")
            val drawable: Drawable? = ResourceUtils.getDrawable(R.drawable.star_animation, true)

            if (drawable is AnimationDrawable) {
                barseeRemovalPanel.starImageView.background = drawable
                (drawable as AnimationDrawable).start()
            }
        }
    }
}
