package app.feedback

/**
 * Told the name of the state the user picked in a [StateListAdapter].
 */
interface StateSelectListener {
    fun onStateSelected(string: String)
}
