/*
 * Maps AnimatedCategoryInfo rows to and from the AnimatedCategory table. It adds a guarded insert,
 * a delete and lookup by Guid, and a read of the whole table. Reads go through readRow and writes
 * through toContentValues, so both must use the same four column names. Each method catches
 * exceptions and logs them under the log tag. Failure comes back as false, null or an empty list
 * instead of a throw. One shared instance is kept in the companion object.
 */
package quavirio

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import app.database2.DatabaseTable
import app.ids.MediaStoreHelper
import app.ids.YmkDatabase

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract

import com.pf.common.utility.Log

import kotlin.jvm.JvmField

class AnimatedCategoryDao : DatabaseTable<AnimatedCategoryInfo>(TABLE_NAME_FOR_LOG, TABLE_NAME, Contract.AnimatedCategoryTable.columns) {
    override fun readRow(cursor: Cursor): AnimatedCategoryInfo {
        val guid = DatabaseTable.getString(cursor, "Guid")
        val jsonString = DatabaseTable.getString(cursor, "JsonString")
        // Only a stored 1 reads as true; 0 or any other value reads as false.
        val isNew = DatabaseTable.getInt(cursor, "isNew") == 1
        val lastModified = DatabaseTable.getLong(cursor, "LastModified")
        return AnimatedCategoryInfo(guid, jsonString, isNew, lastModified)
    }

    override fun toContentValues(data: AnimatedCategoryInfo): ContentValues {
        val values = ContentValues()
        values.put("Guid", data.guid)
        values.put("JsonString", data.jsonString)
        values.put("isNew", data.isNew)
        values.put("LastModified", data.lastModified)
        return values
    }

    /**
     * The Guid is looked up first, so a duplicate is rejected with false before anything is
     * written. A negative insert id or a thrown exception also returns false.
     */
    fun insertIfAbsent(db: SQLiteDatabase, info: AnimatedCategoryInfo): Boolean {
        // check if it exists already
        findByGuid(db, info.guid)?.let {
            Log.error(TABLE_NAME_FOR_LOG, "Failed to insert: " + info.guid + " because already exist: " + it)
            return false
        }

        val values = toContentValues(info)

        // insert to database
        return try {
            val insertedId = db.insert(YmkDatabase.queryString(db, TABLE_NAME), null, values)

            if (insertedId < 0) {
                Log.error(TABLE_NAME_FOR_LOG, "db.insert id: $insertedId")
                return false
            }

            true
        } catch (e: Exception) {
            Log.error(TABLE_NAME_FOR_LOG, "db.insert exception: " + e.message)
            false
        }
    }

    /**
     * This succeeds only when exactly one row is removed. Zero matches, or several rows sharing
     * the Guid, both return false. A null guid makes the !! throw, and the catch turns that into a
     * logged false.
     */
    fun deleteByGuid(db: SQLiteDatabase, guid: String?): Boolean {
        // prepare parameters
        val whereClause = "Guid=?"

        // delete from database
        var isSuccess = false
        try {
            val whereArgs = arrayOf(guid!!)
            val rowsAffected = db.delete(YmkDatabase.queryString(db, TABLE_NAME), whereClause, whereArgs)

            if (rowsAffected != 1) {
                Log.error(TABLE_NAME_FOR_LOG, "update rowsAffected != 1, rowsAffected: $rowsAffected")
                return false
            }

            isSuccess = true
        } catch (e: Exception) {
            Log.error(TABLE_NAME_FOR_LOG, "db.update exception: " + e.message)
        }

        return isSuccess
    }

    fun findByGuid(db: SQLiteDatabase, guid: String?): AnimatedCategoryInfo? {
        var cursor: Cursor? = null
        var result: AnimatedCategoryInfo? = null
        try {
            // The limit "1" stops after the first match, so if several rows share a Guid, only one
            // is returned.
            cursor = db.query(TABLE_NAME, Contract.AnimatedCategoryTable.columns, "Guid=?", arrayOf(guid), null, null, null, "1")
            if (cursor == null) {
                Log.error(TABLE_NAME_FOR_LOG, "Failed to query: cursor is null")
                return null
            }

            if (!cursor.moveToFirst()) {
                Log.debug(TABLE_NAME_FOR_LOG, "Failure of cursor.moveToFirst().")
                return null
            }

            result = readRow(cursor)

        } catch (e: Exception) {
            Log.error(TABLE_NAME_FOR_LOG, "Exception: " + e.message)
        } finally {
            // The finally block closes the cursor on every path, including the early returns
            // inside the try.
            cursor?.close()
        }

        return result
    }

    /**
     * If the query throws, result keeps its starting empty list, so callers get an empty list
     * rather than an exception.
     */
    fun findAll(db: SQLiteDatabase): ArrayList<AnimatedCategoryInfo> {
        var cursor: Cursor? = null
        var result = ArrayList<AnimatedCategoryInfo>()
        try {
            cursor = db.query(TABLE_NAME, Contract.AnimatedCategoryTable.columns, null, null, null, null, null)
            result = readAllFromCursor(cursor)
        } catch (e: Exception) {
            Log.error(TABLE_NAME_FOR_LOG, "Exception: " + e.message)
        } finally {
            cursor?.close()
        }

        return result
    }

    /**
     * This method does not close the cursor; the caller owns it, and findAll closes it in its
     * finally block.
     */
    fun readAllFromCursor(cursor: Cursor?): ArrayList<AnimatedCategoryInfo> {
        val result = ArrayList<AnimatedCategoryInfo>()
        if (cursor == null) {
            Log.error(TABLE_NAME_FOR_LOG, "Failed to query: cursor is null")
            return result
        }

        // Try to go to first row in returned data
        if (!cursor.moveToFirst()) {
            Log.debug(TABLE_NAME_FOR_LOG, "Failure of cursor.moveToFirst().")
            return result
        }

        // Put all records into array
        if (cursor.count > 0) {
            // The do-while reads the row that moveToFirst already selected before it advances, so
            // the first row is not skipped.
            do {
                val nextRecord = readRow(cursor)
                if (nextRecord != null)
                    result.add(nextRecord)
            } while (cursor.moveToNext())
        }

        return result
    }

    companion object AnimatedCategoryDaoCompanion {
        private const val TABLE_NAME = "AnimatedCategory"
        private const val TABLE_NAME_FOR_LOG = "AnimatedCategoryDao"

        /**
         * With JvmField, Java callers see instance as a static field of the outer class.
         */
        @JvmField
        val instance = AnimatedCategoryDao()
    }
}
