package app.database.bc

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * videoUrl is the only nullable column and stays null in the mapped item; id 0 lets Room assign
 * the key.
 */
@Entity(tableName = DatabaseBCHowTo.TABLE_NAME)
data class DatabaseBCHowTo(
    @ColumnInfo(name = DatabaseBCHowTo.HOWTOID)
    val howToId: Long,
    val type: String,
    val title: String,
    @ColumnInfo(name = "image_url")
    val imageUrl: String,
    @ColumnInfo(name = "video_url")
    val videoUrl: String?,
    val link: String,

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
) {
    companion object {
        const val TABLE_NAME = "bc_how_to"
        const val HOWTOID = "how_to_id"
    }
}
