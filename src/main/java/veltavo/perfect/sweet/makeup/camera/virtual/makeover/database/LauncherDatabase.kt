/*
 * Room database named launcher_database with one table of DatabaseLauncherLook rows, reached
 * through launcherLookDao. getInstance returns one shared instance, built under a lock, and
 * queries run on RoomQueryExecutor.executor.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database

import app.content.dao.LauncherLookListDao
import app.content.dao.RoomQueryExecutor
import app.database.DatabaseLauncherLook

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [DatabaseLauncherLook::class], version = 1, exportSchema = false)
abstract class LauncherDatabase : RoomDatabase() {

    abstract fun launcherLookDao(): LauncherLookListDao

    companion object {
        @Volatile
        private var INSTANCE: LauncherDatabase? = null

        fun getInstance(context: Context): LauncherDatabase {
            // The volatile read returns the built instance without locking; the repeated check
            // inside synchronized keeps a waiting thread from building a second one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): LauncherDatabase {
            val databaseName = "launcher_database"
            // There is no migration or destructive fallback here, so raising the version above 1
            // needs a migration or Room fails when it opens the database.
            return Room.databaseBuilder(context, LauncherDatabase::class.java, databaseName)
                    .setQueryExecutor(RoomQueryExecutor.executor)
                    .build()
        }
    }
}
