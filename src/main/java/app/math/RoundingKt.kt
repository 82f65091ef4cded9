/*
 * Rounds Double and Float to Int half up via Math.round and rejects NaN with
 * IllegalArgumentException.
 */
package app.math

fun Double.roundToInt(): Int {
    require(!isNaN()) { "Cannot round NaN value." }
    return when {
        // Clamps first because Math.round returns a Long, and toInt on a value like 3e9 would
        // wrap.
        this > Int.MAX_VALUE -> Int.MAX_VALUE
        this < Int.MIN_VALUE -> Int.MIN_VALUE
        else -> Math.round(this).toInt()
    }
}

fun Float.roundToInt(): Int {
    require(!isNaN()) { "Cannot round NaN value." }
    return Math.round(this)
}
