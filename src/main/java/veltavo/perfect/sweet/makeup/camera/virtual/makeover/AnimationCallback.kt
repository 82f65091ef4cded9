/*
 * Relays stroke-mode events from the animation panel back to MultiLayerPage. Eraser toggles
 * re-pick the animation tab and slider state, and a finished stroke toggles the layer's panel
 * state.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover

import com.torletro.youperfect.widgetpool.panel.addphotopanel.AnimationMultiLayer
import app.effect.slider.StrokeModeListener

class AnimationCallback(
    private val page: MultiLayerPage,
    private val pendingAnimation: Boolean,
    private val selection: SelectionListener,
    private val layer: AnimationMultiLayer
) : StrokeModeListener {
    override fun onStrokeModeEnabled(enabled: Boolean) {
        page.updateAnimationProgress(enabled)
    }

    override fun onEraserModeEnabled(enabled: Boolean) {
        page.run {
            setAnimationModeEnabled(animationMultiLayer?.isStickerMode ?: false)
            switchTab(
                if (pendingAnimation || isStickerAnimation) R.id.animationStickerTab
                else R.id.animationEffectTab
            )
            updateSliderPanel(enabled)
            // Stored so that SelectionListener.showAnimationPanel can use it to set the slider
            // state on the effect tab.
            selection.pendingAnimation = enabled
        }
    }

    override fun onStrokeFinished() {
        layer.togglePanelState()
    }
}
