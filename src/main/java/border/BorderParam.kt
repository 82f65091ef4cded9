package border

import datastruct.BorderState

/** The outline drawn around a photo layer: its colour and strength (0 none, 1 the widest). */
data class BorderParam(var color: Int, var strength: Float) {

    /** Takes the colour and strength of a saved layer state. */
    fun applyState(state: BorderState) {
        color = state.color
        strength = state.strength
    }
}
