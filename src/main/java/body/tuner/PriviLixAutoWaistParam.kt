/*
 * Stores a single mutable intensity, initialised to 0f.
 */
package body.tuner

data class PriviLixAutoWaistParam(
    var intensity: Float = 0f       // 강도
)
