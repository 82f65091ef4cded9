/*
 * Lets a caller ask whether a position may be selected and report the selection.
 */
package app.effect.slider

interface PositionCallback {
    fun canSelect(position: Int): Boolean
    fun onSelected(position: Int)
}
