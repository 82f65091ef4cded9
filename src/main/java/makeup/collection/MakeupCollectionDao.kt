/*
 * Reads and writes rows of the MakeupCollection table through a SQLiteDatabase that the caller
 * passes in on every call. Reads build each MakeupCollection by looking up columns by name. Writes
 * take their columns from MakeupCollection.toContentValues, so both sides must agree on the same
 * column names. Every method catches Throwable and logs it; most turn a failure into an empty
 * list, null or false, but insert rethrows. Sub-items live in a separate table handled by
 * MakeupCollectionSubItemDao, and the deletes here leave that table untouched.
 */
package makeup.collection

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import app.content.dao.CursorUtils
import app.ids.MediaStoreHelper
import app.ids.YmkDatabase
import app.util.Exceptions

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract

import com.pf.common.io.IO
import com.pf.common.utility.Log

import java.util.Collections

/**
 * Holds no state; all access goes through the static companion methods.
 */
class MakeupCollectionDao {
    companion object {
        /**
         * Loads every row with no filter or ordering clause. It returns an empty list when the
         * table is empty or any step throws, and the cursor is closed in finally either way.
         * is_read counts as true for any stored value above zero, so 1 reads as true and 0 as
         * false.
         */
        @JvmStatic
        fun getAll(db: SQLiteDatabase): List<MakeupCollection> {
            var cursor: Cursor? = null
            try {
                cursor = db.query(
                    "MakeupCollection",
                    Contract.MakeupCollectionTable.getColumns(),
                    null, null,
                    null, null,
                    null, null
                )
                // The do-while below reads the current row before advancing, so it may only start
                // once the cursor sits on a row.
                if (!CursorUtils.moveToFirst(cursor)) {
                    return Collections.emptyList()
                }
                val collections = mutableListOf<MakeupCollection>()
                do {
                    val guid = cursor.getString(
                        cursor.getColumnIndex("CollectionGUID")
                    )
                    val meta = cursor.getString(
                        cursor.getColumnIndex("CollectionMeta")
                    )
                    val isRead = cursor.getInt(
                        cursor.getColumnIndex("is_read")
                    ) > 0
                    collections += MakeupCollection(guid, meta, isRead)
                } while (cursor.moveToNext())
                return collections
            } catch (t: Throwable) {
                Log.errorThrowable("MakeupCollectionInfoDao", "getAll failed", t)
                return Collections.emptyList()
            } finally {
                IO.closeQuietly(cursor)
            }
        }

        /**
         * Looks up one collection by GUID and returns null when nothing matches or the query
         * throws. Only the first row the cursor yields is read, so duplicate GUIDs give whichever
         * row comes first.
         */
        @JvmStatic
        fun getById(db: SQLiteDatabase, id: String): MakeupCollection? {
            var cursor: Cursor? = null
            try {
                cursor = db.query(
                    "MakeupCollection",
                    Contract.MakeupCollectionTable.getColumns(),
                    "CollectionGUID=?",
                    arrayOf(id),
                    null,
                    null,
                    null,
                    MediaStoreHelper.photoMediaType
                )
                if (!CursorUtils.moveToFirst(cursor)) {
                    return null
                }
                val guid = cursor.getString(
                    cursor.getColumnIndex("CollectionGUID")
                )
                val meta = cursor.getString(
                    cursor.getColumnIndex("CollectionMeta")
                )
                val isRead = cursor.getInt(
                    cursor.getColumnIndex("is_read")
                ) > 0
                return MakeupCollection(guid, meta, isRead)
            } catch (t: Throwable) {
                Log.errorThrowable("MakeupCollectionInfoDao", "getById id: $id", t)
                return null
            } finally {
                IO.closeQuietly(cursor)
            }
        }

        /**
         * Inserts the collection and returns the same instance on success. A negative row id from
         * insert yields null, while an exception is logged and rethrown through
         * Exceptions.propagate, so callers must handle both outcomes.
         */
        @JvmStatic
        fun insert(
            db: SQLiteDatabase,
            info: MakeupCollection
        ): MakeupCollection? {
            // Built before the try, so the logged map and the inserted row are the same values.
            val values = info.toContentValues()
            try {
                Log.verbose(
                    "MakeupCollectionInfoDao",
                    "db.insert to MakeupCollection: " + values
                )
                // Write methods pass the table name through YmkDatabase.queryString with the
                // database, while getAll and getById query the plain name.
                val id = db.insert(
                    YmkDatabase.queryString(db, "MakeupCollection"),
                    null,
                    values
                )
                if (id < 0) {
                    Log.error("MakeupCollectionInfoDao", "db.insert failed. id: $id")
                    return null
                }
                return info
            } catch (t: Throwable) {
                Log.error("MakeupCollectionInfoDao", "db.insert exception: " + t.message)
                throw Exceptions.propagate(t)
            }
        }

        /**
         * Marks one collection as read by GUID and leaves its other columns alone. It returns true
         * only when at least one row changed, so an unknown GUID gives false, just like a failure.
         */
        @JvmStatic
        fun setIsRead(db: SQLiteDatabase, id: String): Boolean {
            try {
                val where = "CollectionGUID=?"
                val params = arrayOf(id)
                val values = ContentValues()
                // A Boolean true is bound as 1, which getAll and getById read back as true because
                // they test for a value above zero.
                values.put("is_read", true)
                val rows = db.update(
                    YmkDatabase.queryString(db, "MakeupCollection"),
                    values,
                    where,
                    params
                )
                return rows > 0
            } catch (throwable: Throwable) {
                Log.errorThrowable(
                    "MakeupCollectionInfoDao",
                    "setMakeupCollectionIsRead",
                    throwable
                )
                return false
            }
        }

        /**
         * Rewrites all three columns of the row whose GUID equals info.collectionGUID, writing the
         * GUID back unchanged. It returns true only when a row was updated and never inserts a
         * missing collection.
         */
        @JvmStatic
        fun update(db: SQLiteDatabase, info: MakeupCollection): Boolean {
            try {
                Log.debug("MakeupCollectionInfoDao", "begin update makeup collection: ${info.collectionGUID}")
                val values = info.toContentValues()
                val conditions = "CollectionGUID=?"
                val args = arrayOf(info.collectionGUID)
                val count = db.update(
                    YmkDatabase.queryString(db, "MakeupCollection"),
                    values,
                    conditions,
                    args
                )
                Log.debug("MakeupCollectionInfoDao", "begin update makeup collection: ${info.collectionGUID} success: ${count > 0}")
                return count > 0
            } catch (t: Throwable) {
                Log.errorThrowable("MakeupCollectionInfoDao", "update makeup collection error", t)
                return false
            }
        }

        /**
         * Deletes every collection whose GUID is in ids with one DELETE ... IN statement. It
         * returns true whenever the statement runs, even if no row matched, and false only when it
         * throws.
         */
        @JvmStatic
        fun deleteByIds(
            db: SQLiteDatabase,
            ids: MutableList<String>
        ): Boolean {
            return try {
                // execSQL takes no bound arguments here; CursorUtils.quotedList supplies the text
                // placed between the parentheses.
                db.execSQL(
                    "DELETE FROM ${YmkDatabase.queryString(db, "MakeupCollection")} " +
                            "WHERE CollectionGUID IN " +
                            "(${CursorUtils.quotedList(ids)})"
                )
                true
            } catch (t: Throwable) {
                Log.errorThrowable("MakeupCollectionInfoDao", "delete by ids", t)
                false
            }
        }

        /**
         * Empties the whole table. A null db makes the !! throw, which is caught and reported as
         * false like any other failure. True means the delete ran, not that any rows existed.
         */
        @JvmStatic
        fun deleteAll(db: SQLiteDatabase?): Boolean {
            return try {
                db!!.delete(YmkDatabase.queryString(db, "MakeupCollection"), null, null)
                true
            } catch (t: Throwable) {
                Log.errorThrowable("MakeupCollectionInfoDao", t.message, t)
                false
            }
        }
    }
}
