/*
 * Logs a session event describing the user's subscription. send fills the builder's map with the
 * operation given at construction, a yes/no subscriber flag, the stored order and product ids, and
 * whether the free trial has ended. The event's init then layers that map over the base parameters
 * and merges it into the session.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper

class SessionSubscriberEvent(builder: Builder) : FlurryEvent(NAME, "2") {

    class Builder(private val operation: String) {

        private val params: MutableMap<String, String> = HashMap()

        fun getParams(): Map<String, String> {
            return params
        }

        fun send() {
            params[OPERATION_KEY] = operation
            params[SUBSCRIBER_KEY] = FlurryEvent.yesNo(IAPInfo.getInstance().isSubscribedPurchase)

            val orderId = IAPPrefHelper.getPurchaseOrderId()
            // order_id and product_id are left out, not sent empty, when the stored value is null
            // or empty.
            if (!orderId.isNullOrEmpty()) {
                params[ORDER_ID] = orderId.toString()
            }

            val productId = IAPPrefHelper.getPurchaseSubscribedId()
            if (!productId.isNullOrEmpty()) {
                params[PRODUCT_ID] = productId.toString()
            }

            params[AFTER_FREE_TRIAL] = FlurryEvent.yesNo(IAPPrefHelper.isFreeTrialEnded())
            SessionSubscriberEvent(this).logSync()
        }
    }

    init {
        val params = newBaseParams()
        params.putAll(builder.getParams())
        mergeSessionParams(params)
    }

    companion object {
        private const val NAME = "YMK_Session_Subscriber"
        private const val OPERATION_KEY = "operation"
        private const val SUBSCRIBER_KEY = "subscriber"
        private const val ORDER_ID = "order_id"
        private const val PRODUCT_ID = "product_id"
        private const val AFTER_FREE_TRIAL = "after_free_trial"
    }
}
