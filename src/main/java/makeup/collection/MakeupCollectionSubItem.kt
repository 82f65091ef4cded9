/*
 * Holds one sub-item row tied to its parent through collectionGUID and converts it to
 * ContentValues keyed by column name.
 */
package makeup.collection

import android.content.ContentValues

class MakeupCollectionSubItem(
    val collectionGUID: String = "",
    val apiType: String = "",
    val type: String = "",
    val GUID: String = "",
    val skuGUID: String = "",
    val skuItemGUID: String = "",
    val collectionSubItemMeta: String = ""
) {
    fun getGuid(): String = GUID

    fun getCollectionGuid(): String = collectionGUID

    fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put("CollectionGUID", collectionGUID)
        values.put("ApiType", apiType)
        values.put("Type", type)
        values.put("GUID", GUID)
        values.put("SkuGUID", skuGUID)
        values.put("SkuItemGUID", skuItemGUID)
        values.put("CollectionSubItemMeta", collectionSubItemMeta)
        return values
    }

    companion object {
        /**
         * Built from all defaults; getByCollectionGuidAndGuid returns this shared instance when no
         * row matches or the query fails.
         */
        val EMPTY = MakeupCollectionSubItem()
    }
}
