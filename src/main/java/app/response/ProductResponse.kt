/*
 * Models a product reply for Gson: an error code, type and message, a list of Product2 items, a
 * CountlyEvent holding string maps, a session id and a MiscInfo of per-feature colour lists. Every
 * constructor parameter has a default, so Kotlin also emits a no-argument constructor, and a key
 * missing from the JSON leaves an empty string, an empty list or a nested default. The nested
 * classes hand-write equals, hashCode and toString over every field. Extra getters expose the same
 * fields under other names without adding JSON keys.
 */
package app.response

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

/**
 * errorMessage is private and has no accessor here, so only Gson touches it, since Gson reads and
 * writes fields directly. errorCode stays -1 when its key is absent.
 */
@Gsonlizable
class ProductResponse(
        val errorCode: Int = -1, val errorType: String = "",
        private val errorMessage: String = "",
        val products: List<Product2> = emptyList(),
        val countlyEvent: CountlyEvent = CountlyEvent(),
        val sessionId: String = "",
        val misc: MiscInfo = MiscInfo()
) : GsonBaseResponse() {

    /**
     * The fields carry no SerializedName, so JSON keys must match the property names exactly,
     * including the capitals in skuTypeXMLName, shopURL and the GUID fields. cropRule is the only
     * var and can be reassigned after parsing.
     */
    @Gsonlizable
    class Product2(
            val skuType: String = "",
            val skuTypeXMLName: String = "",
            val productIcon: String = "",
            val brandName: String = "",
            val productName: String = "",
            val shadeName: String = "",
            val shopURL: String = "",
            val skuGUID: String = "",
            val skuItemGUID: String = "",
            val skuTypeCountlyName: String = "",
            val hexColorCodes: List<String> = emptyList(),
            var cropRule: String = ""
    ) {
        /**
         * Compares all twelve fields in order and stops at the first difference. The as? cast
         * returns false for null or another type, then smart-casts other so its fields can be
         * read. hexColorCodes is compared element by element, so the same colours in a different
         * order are unequal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            other as? Product2 ?: return false
            if (this.skuType != other.skuType) return false
            if (this.skuTypeXMLName != other.skuTypeXMLName) return false
            if (this.productIcon != other.productIcon) return false
            if (this.brandName != other.brandName) return false
            if (this.productName != other.productName) return false
            if (this.shadeName != other.shadeName) return false
            if (this.shopURL != other.shopURL) return false
            if (this.skuGUID != other.skuGUID) return false
            if (this.skuItemGUID != other.skuItemGUID) return false
            if (this.skuTypeCountlyName != other.skuTypeCountlyName) return false
            if (this.hexColorCodes != other.hexColorCodes) return false
            if (this.cropRule != other.cropRule) return false
            return true
        }

        /**
         * Folds the same twelve fields as equals, using 31 as the multiplier, so equal products
         * hash alike. Because cropRule is mutable, changing it on a product already held in a hash
         * set or map key changes its hash, and the product can no longer be found there.
         */
        override fun hashCode(): Int {
            var result = skuType.hashCode()
            result = 31 * result + skuTypeXMLName.hashCode()
            result = 31 * result + productIcon.hashCode()
            result = 31 * result + brandName.hashCode()
            result = 31 * result + productName.hashCode()
            result = 31 * result + shadeName.hashCode()
            result = 31 * result + shopURL.hashCode()
            result = 31 * result + skuGUID.hashCode()
            result = 31 * result + skuItemGUID.hashCode()
            result = 31 * result + skuTypeCountlyName.hashCode()
            result = 31 * result + hexColorCodes.hashCode()
            result = 31 * result + cropRule.hashCode()
            return result
        }

        /**
         * The label reads Product, not the class name, so log lines show Product(...).
         */
        override fun toString(): String = "Product(" +
                "skuType=$skuType, " +
                "skuTypeXMLName=$skuTypeXMLName, " +
                "productIcon=$productIcon, " +
                "brandName=$brandName, " +
                "productName=$productName, " +
                "shadeName=$shadeName, " +
                "shopURL=$shopURL, " +
                "skuGUID=$skuGUID, " +
                "skuItemGUID=$skuItemGUID, " +
                "skuTypeCountlyName=$skuTypeCountlyName, " +
                "hexColorCodes=$hexColorCodes, " +
                "cropRule=$cropRule)"

        /**
         * Plain accessors that return fields unchanged. getProductIconUrl and getImageUrl both
         * return productIcon, because there is no separate image field.
         */
        fun getType(): String = skuType
        fun getSkuTypeXmlNameValue(): String = skuTypeXMLName
        fun getProductIconUrl(): String = productIcon
        fun getImageUrl(): String = productIcon
        fun getShadeLabel(): String = shadeName
        fun getShopUrl(): String = shopURL
        fun getSkuGuidValue(): String = skuGUID
        fun getSkuItemGuidValue(): String = skuItemGUID
        fun getHexColorList(): List<String> = hexColorCodes
        // The names the recommendation callers read the fields by.
        val skuTypeXmlName: String get() = skuTypeXMLName
        val skuGuid: String get() = skuGUID
        val skuItemGuid: String get() = skuItemGUID
    }

    /**
     * equals and hashCode delegate to the list, which compares its maps in order and each map by
     * its entries.
     */
    @Gsonlizable
    class CountlyEvent(val events: List<Map<String, String>> = emptyList()) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            other as? CountlyEvent ?: return false
            if (this.events != other.events) return false
            return true
        }

        override fun hashCode(): Int = events.hashCode()

        override fun toString(): String = "CountlyEvent(events=$events)"
    }

    /**
     * SerializedName binds each list to a snake_case JSON key: for example, blushPfColors is read
     * from blush_pf_colors. The Kotlin names never appear in the JSON.
     */
    @Gsonlizable
    class MiscInfo(
            @SerializedName("blush_colors") val blushColors: List<String> = emptyList(),
            @SerializedName("eyeshadow_colors") val eyeshadowColors: List<String> = emptyList(),
            @SerializedName("lipstick_colors") val lipstickColors: List<String> = emptyList(),
            @SerializedName("blush_pf_colors") val blushPfColors: List<String> = emptyList(),
            @SerializedName("eyeshadow_pf_colors") val eyeshadowPfColors: List<String> = emptyList(),
            @SerializedName("lipstick_pf_colors") val lipstickPfColors: List<String> = emptyList(),
            @SerializedName("lipstick_patterns") val lipstickPatterns: List<String> = emptyList()
    ) {
        /**
         * Follows the same field-by-field pattern as Product2 over the seven lists, and order
         * within each list matters.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            other as? MiscInfo ?: return false
            if (this.blushColors != other.blushColors) return false
            if (this.eyeshadowColors != other.eyeshadowColors) return false
            if (this.lipstickColors != other.lipstickColors) return false
            if (this.blushPfColors != other.blushPfColors) return false
            if (this.eyeshadowPfColors != other.eyeshadowPfColors) return false
            if (this.lipstickPfColors != other.lipstickPfColors) return false
            if (this.lipstickPatterns != other.lipstickPatterns) return false
            return true
        }

        /**
         * An empty list hashes to 1, so every all-default MiscInfo shares one fixed hash.
         */
        override fun hashCode(): Int {
            var result = blushColors.hashCode()
            result = 31 * result + eyeshadowColors.hashCode()
            result = 31 * result + lipstickColors.hashCode()
            result = 31 * result + blushPfColors.hashCode()
            result = 31 * result + eyeshadowPfColors.hashCode()
            result = 31 * result + lipstickPfColors.hashCode()
            result = 31 * result + lipstickPatterns.hashCode()
            return result
        }

        /**
         * The label reads Misc, not MiscInfo.
         */
        override fun toString(): String = "Misc(" +
                "blushColors=$blushColors, " +
                "eyeshadowColors=$eyeshadowColors, " +
                "lipstickColors=$lipstickColors, " +
                "blushPfColors=$blushPfColors, " +
                "eyeshadowPfColors=$eyeshadowPfColors, " +
                "lipstickPfColors=$lipstickPfColors, " +
                "lipstickPatterns=$lipstickPatterns)"

        // The AI recommendation's perfect colours (a null entry: none for that slot) and the
        // palette colours they fall back to, per feature.
        val lipstickRecommendColors: List<String> get() = lipstickPfColors
        val blushRecommendColors: List<String> get() = blushPfColors
        val eyeShadowRecommendColors: List<String> get() = eyeshadowPfColors
        /**
         * The palette getters read the lists without the pf infix, the recommend getters above
         * read the pf lists, and none of them is serialized.
         */
        val lipstickPaletteColors: List<String> get() = lipstickColors
        val blushPaletteColors: List<String> get() = blushColors
        val eyeShadowPaletteColors: List<String> get() = eyeshadowColors
    }
}
