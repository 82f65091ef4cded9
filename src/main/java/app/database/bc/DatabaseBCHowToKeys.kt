package app.database.bc

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One how-to of a stored how-to order: itemId is the how-to's id, orderId the row id of its
 * DatabaseBCHowToOrder.
 */
@Entity(tableName = DatabaseBCHowToKeys.TABLE_NAME)
data class DatabaseBCHowToKeys(
    @ColumnInfo(name = "how_to_id")
    val itemId: Long,
    @ColumnInfo(name = DatabaseBCHowToKeys.HOWTOORDERID)
    val orderId: Long,
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
) {
    companion object {
        const val TABLE_NAME = "bc_how_to_keys"
        const val HOWTOORDERID = "order_id"
    }
}
