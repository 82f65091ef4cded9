/*
 * Reads and writes ZenlaViaInfo rows keyed by look GUID in a SQLite table, mapping each field to a
 * named column. save replaces an existing row by calling existsByGuid and deleteByGuid before
 * inserting. getByGuid reads the first matching row back through readRow. The read and save
 * methods refuse to run on the main thread. Errors are logged and reported as false or as an empty
 * object rather than thrown.
 */
package zenlavia

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.annotation.WorkerThread
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract
import checks.Preconditions2
import com.pf.common.io.IO
import com.pf.common.utility.Log
import app.content.dao.CursorUtils
import app.database2.DatabaseTable
import kotlin.jvm.JvmField
import app.threading.ThreadChecks
import app.ids.YmkDatabase

class ZenlaViaInfoDao: DatabaseTable<ZenlaViaInfo>(TABLE_NAME, TABLE_NAME, Contract.ZenlaViaInfoTable.columns) {

    companion object {
        private val TAG = "SharedUserCreatedLookInfo"
        private val TABLE_NAME = "SharedUserCreatedLookInfo"

        /**
         * A shared instance; the class holds no per-call state, so one object can serve every
         * caller.
         */
        @JvmField
        val instance = ZenlaViaInfoDao()
    }

    /**
     * Returns true only when exactly one row was removed. Zero rows, or several rows with the same
     * GUID, give false with a warning, although in the second case those rows are still deleted.
     */
    fun deleteByGuid(db: SQLiteDatabase, lookGuid: String): Boolean {
        val selection = "LookGuid = ?"
        val selectionArgs = arrayOf(lookGuid)
        val rowsAffected = db.delete(YmkDatabase.queryString(db, TABLE_NAME), selection, selectionArgs)
        if (rowsAffected != 1) {
            Log.warn(TAG, "[delete]  delete id: $lookGuid, rowsAffected != 1, rowsAffected: $rowsAffected")
            return false
        }
        return true
    }

    /**
     * Fetches only the GUID column, since presence is all that matters. A query error is logged
     * and reported as false, so save would then insert without deleting first.
     */
    fun existsByGuid(db: SQLiteDatabase, lookGuid: String): Boolean {
        var c: Cursor? = null
        var exists = false
        try {
            val selectionStr = "LookGuid=?"
            c = db.query(
                TABLE_NAME,
                arrayOf("LookGuid"),
                selectionStr,
                arrayOf(lookGuid),
                null, null, null, null
            )
            if (c != null && c.moveToFirst()) {
                exists = true
            }
        } catch (tr: Throwable) {
            Log.errorThrowable(TAG, tr.message, tr)
        } finally {
            IO.closeQuietly(c)
        }
        return exists
    }

    /**
     * Does not return null on these paths: no matching row or a failed query gives an empty
     * ZenlaViaInfo, whose isComplete is false, so callers test that instead. Only the first
     * matching row is read.
     */
    @WorkerThread
    fun getByGuid(db: SQLiteDatabase, lookGuid: String): ZenlaViaInfo? {
        ThreadChecks.ensureNotMainThread()
        Preconditions2.checkNotNull(lookGuid)
        var info: ZenlaViaInfo? = null
        var c: Cursor? = null
        try {
            val selectionStr = "LookGuid=?"
            c = db.query(
                TABLE_NAME,
                Contract.ZenlaViaInfoTable.columns,
                selectionStr,
                arrayOf(lookGuid),
                null, null, null, null
            )
            info = if (CursorUtils.moveToFirst(c)) {
                readRow(c)
            } else {
                ZenlaViaInfo()
            }
        } catch (tr: Throwable) {
            Log.errorThrowable(TAG, "[getSharedUserCreatedLookInfoByGuid] failed. guid=$lookGuid", tr)
            info = ZenlaViaInfo()
        } finally {
            IO.closeQuietly(c)
        }
        return info
    }

    /**
     * Returns false for a missing GUID or a failed insert. The delete result is not checked, so at
     * most one row per GUID remains only when that delete succeeds.
     */
    @WorkerThread
    fun save(db: SQLiteDatabase, infoSharedUserCreated: ZenlaViaInfo): Boolean {
        ThreadChecks.ensureNotMainThread()
        Preconditions2.checkNotNull(db)
        Preconditions2.checkNotNull(infoSharedUserCreated)
        if (infoSharedUserCreated.lookGuid == null) return false

        if (existsByGuid(db, infoSharedUserCreated.lookGuid)) {
            deleteByGuid(db, infoSharedUserCreated.lookGuid)
        }

        val cv = toContentValues(infoSharedUserCreated)
        try {
            // SQLiteDatabase.insert signals failure with -1 instead of throwing, hence the id
            // check alongside the catch.
            val id = db.insert(YmkDatabase.queryString(db, TABLE_NAME), null, cv)
            if (id < 0) {
                Log.error(TAG, "db.insert id: $id")
                return false
            }
        } catch (tr: Exception) {
            Log.error(TAG, "db.insert exception: ${tr.message}")
            return false
        }

        return true
    }

    /**
     * The thumbnail field lives in the ThumbnailUrl column; readRow and toContentValues must use
     * the same column names.
     */
    override fun readRow(row: Cursor): ZenlaViaInfo {
        val lookGuid = getString(row, "LookGuid")
        val lookUrl = getString(row, "LookUrl")
        val lookThumbnailUrl = getString(row, "ThumbnailUrl")
        val authorUserId = getLong(row, "AuthorUserId")
        val postId = getLong(row, "PostId")
        return ZenlaViaInfo(lookGuid, lookUrl, lookThumbnailUrl, authorUserId, postId)
    }

    /**
     * Null fields are stored as SQL NULL, so a row saved from a partial object reads back equally
     * partial.
     */
    override fun toContentValues(data: ZenlaViaInfo): ContentValues {
        val cv = ContentValues()
        cv.put("LookGuid", data.lookGuid)
        cv.put("LookUrl", data.lookUrl)
        cv.put("ThumbnailUrl", data.lookThumbnailUrl)
        cv.put("AuthorUserId", data.authorUserId)
        cv.put("PostId", data.postId)
        return cv
    }

}
