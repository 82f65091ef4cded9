/*
 * Parses product entries, where each entry wraps a Product2 payload with brand, name, thumbnail,
 * description and action link, plus private pricing and expiry data. Several Product2 keys use
 * snake_case in the JSON and are mapped to camelCase fields through SerializedName.
 */
package app.response

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable
import java.util.Collections

@Gsonlizable
class ProductResponse2: GsonBaseResponse() {

    val result: List<ProductEntry> = Collections.emptyList()

    @Gsonlizable
    class ProductEntry {
        val guid: String = ""
        private val type: String = ""
        private val value: String = ""
        val payload: Product2 = Product2()
        private val expiredDate: String = ""
        private val lastModified: String = ""
        private val conditionalInfo: PriceInfo = PriceInfo()

        // Returns the same object as payload, so callers may use either.
        fun getProduct(): Product2 = payload
    }

    @Gsonlizable
    class PriceInfo {
        /**
         * Values are typed Any, so the parser picks their concrete types from the JSON.
         */
        private val prices: Map<String, Any> = Collections.emptyMap()
    }

    @Gsonlizable
    class Product2 {
        val categoryId: String = ""
        @SerializedName("product_id") val productId: String = ""
        private val type: String = ""
        val name: String = ""
        @SerializedName("customer_id") private val customerId: String = ""
        @SerializedName("makeup_version") private val makeupVersion: String = ""
        private val lastModified: String = ""
        val vendor: String = ""
        val thumbnail: String = ""
        @SerializedName("product_desc") val productDesc: String = ""
        @SerializedName("action_url") val actionUrl: String = ""

        /**
         * These accessors return fields unchanged: getBrandName yields vendor, while
         * getProductName and getItemName both yield name.
         */
        fun getBrandName(): String = vendor
        fun getProductName(): String = name
        fun getItemName(): String = name
        fun getImageUrl(): String = thumbnail
        fun getInfoUrl(): String = actionUrl
        fun getDescription(): String = productDesc
    }

}
