/*
 * Reports camera hardware values for the front or back camera. builderFor creates a Builder and
 * reads four values from PfCamera.Parameters, and report creates the event. The event's init
 * copies those values, plus the device vendor and model, into its own map and merges it into the
 * session. Unlike the sibling events, it logs with logDelayed and does not start from
 * newBaseParams.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.nospecdefine

import android.os.Build
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent
import com.pf.pfcamera.PfCamera

class BenchmarkCameraOneHWCapability(
    input: Builder
) : FlurryEvent(input.name) {
    companion object {
        private const val NAME_PREFIX = "Benchmark_Camera_One_HW_Capability_"
        private const val NAME_SUFFIX_FRONT = "Front"
        private const val NAME_SUFFIX_BACK = "Back"
        private const val CANNOT_FIND = "cannot_find"

        @JvmStatic
        fun builderFor(frontCamera: Boolean, parameters: PfCamera.Parameters): Builder =
            Builder(frontCamera).readParameters(parameters)
    }

    class Builder(private val frontCamera: Boolean) {
        /**
         * Each value starts as cannot_find, so a null Parameters object or a failing getter leaves
         * that field as cannot_find in the report.
         */
        private var maxFocusArea = CANNOT_FIND
        private var maxMeteringArea = CANNOT_FIND
        private var exposureStep = CANNOT_FIND
        private var maxDetectFaces = CANNOT_FIND

        enum class Key {
            FOCUS, METERING, EXPOSURE, FACE
        }

        /**
         * For example, a front camera gives the name Benchmark_Camera_One_HW_Capability_Front.
         */
        val name: String
            get() = NAME_PREFIX + (if (frontCamera) NAME_SUFFIX_FRONT else NAME_SUFFIX_BACK)

        fun report() {
            BenchmarkCameraOneHWCapability(this).logDelayed()
        }

        fun readParameters(parameters: PfCamera.Parameters?): Builder {
            if (parameters != null) {
                maxFocusArea = readValue(parameters, Key.FOCUS)
                maxMeteringArea = readValue(parameters, Key.METERING)
                exposureStep = readValue(parameters, Key.EXPOSURE)
                maxDetectFaces = readValue(parameters, Key.FACE)
            }

            return this
        }

        fun readValue(parameters: PfCamera.Parameters, key: Key): String {
            // An exception from a getter turns only that key into cannot_find; the other keys are
            // still read.
            return try {
                when (key) {
                    Key.FOCUS -> parameters.maxExposureCompensation.toString()
                    Key.METERING -> parameters.maxNumMeteringAreas.toString()
                    Key.EXPOSURE -> parameters.focalLength.toString()
                    Key.FACE -> parameters.exposureCompensation.toString()
                }
            } catch (err: Exception) {
                CANNOT_FIND
            }
        }

        fun getExposureStep() = exposureStep

        fun getMaxDetectFaces() = maxDetectFaces

        fun getMaxFocusArea() = maxFocusArea

        fun getMaxMeteringArea() = maxMeteringArea
    }

    /**
     * Declared above init so that it is already initialized when init runs; if it were moved
     * below, init would touch it before it is initialized.
     */
    private val params4 = HashMap<String, String>()

    init {
        //  set self parameters
        params4["max_focus_area"] = input.getMaxFocusArea()
        params4["max_metering_area"] = input.getMaxMeteringArea()
        params4["exposure_step"] = input.getExposureStep()
        params4["max_detect_faces"] = input.getMaxDetectFaces()
        // A missing manufacturer or model is sent as [null].
        params4["vendor"] = Build.MANUFACTURER ?: "[null]"
        params4["model"] = Build.MODEL ?: "[null]"

        mergeSessionParams(params4)
    }
}
