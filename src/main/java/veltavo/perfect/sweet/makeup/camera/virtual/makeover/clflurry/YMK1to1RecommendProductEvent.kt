/*
 * Gathers recommend-product event fields in a Builder and logs them on send. send writes the
 * operation and fields into the builder's map. It then builds the event, whose init copies that
 * map over the base parameters, merges session parameters, and calls logSync. Two IDs are added
 * only when non-empty. Every other field is always written, using an empty string if never set.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

import android.text.TextUtils

class YMK1to1RecommendProductEvent(builder: YMK1to1RecommendProductEvent.Builder) : FlurryEvent("YMK_1to1_Recommend_Product", "1") {

    enum class Operation private constructor(private val value: String) {

        PRODUCT_SHOW("product_show"),
        BUY_NOW("buy_now"),
        ADD_TO_CART("add_to_cart");

        /**
         * Writes under the "operation" key, replacing any earlier value in the map.
         */
        fun applyTo(params: MutableMap<String, String>) {
            params["operation"] = value
        }
    }


    /**
     * 這個 builder 需額外處理另外兩個參數，skinCareProductId 與 nonArGuid
     */
    class Builder(private val operation: Operation) {
        /**
         * Stays empty until send fills it; getParams returns this same map, so the event sees
         * send's writes.
         */
        private val params: MutableMap<String, String> = HashMap()
        private var skinCareProductId = ""
        private var nonArGuid = ""
        private var applier = ""
        private var callingId = ""
        private var baId = ""
        private var brandId = ""
        private var callerBcId = ""

        fun setCallerBcId(callerBcId: String): Builder {
            this.callerBcId = callerBcId
            return this
        }

        fun setBrandId(brandId: String): Builder {
            this.brandId = brandId
            return this
        }

        fun setCallingId(callingId: String): YMK1to1RecommendProductEvent.Builder {
            this.callingId = callingId
            return this
        }

        fun setApplier(applier: String): YMK1to1RecommendProductEvent.Builder {
            this.applier = applier
            return this
        }

        fun setBaId(baId: String): YMK1to1RecommendProductEvent.Builder {
            this.baId = baId
            return this
        }

        fun setNonArGuid(nonArGuid: String): YMK1to1RecommendProductEvent.Builder {
            this.nonArGuid = nonArGuid
            return this
        }

        fun setSkinCareProductId(skinCareProductId: String): YMK1to1RecommendProductEvent.Builder {
            this.skinCareProductId = skinCareProductId
            return this
        }

        fun getParams(): MutableMap<String, String> {
            return params
        }

        fun send() {
            operation.applyTo(params)
            // Unlike applier and the fields below, these keys are left out when empty: an unset
            // nonArGuid gives no "non_ar_guid" key, but an unset applier gives "applier" = "".
            if (!TextUtils.isEmpty(skinCareProductId)) {
                params["skincare_product_id"] = skinCareProductId
            }
            if (!TextUtils.isEmpty(nonArGuid)) {
                params["non_ar_guid"] = nonArGuid
            }
            params["applier"] = applier
            params["calling_id"] = callingId
            params["ba_id"] = baId

            params["brand_id"] = brandId
            params["caller_bc_id"] = callerBcId
            // Must come after the writes, because the event's init copies getParams at
            // construction.
            YMK1to1RecommendProductEvent(this).logSync()

        }

    }

    companion object {}

    init {
        val params = newBaseParams()
        params.putAll(builder.getParams())
        mergeSessionParams(params)
    }
}
