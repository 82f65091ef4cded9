/*
 * Room entity holding the nine banner image URLs of one ad unit item: banner, static and video,
 * each in 4:3, 16:9 and 20:9.
 */
package app.database.bc

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * When embedded, these column names and listId sit in the same table as the ad unit item's own
 * columns, so they must stay distinct from them; listId 0 lets Room assign the key on insert.
 */
@Entity(tableName = "bc_ad_unit_banner_image_list")
data class DatabaseBCADUnitBannerImageList(
    @ColumnInfo(name = "banner_16to9") val banner16to9: String,
    @ColumnInfo(name = "banner_20to9") val banner20to9: String,
    @ColumnInfo(name = "banner_4to3") val banner4to3: String,
    @ColumnInfo(name = "static_16to9") val static16to9: String,
    @ColumnInfo(name = "static_20to9") val static20to9: String,
    @ColumnInfo(name = "static_4to3") val static4to3: String,
    @ColumnInfo(name = "video_16to9") val video16to9: String,
    @ColumnInfo(name = "video_20to9") val video20to9: String,
    @ColumnInfo(name = "video_4to3") val video4to3: String,
    @PrimaryKey(autoGenerate = true)
    var listId: Long = 0,
)
