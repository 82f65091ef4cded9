/*
 * Logs that the subscription panel was shown. withPage records the page, and send adds the fixed
 * show operation before the event's init layers the builder map over the base parameters and
 * merges it into the session.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

import android.text.TextUtils
import com.torletro.youperfect.widgetpool.panel.bodytunerpanel.PriviLixSingleLayerPanel

class SubscriptionPanelEvent(builder: Builder) : FlurryEvent(NAME, "31") {
    class Builder {
        private val params: MutableMap<String, String> = HashMap()

        /**
         * A null page adds no page entry. TextUtils.equals accepts null, so the premium_feature
         * check is also null-safe and applies only to the body tuner panel.
         */
        fun withPage(page: String?): Builder {
            if (page != null) {
                params[PAGE_KEY] = page
            }

            if (TextUtils.equals(page, "photoedit_body_tuner_panel")) {
                params["premium_feature"] = PriviLixSingleLayerPanel.premiumFeature
            }

            return this
        }

        fun getParams() = params;

        fun send() {
            params[OPERATION_KEY] = OPERATION_VALUE
            SubscriptionPanelEvent(this).logSync()
        }
    }

    init {
        val params = newBaseParams()
        params.putAll(builder.getParams())
        mergeSessionParams(params)
    }

    companion object {
        private const val NAME = "YMK_Subscription_Panel"
        private const val PAGE_KEY = "page"
        private const val OPERATION_KEY = "operation"
        private const val OPERATION_VALUE = "show"
    }
}
