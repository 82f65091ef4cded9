/*
 * Room access to how-to order rows: insert returns the new row id, update matches the existing row
 * by primary key, and the blocking read returns all rows sorted by PRIOROTY ascending.
 */
package app.content.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.database.bc.DatabaseBCHowToOrder as HowToOrderEntity

@Dao
interface HowToOrderDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHowToOrder(howToOrder: HowToOrderEntity): Long

    @Update
    fun updateHowToOrder(howToOrder: HowToOrderEntity)

    @Query("SELECT * FROM ${HowToOrderEntity.TABLE_NAME} ORDER BY ${HowToOrderEntity.PRIOROTY}")
    fun getHowToOrders(): List<HowToOrderEntity>

    @Query("DELETE FROM ${HowToOrderEntity.TABLE_NAME}")
    suspend fun clearAll()
}
