/*
 * Forwards each boolean value change to the page's multi-layer panel as its disable-mask
 * visibility; a null panel ignores it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover

import app.ids.ValueListener

class FragmentCallback(private val page: MultiLayerPage) : ValueListener {
    override fun onValueChanged(value: Boolean) {
        page.run {
            multiLayerPanel?.setDisableMaskVisible(value)
        }
    }
}
