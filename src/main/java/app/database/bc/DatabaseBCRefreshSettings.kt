package app.database.bc

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * refreshedTimeMilli defaults to epoch millis when this object is built, not when it is inserted.
 */
@Entity
data class DatabaseBCRefreshSettings(
    @ColumnInfo
    val bcCountry: String,

    @PrimaryKey
    var id: Long = 0,
    @ColumnInfo
    val refreshedTimeMilli: Long = System.currentTimeMillis()
)
