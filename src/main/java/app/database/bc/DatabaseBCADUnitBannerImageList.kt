package app.database.bc

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Also embedded in DatabaseBCADUnitItem, whose table stores these nine columns plus listId inline;
 * Room ignores listId's primary key there.
 */
@Entity
data class DatabaseBCADUnitBannerImageList(
    @ColumnInfo val banner16to9: String,
    @ColumnInfo val banner20to9: String,
    @ColumnInfo val banner4to3: String,
    @ColumnInfo val static16to9: String,
    @ColumnInfo val static20to9: String,
    @ColumnInfo val static4to3: String,
    @ColumnInfo val video16to9: String,
    @ColumnInfo val video20to9: String,
    @ColumnInfo val video4to3: String,
    @PrimaryKey()
    var listId: Long = 0,
)
