/*
 * Intensity holder fixed at -1000, with a single default subtype.
 */
package app.makeup.background

sealed class OffIntensity : IntensityHolder(-1000) {

    class OffIntensityDefault : OffIntensity()
}
