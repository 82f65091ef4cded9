/*
 * Pairs the enabled states of the layer up and down buttons.
 */
package app.photostatus

data class LayerBtnChange(val up:Boolean, val down: Boolean)
