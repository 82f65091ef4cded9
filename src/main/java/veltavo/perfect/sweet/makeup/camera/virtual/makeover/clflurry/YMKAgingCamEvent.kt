/*
 * Logs aging-camera events, measuring time against a start timestamp shared in the companion.
 * setStartMilliseconds must run before the builder's setEndMilliseconds, which computes the
 * duration immediately. Later changes to the start do not change a built duration. send logs it as
 * stay_time or time, depending on the operation.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

class YMKAgingCamEvent private constructor(builder: Builder) : FlurryEvent("YMK_Aging_Cam", "1") {
    enum class Operation private constructor(private val operationName: String) {
        PAGE_VIEW("pageview"), COMPLETE_CAPTURE("complete_capture"), BACK("back"), FIRST_FACE_DETECTED("first_face_detected");
        fun getOperationName(): String {
            return operationName
        }
    }

    class Builder constructor(private val operation: Operation) {
        private val params: MutableMap<String, String> = HashMap()
        private var endMilliseconds: Long = 0
        private var durationMilliseconds: Long = 0

        fun setEndMilliseconds(endMilliseconds: Long): Builder {
            this.endMilliseconds = endMilliseconds
            // Example: start 1000 and end 4500 give 3500; if start was never set it is 0, so the
            // duration equals the end value; without this call the duration stays 0.
            durationMilliseconds = endMilliseconds - getStartMilliseconds()
            return this
        }

        fun getParams(): Map<String, String> {
            return params
        }

        fun send() {
            params["operation"] = operation.getOperationName()
            // PAGE_VIEW logs only its operation.
            when (operation) {
                YMKAgingCamEvent.Operation.COMPLETE_CAPTURE, YMKAgingCamEvent.Operation.BACK ->
                    params["stay_time"] = durationMilliseconds.toString()
                YMKAgingCamEvent.Operation.FIRST_FACE_DETECTED ->
                    params["time"] = durationMilliseconds.toString()
                else -> {}
            }
            YMKAgingCamEvent(this).logSync()
        }


    }

    companion object {
        private var startMilliseconds: Long = 0
        fun getStartMilliseconds(): Long {
            return startMilliseconds
        }

        fun setStartMilliseconds(startMilliseconds: Long) {
            YMKAgingCamEvent.startMilliseconds = startMilliseconds
        }
    }


    init {
        val params = newBaseParams()
        params.putAll(builder.getParams())
        mergeSessionParams(params)
    }
}
