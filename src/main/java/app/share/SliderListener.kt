/*
 * Receives each new slider value as a float.
 */
package app.share

interface SliderListener {
    fun onValueChanged(value: Float)
}
