/*
 * Room access to how-to key rows filtered by an order id; the lookup is a blocking call with no
 * LiveData, and insert returns the row ids Room assigns, in the order of the input list.
 */
package app.content.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.database.bc.DatabaseBCHowToKeys as HowToItem

@Dao
interface HowToItemDao {
    @Query("SELECT * FROM ${HowToItem.TABLE_NAME} WHERE ${HowToItem.HOWTOORDERID} = :orderId")
    fun getHowTosByOrder(orderId: Long): List<HowToItem>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHowTos(howTos: List<HowToItem>): List<Long>

    @Query("DELETE FROM ${HowToItem.TABLE_NAME}")
    suspend fun clearAll()
}
