/*
 * Reads and writes rows of the MakeupCollectionSubItem table, where each row points to its parent
 * collection through CollectionGUID. Queries hand their cursor to the shared readEntries, which
 * maps each row by column name into a MakeupCollectionSubItem, while the calling method closes the
 * cursor in its finally block. Inserts take their columns from
 * MakeupCollectionSubItem.toContentValues. Failures are logged and become an empty list, EMPTY or
 * false, except in insert, which rethrows. Deleting collections through MakeupCollectionDao leaves
 * their rows here; deleteByCollectionIds removes them by the same GUID list.
 */
package makeup.collection

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import app.content.dao.CursorUtils
import app.ids.YmkDatabase
import app.util.Exceptions

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract

import com.pf.common.io.IO
import com.pf.common.utility.Log

import java.util.Collections

/**
 * Holds no state; every method is a static companion function that takes the database to use.
 */
class MakeupCollectionSubItemDao {
    companion object {
        /**
         * Collects the SkuGUID of every sub-item whose SkuGUID is not the empty text. Under SQL
         * comparison rules, NULL values are also dropped because NULL != '' is not true.
         * Duplicates are kept, since the query has no DISTINCT. It returns an empty list when
         * nothing matches or the query throws.
         */
        @JvmStatic
        fun getAllSkuIds(db: SQLiteDatabase): List<String> {
            var cursor: Cursor? = null
            try {
                cursor = db.query(
                    "MakeupCollectionSubItem",
                    arrayOf("SkuGUID"),
                    "SkuGUID!=''",
                    null,
                    null,
                    null,
                    null,
                    null
                )
                // The do-while reads before advancing, so it must start only when the cursor is on
                // a first row.
                if (!CursorUtils.moveToFirst(cursor)) {
                    return Collections.emptyList()
                }
                val skuIds = mutableListOf<String>()
                do {
                    skuIds.add(
                        cursor.getString(cursor.getColumnIndex("SkuGUID"))
                    )
                } while (cursor.moveToNext())
                return skuIds
            } catch (t: Throwable) {
                Log.errorThrowable("MakeupCollectionInfoDao", "getAllSkuIds", t)
                return Collections.emptyList()
            } finally {
                IO.closeQuietly(cursor)
            }
        }

        /**
         * Returns every sub-item of one collection, in whatever order the query yields them. The
         * result is empty both when the collection has none and when the query fails, so the two
         * cases cannot be told apart.
         */
        @JvmStatic
        fun getByCollectionGuid(
            db: SQLiteDatabase,
            collectionGuid: String
        ): List<MakeupCollectionSubItem> {
            var cursor: Cursor? = null
            try {
                cursor = db.query(
                    "MakeupCollectionSubItem",
                    Contract.MakeupCollectionSubItemTable.getColumns(),
                    "CollectionGUID=?",
                    arrayOf(collectionGuid),
                    null,
                    null,
                    null,
                    null
                )
                // The return value is computed before finally runs, so readEntries finishes with
                // the cursor before closeQuietly closes it.
                return readEntries(cursor)
            } catch (t: Throwable) {
                Log.errorThrowable("MakeupCollectionInfoDao", "getByCollectionGuid", t)
                return Collections.emptyList()
            } finally {
                IO.closeQuietly(cursor)
            }
        }

        /**
         * Loads every sub-item row of every collection through readEntries, with the same
         * empty-on-failure rule as getByCollectionGuid.
         */
        @JvmStatic
        fun getAll(db: SQLiteDatabase): List<MakeupCollectionSubItem> {
            var cursor: Cursor? = null
            try {
                cursor = db.query(
                    "MakeupCollectionSubItem",
                    Contract.MakeupCollectionSubItemTable.getColumns(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
                )
                return readEntries(cursor)
            } catch (t: Throwable) {
                Log.errorThrowable("MakeupCollectionInfoDao", "getAll", t)
                return Collections.emptyList()
            } finally {
                IO.closeQuietly(cursor)
            }
        }

        /**
         * Inserts one sub-item and returns the same instance on success. A negative row id gives
         * null, and an exception is logged and rethrown through Exceptions.propagate.
         */
        @JvmStatic
        fun insert(
            db: SQLiteDatabase,
            info: MakeupCollectionSubItem
        ): MakeupCollectionSubItem? {
            val values = info.toContentValues()
            try {
                Log.verbose(
                    "MakeupCollectionInfoDao",
                    "db.insert to MakeupCollectionSubItem: " + values
                )
                val id = db.insert(
                    YmkDatabase.queryString(db, "MakeupCollectionSubItem"),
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
         * Empties the whole sub-item table. A null db throws at the !!, which is caught and
         * reported as false; true only means the delete ran.
         */
        @JvmStatic
        fun deleteAll(db: SQLiteDatabase?): Boolean {
            return try {
                db!!.delete(YmkDatabase.queryString(db, "MakeupCollectionSubItem"), null, null)
                true
            } catch (t: Throwable) {
                Log.errorThrowable("MakeupCollectionInfoDao", t.message, t)
                false
            }
        }

        // Returns EMPTY when no row matches or the query fails.
        @JvmStatic
        fun getByCollectionGuidAndGuid(
            db: SQLiteDatabase,
            collectionGuid: String,
            lookGuid: String
        ): MakeupCollectionSubItem {
            var cursor: Cursor? = null
            return try {
                cursor = db.query(
                    "MakeupCollectionSubItem",
                    Contract.MakeupCollectionSubItemTable.getColumns(),
                    "CollectionGUID=? AND GUID=?",
                    arrayOf(collectionGuid, lookGuid),
                    null,
                    null,
                    null,
                    null
                )
                // No matching row leaves readEntries empty, so the index [0] throws and the catch
                // block returns EMPTY. When several rows match, only the first is returned.
                return readEntries(cursor)[0]
            } catch (t: Throwable) {
                Log.errorThrowable("MakeupCollectionInfoDao", "getByCollectionGuid", t)
                return MakeupCollectionSubItem.EMPTY
            } finally {
                IO.closeQuietly(cursor)
            }
        }

        /**
         * Removes the sub-item identified by both the collection GUID and its own GUID. Unlike the
         * other deletes, it passes the plain table name and bound arguments, and it returns true
         * only when at least one row was removed.
         */
        @JvmStatic
        fun deleteByCollectionIdAndGuid(
            db: SQLiteDatabase,
            collectionGuid: String,
            lookGuid: String
        ): Boolean {
            return try {
                db.delete(
                    "MakeupCollectionSubItem",
                    "CollectionGUID=? AND GUID=?",
                    arrayOf(collectionGuid, lookGuid)
                ) > 0
            } catch (t: Throwable) {
                Log.errorThrowable(
                    "MakeupCollectionInfoDao",
                    "delete by collection id and guid",
                    t
                )
                false
            }
        }

        /**
         * Deletes all sub-items whose CollectionGUID is in ids with one statement whose list text
         * comes from CursorUtils.quotedList. It returns true whenever the statement runs, even if
         * nothing matched.
         */
        @JvmStatic
        fun deleteByCollectionIds(
            db: SQLiteDatabase,
            ids: MutableList<String>
        ): Boolean {
            return try {
                db.execSQL(
                    "DELETE FROM ${YmkDatabase.queryString(db, "MakeupCollectionSubItem")} " +
                            "WHERE CollectionGUID IN " +
                            "(${CursorUtils.quotedList(ids)})"
                )
                true
            } catch (t: Throwable) {
                Log.errorThrowable(
                    "MakeupCollectionInfoDao",
                    "delete by collection ids",
                    t
                )
                false
            }
        }

        // Reads every row of the cursor; empty when the cursor has no rows.
        @JvmStatic
        private fun readEntries(cursor: Cursor): List<MakeupCollectionSubItem> {
            val entries = mutableListOf<MakeupCollectionSubItem>()
            // Handing back the empty list when moveToFirst fails keeps the do-while below from
            // reading a cursor that has no current row.
            if (!CursorUtils.moveToFirst(cursor)) return entries

            do {
                // run on the companion only scopes the column reads; its last expression, the new
                // item, is what gets appended to entries.
                entries += MakeupCollectionSubItem.run {
                    val collectionGuid = cursor.getString(
                        cursor.getColumnIndex("CollectionGUID")
                    )
                    val apiType = cursor.getString(
                        cursor.getColumnIndex("ApiType")
                    )
                    val type = cursor.getString(
                        cursor.getColumnIndex("Type")
                    )
                    val guid = cursor.getString(
                        cursor.getColumnIndex("GUID")
                    )
                    val skuGuid = cursor.getString(
                        cursor.getColumnIndex("SkuGUID")
                    )
                    val skuItemId = cursor.getString(
                        cursor.getColumnIndex("SkuItemGUID")
                    )
                    val meta = cursor.getString(
                        cursor.getColumnIndex("CollectionSubItemMeta")
                    )
                    // The arguments follow the constructor's order, so a reordered field list
                    // would silently swap values between columns.
                    MakeupCollectionSubItem(
                        collectionGuid,
                        apiType,
                        type,
                        guid,
                        skuGuid,
                        skuItemId,
                        meta
                    )
                }
            } while (cursor.moveToNext())
            return entries
        }
    }
}
