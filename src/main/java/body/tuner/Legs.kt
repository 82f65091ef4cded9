package body.tuner

/**
 * Two legs, each defaulting to all three points at the origin.
 */
data class Legs(
    val leg1: Leg = Leg(),
    val leg2: Leg = Leg()
)
