package app.database.bc

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per id; impressionCount starts at zero for new rows.
 */
@Entity
data class DatabaseBCHowToOrder(
    @PrimaryKey
    var id: Long = 0,

    @ColumnInfo
    var impressionCount: Int = 0
)
