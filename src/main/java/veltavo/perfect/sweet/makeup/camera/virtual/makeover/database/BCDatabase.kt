/*
 * Room database named bc_database holding seven entity tables, reached through the six DAO
 * accessors below. getInstance builds one shared instance under a lock, and queries run on
 * RoomQueryExecutor.executor. A version mismatch with the file on disk wipes and recreates the
 * tables rather than migrating them.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database

import app.content.dao.AdUnitContentDao
import app.content.dao.EditorChoiceDao
import app.content.dao.HowToDao
import app.content.dao.HowToItemDao
import app.content.dao.HowToOrderDao
import app.content.dao.RefreshSettingsDao
import app.content.dao.RoomQueryExecutor
import app.database.bc.DatabaseBCADUnitBannerImageList
import app.database.bc.DatabaseBCADUnitItem
import app.database.bc.DatabaseBCEditorChoice
import app.database.bc.DatabaseBCHowTo
import app.database.bc.DatabaseBCHowToKeys
import app.database.bc.DatabaseBCHowToOrder
import app.database.bc.DatabaseBCRefreshSettings

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [DatabaseBCHowTo::class, DatabaseBCEditorChoice::class, DatabaseBCADUnitItem::class,
        DatabaseBCADUnitBannerImageList::class, DatabaseBCHowToKeys::class, DatabaseBCHowToOrder::class,
        DatabaseBCRefreshSettings::class],
    version = 4,
    exportSchema = false
)
/**
 * With no converter classes listed, this registers no type converters.
 */
@TypeConverters
abstract class BCDatabase : RoomDatabase() {

    abstract fun adUnitDao(): AdUnitContentDao

    abstract fun metadataDao(): HowToDao

    abstract fun editorChoiceDao(): EditorChoiceDao

    abstract fun collectionDao(): HowToOrderDao

    abstract fun itemDao(): HowToItemDao

    abstract fun refreshTimeDao(): RefreshSettingsDao

    companion object {
        @Volatile
        private var INSTANCE: BCDatabase? = null

        fun getInstance(context: Context): BCDatabase {
            // The second null check inside synchronized stops a thread that waited on the lock
            // from building a second instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): BCDatabase {
            val databaseName = "bc_database"
            return Room.databaseBuilder(context, BCDatabase::class.java, databaseName)
                    .setQueryExecutor(RoomQueryExecutor.executor)
                    .fallbackToDestructiveMigration()
                    .build()
        }
    }
}
