package app.database.bc

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * videoUrl may be null; howToId, not id, becomes the domain id.
 */
@Entity
data class DatabaseBCHowTo(
    @ColumnInfo
    val howToId: Long,
    val type: String,
    val title: String,
    @ColumnInfo
    val imageUrl: String,
    @ColumnInfo
    val videoUrl: String?,
    val link: String,

    @PrimaryKey
    var id: Long = 0,
)
