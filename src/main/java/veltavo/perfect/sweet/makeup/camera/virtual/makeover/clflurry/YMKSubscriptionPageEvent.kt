/*
 * Creates subscription page events whose source, group and promote type come from companion state
 * set before construction. A load event carries only operation and source. Other operations may
 * add group, promote type and, for one source, loading time.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

import android.text.TextUtils

class YMKSubscriptionPageEvent(operation: Operation, loadingTime: String?) :
    FlurryEvent("YMK_Subscription_Page", "30") {
    enum class Operation {
        pageview, load
    }

    companion object {
        private var source:String = ""
        private var promoteType:String = ""
        private var group:String? = ""

        fun getSource() = source

        fun setSource(source: String) {
            Companion.source = source
        }

        fun setGroup(group: String?) {
            Companion.group = group
        }

        fun setPromoteType(promoteType: String) {
            Companion.promoteType = promoteType
        }
    }

    init {
        val params: MutableMap<String, String> = newBaseParams()
        params["operation"] = operation.toString()
        params["source"] = source
        // Only non-load operations get the optional entries below.
        if (operation != Operation.load) {
            if (!TextUtils.isEmpty(group)) {
                params["group"] = group!!
            }
            if (!TextUtils.isEmpty(promoteType)) {
                params["promote_type"] = promoteType
            }
            // These two sources force promote_type to "monthly_upgrade_yearly", replacing any
            // value from setPromoteType.
            if (source == "result_page_banner" || source == "setting_member_status") {
                params["promote_type"] = "monthly_upgrade_yearly"
            }
            if (source == "tutorial_new_reload" && loadingTime?.isNotEmpty() == true) {
                params["loading_time"] = loadingTime
            }
        }
        mergeSessionParams(params)
        // promoteType is cleared after every event, so each setPromoteType call applies to one
        // event only. source and group persist until set again.
        Companion.promoteType = ""
    }
}
