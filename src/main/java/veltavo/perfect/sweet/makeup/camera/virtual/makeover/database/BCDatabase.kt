package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database

import app.content.dao.AdUnitContentDao
import app.content.dao.EditorChoiceDao
import app.content.dao.HowToDao
import app.content.dao.HowToItemDao
import app.content.dao.HowToOrderDao
import app.content.dao.RefreshSettingsDao
import app.content.dao.RoomQueryExecutor

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database
@TypeConverters
abstract class BCDatabase : RoomDatabase() {

    abstract fun fileDao(): AdUnitContentDao

    abstract fun metadataDao(): HowToDao

    abstract fun lookDao(): EditorChoiceDao

    abstract fun collectionDao(): HowToOrderDao

    abstract fun itemDao(): HowToItemDao

    abstract fun templateDao(): RefreshSettingsDao

    companion object {
        @Volatile
        private var INSTANCE: BCDatabase? = null

        fun getInstance(context: Context): BCDatabase {
            // Double-checked locking. The @Volatile read skips the lock after the first build, and
            // the recheck inside synchronized ensures only one BCDatabase is ever built, even
            // under concurrent first calls.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): BCDatabase {
            // This is the on-disk file name. Renaming it leaves existing data behind and starts
            // from an empty database.
            val databaseName = "bc_database"
            return Room.databaseBuilder(context, BCDatabase::class.java, databaseName)
                    .g(RoomQueryExecutor.getExecutor())
                    .e()
                    .build()
        }
    }
}
