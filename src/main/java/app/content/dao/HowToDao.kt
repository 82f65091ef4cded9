/*
 * Room access to how-to rows: observers get LiveData of the rows whose HOWTOID is in the given
 * list, in ascending id order, and it re-emits after table changes; inserts replace clashing rows
 * and clearAll empties the table.
 */
package app.content.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.database.bc.DatabaseBCHowTo as HowToEntity

@Dao
interface HowToDao {
    @Query("SELECT * FROM ${HowToEntity.TABLE_NAME} WHERE ${HowToEntity.HOWTOID} IN (:howToIds) ORDER BY ${HowToEntity.HOWTOID} ASC")
    fun observeHowTos(howToIds: List<Long>): LiveData<List<HowToEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHowTos(howTos: List<HowToEntity>)

    @Query("DELETE FROM ${HowToEntity.TABLE_NAME}")
    suspend fun clearAll()
}
