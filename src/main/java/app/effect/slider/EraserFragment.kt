/*
 * A brush panel set up for erasing. Once the activity is created it starts stroke mode on the
 * texture with eraserSize, showing a dialog while that runs and hiding it when it ends. It then
 * clicks the eraser button so that tool is selected. Views found by id are cached per fragment,
 * and the cache is emptied when the view is destroyed. Subclasses override the sizes and the
 * default style.
 */
package app.effect.slider

import android.os.Bundle
import android.view.View
import app.common.DialogManager
import app.ids.ViewIds
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import w.TintableImageView
import io.reactivex.android.schedulers.AndroidSchedulers
open class EraserFragment : BrushPanelFragment() {
    private val viewCache7 = mutableMapOf<Int, View>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The flag is true only for the size-1 eraser, and onErrorComplete turns a failure into
        // completion, so doFinally still hides the dialog.
        textureRectangle?.beginStrokeMode(eraserSize, eraserSize == 1)?.onErrorComplete()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doOnSubscribe { showStrokeToast(this) }
                ?.doFinally { hideStrokeToast(this) }
                ?.subscribe()
        (getCachedView(ViewIds.EraserBtn) as TintableImageView).performClick()
    }

    private fun showStrokeToast(fragment: EraserFragment) {
        // The dialog has an empty message and a timeout of 200.
        DialogManager.instance.showWithTimeout(fragment.activity, "", 200)
    }

    private fun hideStrokeToast(fragment: EraserFragment) {
        DialogManager.instance.hideIfNotPaused(fragment.activity)
    }

    override fun getCachedView(vid: Int): View? {
        var view: View? = viewCache7[vid]
        if (view != null) {
            return view
        }
        view = this.view?.findViewById<View>(vid)
        if (view != null) {
            viewCache7[vid] = view
        }
        return view
    }

    override val defaultStyleIndex: Int = 2

    override val brushSize: Int = 2

    override val eraserSize: Int = 1

    override fun canShow(): Boolean = PreferenceHelper.shouldShowAutoDetectTip("FUN_ERASER")

    override fun onTipFinished() {
        PreferenceHelper.disableAutoDetectTip("FUN_ERASER")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    override fun clearCachedViews() {
        viewCache7.clear()
    }
}
