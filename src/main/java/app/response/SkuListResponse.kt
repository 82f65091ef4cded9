/*
 * Models a SKU listing for Gson: result holds SKU types, each with tag groups whose tags carry
 * GUIDs and an image URL, plus a catalog map from item key to sub-type. Only the outer class takes
 * a constructor argument, and the nested classes start from their field defaults, which Gson
 * overwrites.
 */
package app.response

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class SkuListResponse(inputResult: SkuResult) : GsonBaseResponse() {

    val result: SkuResult = inputResult

    @Gsonlizable
    class TagGroup {
        val tagGroup: String = ""
        val tags: List<Tag> = emptyList()
        val isFreeTag: Boolean = false
        private val imgURL: String = ""
    }

    @Gsonlizable
    class Tag {
        private val tagId: Int = -1
        val tag: String = ""
        val guids: List<String> = emptyList()
        val imgURL: String = ""

        // Part of the image URL from its first '/' on, or "" if it has none
        val imageFileName: String
            get() {
                var fileName = ""
                // For example, imgURL "tags/lip/a.png" gives index 4 and returns "/lip/a.png",
                // keeping the slash.
                val index = imgURL.indexOf('/')
                if (index >= 0) {
                    fileName = imgURL.substring(index)
                }
                return fileName
            }
    }

    @Gsonlizable
    class SkuTypeInfo {
        val skuType: String = ""
        val tagGroups: List<TagGroup> = emptyList()
        val guid3Ds: List<String> = emptyList()
    }

    @Gsonlizable
    class ItemSubType2 {
        val subType: String = ""
    }

    @Gsonlizable
    class ItemCatalog {
        val items: Map<String, ItemSubType2> = emptyMap()
    }

    @Gsonlizable
    class SkuResult {
        val skuTypes: List<SkuTypeInfo> = emptyList()
        val info: ItemCatalog = ItemCatalog()
    }
}
