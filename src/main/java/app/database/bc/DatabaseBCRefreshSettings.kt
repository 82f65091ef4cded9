/*
 * Room entity recording the country a refresh was done for and when.
 */
package app.database.bc

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * refreshedTimeMilli is taken in epoch milliseconds when the object is built, not when it is
 * inserted; rows read back keep their stored time.
 */
@Entity(tableName = DatabaseBCRefreshSettings.TABLE_NAME)
data class DatabaseBCRefreshSettings(
    @ColumnInfo(name = "bc_country")
    val bcCountry: String,

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    @ColumnInfo(name = "refreshed_time_milli")
    val refreshedTimeMilli: Long = System.currentTimeMillis()
) {
    companion object {
        const val TABLE_NAME = "bc_refresh_settings"
    }
}
