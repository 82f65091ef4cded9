/*
 * Room entity holding only a generated id and an impression count; both default to 0, so a row can
 * be built with no arguments.
 */
package app.database.bc

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = DatabaseBCHowToOrder.TABLE_NAME)
data class DatabaseBCHowToOrder(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,

    @ColumnInfo(name = DatabaseBCHowToOrder.PRIOROTY)
    var impressionCount: Int = 0
) {
    companion object {
        const val TABLE_NAME = "bc_how_to_order"
        // The least shown order comes first.
        const val PRIOROTY = "impression_count"
    }
}
