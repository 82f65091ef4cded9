/*
 * Room access to ad unit item rows: a LiveData query observes the rows for chosen ad unit ids,
 * inserts replace rows on a key clash, and clearAll empties the table.
 */
package app.content.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.database.bc.DatabaseBCADUnitItem as AdUnitItemEntity

@Dao
interface AdUnitContentDao {
    /**
     * LIMIT caps the size of the whole result, not the number of rows per id.
     */
    @Query("SELECT * FROM ${AdUnitItemEntity.TABLE_NAME} WHERE ${AdUnitItemEntity.BCADUNITID} IN (:adUnitId) ORDER BY ${AdUnitItemEntity.BCADUNITID} LIMIT :limit")
    fun observeAdUnitContents(adUnitId: List<String>, limit: Int): LiveData<List<AdUnitItemEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAdUnitContents(adUnitContent: List<AdUnitItemEntity>)

    @Query("DELETE FROM ${AdUnitItemEntity.TABLE_NAME}")
    suspend fun clearAll()
}
