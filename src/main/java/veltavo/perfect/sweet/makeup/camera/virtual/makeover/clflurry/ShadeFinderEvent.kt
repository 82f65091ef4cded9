/*
 * Logs a face-detection event for the live-camera shade finder. The Builder holds a detection time
 * and a matched flag, and send writes them with a fixed operation into its map before creating the
 * event; the private constructor leaves send as the only way to create one.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

class ShadeFinderEvent private constructor(builder: Builder) : FlurryEvent(NAME, "2") {

    class Builder {

        var detectedTime: Long = 0
            private set
        var matchedShade = false
            private set

        val params: MutableMap<String, String> = HashMap()

        fun withDetectedTime(detectedTime: Long): Builder {
            this.detectedTime = detectedTime
            return this
        }

        fun withMatchedShade(matchedShade: Boolean): Builder {
            this.matchedShade = matchedShade
            return this
        }

        /**
         * detectedTime defaults to 0 and matchedShade to false, so an unset builder sends "0" and
         * the false form of yesNo; these three keys overwrite any caller entry in the public
         * params map.
         */
        fun send() {
            params[OPERATION_KEY] = OPERATION_VALUE
            params[DETECTED_TIME_KEY] = detectedTime.toString()
            params[MATCHED_SHADE_KEY] = FlurryEvent.yesNo(matchedShade)
            ShadeFinderEvent(this).logSync()
        }
    }

    init {
        val params = newBaseParams()
        params.putAll(builder.params)
        mergeSessionParams(params)
    }

    companion object {
        private const val NAME = "YMK_ShadeFinder_Livecam"
        private const val OPERATION_KEY = "operation"
        private const val OPERATION_VALUE = "face_detected"
        private const val DETECTED_TIME_KEY = "detected_time"
        private const val MATCHED_SHADE_KEY = "matched_shade"
    }
}
