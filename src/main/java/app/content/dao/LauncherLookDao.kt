/*
 * Room access to aging home table rows: the whole table is observed as LiveData with no ORDER BY,
 * so row order is whatever SQLite returns; inserts replace clashing rows and clearAll wipes the
 * table.
 */
package app.content.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.database.DatabaseAgingHomeTableItem as AgingHomeTableItem

@Dao
interface LauncherLookDao {
    @Query("SELECT * FROM ${AgingHomeTableItem.TABLE_NAME}")
    fun observeLauncherLooks(): LiveData<List<AgingHomeTableItem>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLauncherLooks(launcherLookList: List<AgingHomeTableItem>)

    @Query("DELETE FROM ${AgingHomeTableItem.TABLE_NAME}")
    suspend fun clearAll()
}
