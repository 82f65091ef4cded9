/*
 * Room access to refresh settings rows: one row is inserted at a time, replacing any row with the
 * same key; the blocking read returns every row unsorted, and clearAll removes them all.
 */
package app.content.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.database.bc.DatabaseBCRefreshSettings as RefreshSettingsEntity

@Dao
interface RefreshSettingsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRefreshSettings(refreshSettings: RefreshSettingsEntity)

    @Query("SELECT * FROM ${RefreshSettingsEntity.TABLE_NAME}")
    fun getRefreshSettings(): List<RefreshSettingsEntity>

    @Query("DELETE FROM ${RefreshSettingsEntity.TABLE_NAME}")
    suspend fun clearAll()
}
