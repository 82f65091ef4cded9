package app.database.bc

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id has no default, so callers pass 0 for Room to assign the key on insert.
 */
@Entity(tableName = DatabaseBCEditorChoice.TABLE_NAME)
data class DatabaseBCEditorChoice(
    @ColumnInfo(name = DatabaseBCEditorChoice.MAXFLURRYCOUNT)
    val postId: Long,
    val title: String,
    @ColumnInfo(name = "image_url")
    val imageUrl: String,

    @PrimaryKey(autoGenerate = true)
    var id: Long,
) {
    companion object {
        const val TABLE_NAME = "bc_editor_choice"
        // Newest posts first: the list is ordered by this column, descending.
        const val MAXFLURRYCOUNT = "post_id"
    }
}
