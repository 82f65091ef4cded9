/*
 * Waits for a view's first global layout, then applies the eraser fragment's selected stroke width
 * to it through the page.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover

import android.view.View
import android.view.ViewTreeObserver
import app.effect.slider.EraserFragment

class LayoutListener(private val view: View, private val page: MultiLayerPage) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removed first so the width is applied once, not again on every later layout pass.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        page.run {
            val e = animationPanel as EraserFragment
            updateStrokeWidth(this@LayoutListener.view, e.selectedStrokeWidth)
        }
    }

}
