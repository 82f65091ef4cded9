/*
 * Holds a mutable intensity value that is -1 when none is given.
 */
package app.makeup.background

open class IntensityHolder(var intensity: Int = -1)
