/*
 * Stores rows made of a category Guid, a template Guid and a template layout. It can also drop the
 * AnimatedCategoryTemplate table and create it again. readRow and toContentValues must use the
 * same three column names. The mTemplateType field is written to the TemplateLayout column. Both
 * write methods log failures and return false instead of throwing.
 */
package quavirio

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import androidx.annotation.WorkerThread

import app.database2.DatabaseTable
import app.ids.YmkDatabase
import app.threading.ThreadChecks

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract

import com.pf.common.utility.Log

import checks.Preconditions2
import kotlin.jvm.JvmField

class AnimatedCategoryTemplateDao : DatabaseTable<AnimatedCategoryTemplateInfo>(TABLE_NAME_FOR_LOG, TABLE_NAME, Contract.AnimatedCategoryTemplateTable.columns) {
    override fun readRow(cursor: Cursor): AnimatedCategoryTemplateInfo {
        val categoryGuid = DatabaseTable.getString(cursor, "CategoryGuid")
        val templateGuid = DatabaseTable.getString(cursor, "TemplateGuid")
        val templateLayout = DatabaseTable.getString(cursor, "TemplateLayout")
        return AnimatedCategoryTemplateInfo(categoryGuid, templateGuid, templateLayout)
    }

    override fun toContentValues(data: AnimatedCategoryTemplateInfo): ContentValues {
        val values = ContentValues()
        values.put("CategoryGuid", data.mCategoryGuid)
        values.put("TemplateGuid", data.mTemplateInfoGuid)
        values.put("TemplateLayout", data.mTemplateType)
        return values
    }

    @WorkerThread
    fun insertTemplate(db: SQLiteDatabase, info: AnimatedCategoryTemplateInfo): Boolean {
        // These checks run before the try, so any exception they raise is not turned into false
        // and reaches the caller.
        ThreadChecks.checkWorkerThread()
        Preconditions2.checkNotNull(db)
        Preconditions2.checkNotNull(info)
        val values = toContentValues(info)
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

    @WorkerThread
    fun recreateTable(db: SQLiteDatabase): Boolean {
        var result = false
        try {
            // The drop uses IF EXISTS, so this works whether or not the table exists, and every
            // row is lost. If the create fails after the drop, the table stays missing and false
            // is returned.
            db.execSQL("DROP TABLE IF EXISTS " + YmkDatabase.queryString(db, TABLE_NAME))
            db.execSQL(Contract.AnimatedCategoryTemplateTable.createTableSql(YmkDatabase.queryString(db, TABLE_NAME)))
            result = true
        } catch (e: Exception) {
            Log.error(TABLE_NAME_FOR_LOG, "db.truncate exception $e")
        }
        return result
    }

    companion object AnimatedCategoryTemplateDaoCompanion {
        private const val TABLE_NAME = "AnimatedCategoryTemplate"
        private const val TABLE_NAME_FOR_LOG = "AnimatedCategoryTemplateDao"

        @JvmField
        val instance: AnimatedCategoryTemplateDao = AnimatedCategoryTemplateDao()
    }
}
