/*
 * An eraser variant that pauses the playback clock once the activity is created and resumes it
 * when a stroke finishes. At that point it reverts the texture's stroke mask to any cached copy
 * and sets stroke mode 1. It keeps its own view lookup cache, emptied when the view is destroyed.
 * Resetting the stroke cache saves the chosen style index.
 */
package app.effect.slider

import android.os.Bundle
import android.view.View
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youperfect.pfphotoedit.PlaybackClock

/**
 * Clear the animation and stuff in an area
 */
class AdvancedEraserFragment : EraserFragment() {
    var restoring = false
    private val viewCache8 = mutableMapOf<Int, View>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        PlaybackClock.suspend()
    }

    override fun getCachedView(vid: Int): View? {
        var view: View? = viewCache8[vid]
        if (view != null) {
            return view
        }
        view = this.view?.findViewById<View>(vid)
        if (view != null) {
            viewCache8[vid] = view
        }
        return view
    }

    override val brushSize: Int = 2

    /**
     * The base fragment passes this to beginStrokeMode, and since it is not 1 the second argument
     * there is false.
     */
    override val eraserSize: Int = 9

    override val defaultStyleIndex: Int get() {
        val idx: Int = PreferenceHelper.getAnimationEraseBrushSizePreviousIndex()
        // A negative stored index means none was saved, so style 4 is used.
        return if (idx >= 0) idx else 4
    }

    override fun finishStroke() {
        PlaybackClock.unsuspend()
        textureRectangle?.revertStrokeMaskIfHasCache()
        textureRectangle?.setStrokeMode(1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    override fun clearCachedViews() {
        viewCache8.clear()
    }

    fun resetStrokeCache() {
        PreferenceHelper.setAnimationEraseBrushSizePreviousIndex(mSelectedStyle)
        textureRectangle?.clearStrokeCache()
    }
}
