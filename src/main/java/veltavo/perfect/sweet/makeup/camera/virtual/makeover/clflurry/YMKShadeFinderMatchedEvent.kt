/*
 * Builds a shade-finder result event through a Builder. The caller picks an Operation, sets a
 * match count, a skin-tone code and up to five item GUIDs, either directly or through
 * applyCategory, then calls send. send writes everything into the builder's map, and the private
 * constructor copies that map over newBaseParams before merging it. The builder's map is never
 * cleared, so a second send on the same Builder keeps entries from the first.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

import android.text.TextUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ShadeFinderUtils.ShadeFinderCategory
import com.pf.common.utility.Log

class YMKShadeFinderMatchedEvent private constructor(builder:Builder):FlurryEvent("YMK_ShadeFinder_Matched","3") {

    /**
     * operation is fixed for the builder's lifetime; send writes its value under "operation".
     */
    class Builder(private val operation:Operation){
        private val params = mutableMapOf<String,String>()
        /**
         * With these defaults, shade_matched_num is sent as "0" and skintone_color_code as an
         * empty string, while empty GUIDs are left out.
         */
        private var shadeMatchedNum:Int = 0
        private var skintoneColorCode:String = ""
        private var coolerItemGuid:String = ""
        private var lighterItemGuid:String = ""
        private var recommendedItemGuid:String = ""
        private var darkerItemGuid:String = ""
        private var warmerItemGuid:String = ""
        fun setShadeMatchedNum(shadeMatchedNum:Int):Builder {
            this.shadeMatchedNum = shadeMatchedNum
            return this
        }

        fun setSkintoneColorCode(skintoneColorCode:String):Builder {
            this.skintoneColorCode = skintoneColorCode
            return this
        }

        fun setCoolerItemGuid(coolerItemGuid:String):Builder {
            this.coolerItemGuid = coolerItemGuid
            return this
        }

        fun setLighterItemGuid(lighterItemGuid:String):Builder {
            this.lighterItemGuid = lighterItemGuid
            return this
        }

        fun setRecommendedItemGuid(recommendedItemGuid:String):Builder {
            this.recommendedItemGuid = recommendedItemGuid
            return this
        }

        fun setDarkerItemGuid(darkerItemGuid:String):Builder {
            this.darkerItemGuid = darkerItemGuid
            return this
        }

        fun setWarmerItemGuid(warmerItemGuid:String):Builder {
            this.warmerItemGuid = warmerItemGuid
            return this
        }

        /**
         * Returns the live map, not a copy. The event's init reads it after send has filled it.
         */
        fun getParams() : MutableMap<String, String> = params

        fun send(){
            operation.addTo(params)
            // Every event from this builder carries feature "foundation".
            params["feature"] = "foundation"
            params["shade_matched_num"] = shadeMatchedNum.toString()
            params["skintone_color_code"] = skintoneColorCode
            // Each GUID key is added only when its value is non-empty. For example, setting only
            // the recommended GUID yields just recommended_item_guid among the five GUID keys.
            if (!TextUtils.isEmpty(coolerItemGuid)){
                params["cooler_item_guid"] = coolerItemGuid
            }
            if (!TextUtils.isEmpty(lighterItemGuid)){
                params["lighter_item_guid"] = lighterItemGuid
            }
            if (!TextUtils.isEmpty(recommendedItemGuid)){
                params["recommended_item_guid"] = recommendedItemGuid
            }
            if (!TextUtils.isEmpty(darkerItemGuid)){
                params["darker_item_guid"] = darkerItemGuid
            }
            if (!TextUtils.isEmpty(warmerItemGuid)){
                params["warmer_item_guid"] = warmerItemGuid
            }
            // Constructing the event runs init, which merges the filled map. logSync is then
            // called on the new instance.
            YMKShadeFinderMatchedEvent(this).logSync()
        }
    }

    /**
     * Each constant writes its lowercase value under "operation"; for example, NO_MATCHED_SHOW
     * puts "no_matched_show".
     */
    enum class Operation(private val value:String){
        MATCHED_SHOW("matched_show"),
        NO_MATCHED_SHOW("no_matched_show");
        fun addTo(params: MutableMap<String, String>) {
            params["operation"] = value
        }
    }

    companion object {
        /**
         * Routes a SKU GUID to the setter for its category. Any other category only logs a debug
         * line and leaves the builder unchanged. Calling it again for the same category keeps the
         * last GUID.
         */
        fun applyCategory(builder:Builder, category:ShadeFinderCategory, skuItemGuid:String) {
            when(category){
                ShadeFinderCategory.COOLER -> builder.setCoolerItemGuid(skuItemGuid)
                ShadeFinderCategory.LIGHTER -> builder.setLighterItemGuid(skuItemGuid)
                ShadeFinderCategory.BEST_MATCH -> builder.setRecommendedItemGuid(skuItemGuid)
                ShadeFinderCategory.DARKER -> builder.setDarkerItemGuid(skuItemGuid)
                ShadeFinderCategory.WARMER -> builder.setWarmerItemGuid(skuItemGuid)
                else -> Log.debug("YMKShadeFinderMatchedEvent", "no matched category")
            }
        }
    }
    /**
     * Base params go first, then the builder's entries, so a builder key overrides a base key of
     * the same name.
     */
    init {
        val params: MutableMap<String, String> = newBaseParams()
        params.putAll(builder.getParams())
        mergeSessionParams(params)
    }
}
