package app.database.bc

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id has no default and is separate from postId; callers set both.
 */
@Entity
data class DatabaseBCEditorChoice(
    @ColumnInfo
    val postId: Long,
    val title: String,
    @ColumnInfo
    val imageUrl: String,

    @PrimaryKey
    var id: Long,
)
