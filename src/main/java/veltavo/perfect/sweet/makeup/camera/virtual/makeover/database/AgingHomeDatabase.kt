/*
 * Room database named aging_database with one entity table, DatabaseAgingHomeTableItem, reached
 * through agingDao. getInstance builds it at most once per process, and its queries run on
 * RoomQueryExecutor.executor.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database

import app.content.dao.LauncherLookDao
import app.content.dao.RoomQueryExecutor
import app.database.DatabaseAgingHomeTableItem

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [DatabaseAgingHomeTableItem::class], version = 1, exportSchema = false)
abstract class AgingHomeDatabase : RoomDatabase() {

    abstract fun agingDao(): LauncherLookDao

    companion object {
        @Volatile
        private var INSTANCE: AgingHomeDatabase? = null

        fun getInstance(context: Context): AgingHomeDatabase {
            // The volatile read skips the lock once built; the second check inside synchronized
            // stops two racing threads from each building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): AgingHomeDatabase {
            val databaseName = "aging_database"
            return Room.databaseBuilder(context, AgingHomeDatabase::class.java, databaseName)
                    .setQueryExecutor(RoomQueryExecutor.executor)
                    .build()
        }
    }
}
