/*
 * Builds and sends one rating-card analytics event as soon as it is constructed. Source, operation
 * and version are always set, but rating is set only when it is positive.
 */
package analytics

import tracking.EventLogger
class RatingCardEvent(operation: String, rating: Int, source: String) : EventLogger(EVENT_NAME) {
    companion object {
        const val EVENT_NAME = "BC_Rating_Card"
        const val VERSION = "2"
    }

    init {
        val params: MutableMap<String, String> = HashMap()
        params["source"] = source
        params["operation"] = operation
        if (rating > 0) {
            params["rating"] = rating.toString()
        }
        params["ver"] = VERSION
        setParams(params)
        send()
    }
}
