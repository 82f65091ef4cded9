/*
 * Intensity holder that keeps the default intensity of -1.
 */
package app.makeup.background

class ZeroIntensity : IntensityHolder() {
}
