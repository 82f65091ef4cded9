/*
 * Logs landing-page events that carry only the operation name ("pageview", "photo" or "livecam")
 * plus base and session parameters.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

class YMKAgingLandingPageEvent private constructor(builder: Builder) : FlurryEvent("YMK_Aging_Landing_Page", "1") {
    enum class Operation private constructor(private val operationName: String) {
        PAGE_VIEW("pageview"), PHOTO("photo"), LIVECAM("livecam");

        fun getOperationName(): String {
            return operationName
        }
    }

    class Builder constructor(private val operation: Operation) {
        private val params: MutableMap<String, String>

        init {
            params = HashMap()
        }

        fun getParams(): Map<String, String> {
            return params
        }

        fun send() {
            params["operation"] = operation.getOperationName()
            YMKAgingLandingPageEvent(this).logSync()
        }
    }

    companion object {

    }

    /**
     * The constructor is private, so events are created only via Builder.send.
     */
    init {
        val params = newBaseParams()
        params.putAll(builder.getParams())
        mergeSessionParams(params)
    }
}
