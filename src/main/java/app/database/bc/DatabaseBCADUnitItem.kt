package app.database.bc

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Columns without ColumnInfo take their property names, and the embedded image list adds its
 * columns to this same table; queen and isPremium default to false.
 */
@Entity(tableName = DatabaseBCADUnitItem.TABLE_NAME)
data class DatabaseBCADUnitItem(
    val adUnitID: String,
    val adUnitItemID: String,
    val endDate: Long,
    val queen: Boolean = false,
    val actionURL: String,
    val weight: Int,
    val minAppVersion: String,
    val adImageURL: String,
    val lastModified: Long,
    val type: String,
    val order: Int,
    val bannerTitle: String?,
    val featureName: String?,
    @Embedded
    val bannerImageList: DatabaseBCADUnitBannerImageList,
    val isPremium: Boolean = false,
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
) {
    companion object {
        const val TABLE_NAME = "bc_ad_unit_content"
        /**
         * Equal to the adUnitID property name, which is also that column's name.
         */
        const val BCADUNITID = "adUnitID"
    }
}
