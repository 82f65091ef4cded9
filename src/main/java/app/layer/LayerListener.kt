/*
 * Callback that receives the ImageLayer that changed.
 */
package app.layer

interface LayerListener {
    fun onLayerChanged(layer: ImageLayer)
}
