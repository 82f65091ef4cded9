package app.effect.slider

import android.animation.Animator
import android.animation.AnimatorInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import app.common.AnimatorEventAdapter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import com.torletro.youperfect.pfphotoedit.TextureRectangle

/**
 * Base fragment for all the slider fragments
 * with animation support handled by [AnimatorEventAdapter]
 */
open class BaseSliderFragment : Fragment() {

    /**
     * Must be assigned before setPanelVisible runs with skipPanelToggle false, or the lateinit
     * access throws.
     */
    lateinit var mPanel: View
    var skipPanelToggle = false

    var sliderPanel: View? = null
    var seekBar: SeekBar? = null
    @JvmField var textureRectangle: TextureRectangle? = null

    // view ID to cache mapping
    protected val viewCache = mutableMapOf<Int, View>()

    /**
     * Show or hide the parent of the panel
     * @param value set to true to make the panel visible, false to make it gone invisible
     */
    fun setPanelVisible(value: Boolean) {
        // When true, every visibility change is ignored, including those from the enter and exit
        // animators. Otherwise the parent of mPanel is toggled, and nothing happens if that parent
        // is not a ViewGroup.
        if (skipPanelToggle) return

        (mPanel.parent as? ViewGroup)?.visibility = if (value) View.VISIBLE else View.GONE
    }

    /**
     * check the next animation resource code and set appropriate panel visibility
     */
    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int) =
        when {

            // entering animation starts
            nextAnim == R.animator.panel_slide_fade_in_top && enter -> {
                // The panel is shown as the enter animation starts, so it is visible for the whole
                // animation.
                AnimatorInflater.loadAnimator(activity, nextAnim).apply {
                    addListener(object : AnimatorEventAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            onEnterAnimationEnd()
                        }

                        override fun onAnimationStart(animation: Animator?) {
                            setPanelVisible(true)
                        }
                    })
                }
            }

            // exit animation starts
            nextAnim == R.animator.panel_slide_fade_out_bottom && !enter -> {
                // The panel stays visible while the exit animation runs and is hidden only once it
                // ends, before the exit hook.
                AnimatorInflater.loadAnimator(activity, nextAnim).apply {
                    addListener(object : AnimatorEventAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            setPanelVisible(false)
                            onExitAnimationEnd()
                        }
                    })
                }
            }

            else -> {
                // Any other resource, or an enter/exit mismatch, sets visibility at once.
                // Returning null means no animator is used, so neither end hook is called.
                setPanelVisible(enter)
                null
            }
        }

    /**
     * Assigns [sliderPanel] to [BaseSliderFragment.sliderPanel] and
     * the slider's [SeekBar] to [seekBar]
     */
    fun bindSliderViews(sliderPanel: View, effectSeekBar: SeekBar): BaseSliderFragment {
        // Returns this so the call can be chained.
        this.sliderPanel = sliderPanel
        this.seekBar = effectSeekBar
        return this
    }

    /**
     * Use this sub-method to ensure cache is cleared
     * override to add conditions to clear (call superclass for the default logic)
     */
    open fun clearCachedViews() = viewCache.clear()

    open fun isAnimationEnabled() = true

    open fun shouldHidePanelOnExit() = false


    /**
     * do things after entering animation ends
     */
    open fun onEnterAnimationEnd() {}

    /**
     * do things after exit animation ends
     */
    open fun onExitAnimationEnd() {}

    fun getTextureRectangle() = textureRectangle

    /**
     * Returns this so the call can be chained.
     */
    fun setTextureRectangle(textureRectangle: TextureRectangle?) =
            this.apply { this.textureRectangle = textureRectangle }


    /**
     * Cached views belong to the destroyed hierarchy, so they are dropped after super finishes.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

}
