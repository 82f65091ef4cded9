/*
 * Room access to launcher look rows: every row is observed as LiveData with no ORDER BY clause,
 * lists are inserted with replacement of rows whose keys clash, and clearAll removes all rows.
 */
package app.content.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.database.DatabaseLauncherLook as LauncherLookTableItem

@Dao
interface LauncherLookListDao {
    @Query("SELECT * FROM ${LauncherLookTableItem.TABLE_NAME}")
    fun observeLauncherLooks(): LiveData<List<LauncherLookTableItem>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLauncherLooks(launcherLookList: List<LauncherLookTableItem>)

    @Query("DELETE FROM ${LauncherLookTableItem.TABLE_NAME}")
    suspend fun clearAll()
}
