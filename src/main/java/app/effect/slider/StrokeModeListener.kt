/*
 * Callbacks for stroke and eraser mode toggles and finished strokes.
 */
package app.effect.slider

interface StrokeModeListener {
    fun onStrokeModeEnabled(enabled: Boolean)
    fun onEraserModeEnabled(enabled: Boolean)
    fun onStrokeFinished()
}
