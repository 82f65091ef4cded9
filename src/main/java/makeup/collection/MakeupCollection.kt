/*
 * Holds one collection row and turns it into ContentValues keyed by column name, storing the read
 * flag as 1 or 0.
 */
package makeup.collection

import android.content.ContentValues

class MakeupCollection(
    val collectionGUID: String,
    val collectionMeta: String,
    val isRead: Boolean
) {
    fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put("CollectionGUID", collectionGUID)
        values.put("CollectionMeta", collectionMeta)
        values.put("is_read", if (isRead) 1 else 0)
        return values
    }
}
