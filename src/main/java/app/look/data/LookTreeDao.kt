/*
 * Reads and writes look-tree categories, looks and look-to-category mappings in three SQLite
 * tables whose names are given to the constructor. Reads go through the nested Query builder,
 * which runs a query or raw SQL, turns each cursor row into an object through a RowMapper, and
 * returns an empty list if anything throws. Writes call delete, replace or execSQL directly, and
 * clearAll, setCategoryLooks and saveCategory run theirs inside CursorUtils transactions. Deletion
 * has two steps: the mark methods set isDeleted = 1, and the purge methods later delete rows that
 * carry that flag. Look and category reads can be narrowed by support mode through
 * buildModeSelection, which turns the requested modes into a condition on editMode and liveMode.
 */
package app.look.data

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.annotation.NonNull
import androidx.annotation.WorkerThread
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import com.google.common.collect.Lists
import com.pf.common.utility.Log
import app.content.dao.CursorUtils
import app.ids.YmkDatabase
import app.threading.ThreadChecks
import app.util.CollectionUtils
import app.util.Exceptions
import java.util.Collections

/**
 * DAO for looks from the look tree that are saved to the DB
 */
open class LookTreeDao(
    private val categoryTableName: String,
    private val lookTableName: String,
    private val mappingTableName: String
    ) {

    /**
     * Hard-deletes only look rows already flagged by markLooksDeleted; categories and mappings are
     * left alone.
     */
    fun purgeDeletedLooks(database : SQLiteDatabase) {
        ThreadChecks.checkWorkerThread()
        val lookTableSafe = YmkDatabase.queryString(database, lookTableName)
        // The flag value is bound as the string argument "1" against the isDeleted = ?
        // placeholder.
        database.delete(lookTableSafe, SQL_SELECTION_LOOKS_BY_DELETED, arrayOf("1"))
    }

    /**
     * Empties all three tables; the deletes run in one CursorUtils transaction, and mapping rows
     * are removed last.
     */
    fun clearAll(db: SQLiteDatabase) {
        ThreadChecks.checkWorkerThread()
        CursorUtils.runInTransaction(
            db
        ) {
            db.delete(YmkDatabase.queryString(db, categoryTableName), null, null)
            db.delete(YmkDatabase.queryString(db, lookTableName), null, null)
            db.delete(YmkDatabase.queryString(db, mappingTableName), null, null)
        }
    }

    /**
     * Removes every mapping row for every category, unlike setCategoryLooks, which only adds or
     * replaces rows.
     */
    @WorkerThread
    fun clearMappings(db: SQLiteDatabase) {
        ThreadChecks.checkWorkerThread()
        db.delete(YmkDatabase.queryString(db, mappingTableName), null, null)
    }

    @WorkerThread
    fun getLooks(
        db: SQLiteDatabase,
        supportModes: List<PanelDataCenter.SupportMode>
    ): List<Look> {
        ThreadChecks.checkWorkerThread()
        // A null mode filter is turned into an empty string here, while getCategories passes the
        // null through to where unchanged.
        var selectionStr = buildModeSelection(supportModes) ?: ""
        return Query(
            db, lookTableName, Contract.LookTreeLookBase.columns, LookRowMapper()
        )
            .where(selectionStr)
            .query()
    }

    /**
     * Rows are filtered only by mode, so categories flagged isDeleted but not yet purged are
     * returned as well.
     */
    @WorkerThread
    fun getCategories(
        db: SQLiteDatabase,
        supportModes: List<PanelDataCenter.SupportMode>
    ): List<LookCategory> {
        ThreadChecks.checkWorkerThread()
        return Query(
            db,
            categoryTableName,
            Contract.LookTreeCategoryBase.columns,
            CategoryRowMapper()
        )
            .where(buildModeSelection(supportModes))
            .query()
    }

    /**
     * Looks up one category by its numeric id, bound as a string argument.
     */
    @WorkerThread
    fun getCategory(
        db: SQLiteDatabase,
        categoryId: Long
    ): LookCategory {
        ThreadChecks.checkWorkerThread()
        val idResult = Query(
            db,
            categoryTableName,
            Contract.LookTreeCategoryBase.columns,
            CategoryRowMapperAlt()
        )
            .where(SQL_SELECTION_BY_CATEGORY_ID)
            .withArgs(arrayOf(categoryId.toString()))
            .query()
        // A missing row, or a query error that Query turns into an empty list, both give
        // LookCategory.DEFAULT, so callers cannot tell the two apart.
        return if (idResult.isNotEmpty()) idResult[0] else LookCategory.DEFAULT
    }

    /**
     * The name is matched with NOCASE collation, so "Party" and "party" find the same row.
     */
    @WorkerThread
    fun getCategoryId(
        db: SQLiteDatabase,
        internalName: String
    ): Long {
        ThreadChecks.checkWorkerThread()
        val idResult = Query(
            db,
            categoryTableName,
            arrayOf("categoryId"),
            CategoryIdMapper()
        )
            .where(SQL_SELECTION_BY_INTERNAL_NAME)
            .withArgs(arrayOf(internalName))
            .query()
        // -1 means no category has that name, or the query failed.
        return if (idResult.isNotEmpty()) idResult[0] else -1
    }

    /**
     * Reads the mapping table rather than the look table, and returns the categoryId of the first
     * matching row or -1.
     */
    @WorkerThread
    fun getLookCategoryId(
        db: SQLiteDatabase,
        lookGuid: String
    ): Long {
        ThreadChecks.checkWorkerThread()
        // No orderBy is set, so when a look is mapped to several categories this query does not
        // decide which one comes first; use getCategoryIdsForLook to get all of them.
        return Query(
            db,
            mappingTableName,
            arrayOf("categoryId"),
            LookCategoryIdMapper()
        )
            .where(SQL_SELECTION_BY_LOOK_ID)
            .withArgs(arrayOf(lookGuid))
            .query()
            .let { if (it.isNotEmpty()) it[0] else -1 }
    }

    @WorkerThread
    fun getCategoryIdsForLook(
        db: SQLiteDatabase,
        lookGuid: String
    ): List<Long> {
        ThreadChecks.checkWorkerThread()
        return Query(
            db,
            mappingTableName,
            arrayOf("categoryId"),
            CategoryIdsMapper()
        )
            .where(SQL_SELECTION_BY_LOOK_ID)
            .withArgs(arrayOf(lookGuid))
            .query()
    }

    /**
     * Returns each distinct look id mapped to any of the given categories, so a look found in two
     * of them appears once.
     */
    @WorkerThread
    fun getLookIds(
        db: SQLiteDatabase,
        categoryIds: List<Long>
    ): List<String> {
        ThreadChecks.checkWorkerThread()
        // The SQL is built by hand and run through rawQuery, so the column array passed to Query
        // is not used on this path.
        return Query(
            db,
            mappingTableName,
            arrayOf("lookId"),
            LookIdMapper()
        )
            .rawQuery("SELECT DISTINCT " +
                    "lookId" + " FROM $mappingTableName" +
                    " WHERE " +
                    "categoryId" +
                    " IN (" + CursorUtils.quotedList(categoryIds.map { it.toString() }) + ")"
            )
    }

    /**
     * Returns the first look whose guid matches, or Look.DEFAULT when nothing is found or the
     * query fails.
     */
    @WorkerThread
    fun getLook(
        db: SQLiteDatabase,
        lookGuid: String
    ) : Look {
        ThreadChecks.checkWorkerThread()
        val results = Query(
            db,
            lookTableName,
            Contract.LookTreeLookBase.columns,
            LookRowMapperAlt()
        )
            .where(SQL_SELECTION_BY_LOOK_GUID)
            .withArgs(arrayOf(lookGuid))
            .query()
        return if (CollectionUtils.isEmpty(results)) Look.DEFAULT else results[0]
    }

    /**
     * The category filter runs against the look table's own categoryId column, not the mapping
     * table.
     */
    @WorkerThread
    fun getLooksInCategory(
        db: SQLiteDatabase,
        categoryId: Long,
        supportModes: List<PanelDataCenter.SupportMode>,
    ): List<Look> {
        ThreadChecks.checkWorkerThread()
        var selectionStr: String
        // Example: categoryId 7 with modes [EDIT] gives "categoryId=7 AND editMode=1 AND
        // liveMode=0"; with [ALL] the mode part is null and only "categoryId=7" is left.
        selectionStr = buildModeSelection(supportModes)?.let {
            "categoryId=$categoryId AND $it"
        } ?: "categoryId=$categoryId"
        return Query(
            db,
            lookTableName,
            Contract.LookTreeLookBase.columns,
            LookRowMapperAlt2()
        )
            .where(selectionStr)
            .query()
    }

    /**
     * Like getLooksInCategory, with the results further limited to the given guids.
     */
    @WorkerThread
    fun getLooksInCategoryByGuids(db: SQLiteDatabase, categoryId: Long, guids: List<String>, supportModes: List<PanelDataCenter.SupportMode>): List<Look> {
        ThreadChecks.checkWorkerThread()
        var selection = buildModeSelection(supportModes)
        // Example: categoryId 7, modes [ALL, LIVE] gives "categoryId=7 AND liveMode=1 AND guid"
        // followed straight away by whatever CursorUtils.inClause returns for the guids.
        selection = "categoryId=$categoryId AND " + (if(selection != null) "$selection AND " else "") +
                "guid" + CursorUtils.inClause(guids)
        return Query(db, lookTableName, Contract.LookTreeLookBase.columns, LookRowMapperAlt3()).where(selection).query()
    }

    /**
     * Adds or replaces one mapping row for each guid and removes none, so guids mapped earlier but
     * missing from this list stay mapped.
     */
    @WorkerThread
    fun setCategoryLooks(
        db: SQLiteDatabase,
        categoryId: Long,
        lookGuids: List<String>
    ): Boolean {
        ThreadChecks.checkWorkerThread()
        return CursorUtils.callInTransaction(db) {
            // Any failed replace throws out of the loop, so the true below is reached only after
            // every guid has been written.
            for(lookId in lookGuids) {
                val values = ContentValues()
                values.put("categoryId", categoryId)
                values.put("lookId", lookId)

                insertOrReplace(db, mappingTableName, values)
            }
            true
        }
    }

    /**
     * Converts replace's -1 error result into an exception, so that write failures reach the
     * caller and are not silently dropped.
     */
    private fun insertOrReplace(db: SQLiteDatabase, tableName: String, values: ContentValues): Boolean {
        try {
            val id: Long = db.replace(YmkDatabase.queryString(db, tableName), null, values)
            if (id < 0) {
                throw IllegalStateException("replace id < 0")
            }
        } catch (e: Throwable) {
            Log.errorThrowable("LookTreeDao", "[insertOrReplace] error", e)
            // The error is logged first and then rethrown through Exceptions.propagate, so the
            // transaction blocks that call this do not run to completion.
            throw Exceptions.propagate(e)
        }
        return true
    }

    /**
     * Writes the category row and then one row per look in a single transaction; the mapping table
     * is not changed here.
     */
    @WorkerThread
    fun saveCategory(
        db: SQLiteDatabase,
        lookTreeCategory: LookCategory
    ): Boolean {
        ThreadChecks.checkWorkerThread()

        return CursorUtils.callInTransaction(db) {
            insertOrReplace(db, categoryTableName, lookTreeCategory.contentValues)
            for (look in lookTreeCategory.looks) {
                insertOrReplace(db, lookTableName, look.contentValues)
            }
            true
        }
    }

    /**
     * Holds the arguments for one SQLiteDatabase query; where and withArgs change this same
     * instance and return it, so calls chain before query or rawQuery. groupBy, having, orderBy
     * and limit have no setters, so they stay null unless passed to the constructor.
     */
    class Query<T>(
        private val db: SQLiteDatabase,
        private val tableName: String,
        private val columns: Array<String>,
        private val itemCreator: RowMapper<T>,
        private var selection: String? = null,
        private var selectionArgs: Array<String>? = null,
        private var groupBy: String? = null,
        private var having: String? = null,
        private var orderBy: String? = null,
        private var limit: String? = null
    ) {

        /**
         * Replaces any earlier selection rather than combining with it.
         */
        fun where(selection: String?): Query<T> {
            this.selection = selection
            return this
        }

        fun withArgs(selectionArgs: Array<String>?): Query<T> {
            this.selectionArgs = selectionArgs
            return this
        }

        /**
         * Maps every row from the first to the last in cursor order; the cursor is not closed
         * here, and closing it is left to the use blocks in query and rawQuery.
         */
        fun toList(cursor: Cursor): List<T> {
            return if (CursorUtils.moveToFirst(cursor)) {
                val items: MutableList<T> = Lists.newArrayList()
                do {
                    items.add(itemCreator.map(cursor))
                } while (cursor.moveToNext())
                items
            } else {
                // A cursor with no rows gives an empty list.
                Collections.emptyList()
            }
        }

        /**
         * Runs the query, maps the rows and closes the cursor. Any Throwable, including one thrown
         * by a RowMapper, is logged and turned into an empty list, so a single bad row empties the
         * whole result instead of making it partial.
         */
        @NonNull
        fun query(): List<T> {
            try {
                db.query(
                    tableName,
                    columns,
                    selection,
                    selectionArgs,
                    groupBy,
                    having,
                    orderBy,
                    limit
                ).use {
                    return toList(it)
                }
            } catch(e: Throwable) {
                Log.errorThrowable("LookTreeDao", "[query] error", e)
                return Collections.emptyList()
            }
        }

        /**
         * Runs the given SQL with no bind arguments and handles errors in the same way as query.
         */
        @NonNull
        fun rawQuery(selection: String) : List<T> {
            try {
                db.rawQuery(selection, null).use {
                    return toList(it)
                }
            } catch(e: Throwable) {
                Log.errorThrowable("LookTreeDao", "[rawQuery] error", e)
                return Collections.emptyList()
            }
        }
    }

    /**
     * Turns the row under the cursor into one result item; it must not move the cursor, because
     * toList advances it.
     */
    interface RowMapper<T> {
        fun map(cursor: Cursor): T
    }

    /**
     * Sets the isDeleted flag on the given categories and leaves their looks and mappings as they
     * are; purgeDeletedCategories removes them later. Returns false instead of throwing when the
     * statement fails.
     */
    @WorkerThread
    fun markCategoriesDeleted(db: SQLiteDatabase, categoryIds: Collection<Long>): Boolean {
        ThreadChecks.checkWorkerThread()
        return try
        {
            val categoryTableSafe = YmkDatabase.queryString(db, categoryTableName)
            // The ids go straight into the SQL text through CursorUtils.quotedList, not as bind
            // arguments.
            db.execSQL("UPDATE $categoryTableSafe SET isDeleted = 1 WHERE categoryId IN (${CursorUtils.quotedList(categoryIds.map { i -> i.toString() })})")
            true
        }
        catch(t : Throwable)
        {
            Log.errorThrowable("LookTreeDao", "[markCategoryDeleted] failed", t)
            false
        }
    }

    /**
     * A look is flagged only when both its guid is in the list and its categoryId matches, so the
     * same guid stored under another category is left unchanged.
     */
    @WorkerThread
    fun markLooksDeleted(db: SQLiteDatabase, lookIds: Collection<String>, categoryId: Long): Boolean {
        ThreadChecks.checkWorkerThread()
        return try
        {
            val lookTableSafe = YmkDatabase.queryString(db, lookTableName)
            db.execSQL("UPDATE $lookTableSafe SET isDeleted = 1 WHERE guid IN (${CursorUtils.quotedList(lookIds)}) AND categoryId = $categoryId")
            true
        }
        catch(t : Throwable)
        {
            Log.errorThrowable("LookTreeDao", "[markLookDeleted] failed", t)
            false
        }
    }

    /**
     * Purges categories and then looks as two separate deletes with no shared transaction.
     */
    @WorkerThread
    fun purgeDeleted(db: SQLiteDatabase) {
        ThreadChecks.checkWorkerThread()
        purgeDeletedCategories(db)
        purgeDeletedLooks(db)
    }

    /**
     * Hard-deletes only category rows that markCategoriesDeleted has flagged.
     */
    fun purgeDeletedCategories(database : SQLiteDatabase) {
        ThreadChecks.checkWorkerThread()
        val categoryTableSafe = YmkDatabase.queryString(database, categoryTableName)
        database.delete(categoryTableSafe, SQL_SELECTION_CATEGORY_BY_DELETED, arrayOf("1"))
    }

    /**
     * Returns null when no mode filter is needed, otherwise a condition on editMode and liveMode.
     */
    private fun buildModeSelection(modes: List<PanelDataCenter.SupportMode>): String? {
        var selectionStr: String? = null
        val explicitEdit = modes.contains(PanelDataCenter.SupportMode.EDIT)
        val explicitLive = modes.contains(PanelDataCenter.SupportMode.LIVE)
        val all = modes.contains(PanelDataCenter.SupportMode.ALL)
        // With ALL plus both EDIT and LIVE there is no filter. Without ALL both flags are fixed:
        // [] gives "editMode=0 AND liveMode=0" and [EDIT, LIVE] gives "editMode=1 AND liveMode=1".
        // With ALL plus one mode only that mode is checked: [ALL, EDIT] gives "editMode=1". [ALL]
        // alone matches no branch and also returns null.
        if(explicitEdit && explicitLive && all)
            return null
        else if(!all) {
            selectionStr =
                (if (explicitEdit) SQL_SELECTION_BY_EDIT_ON else SQL_SELECTION_BY_EDIT_OFF) +
                        " AND " +
                        (if (explicitLive) SQL_SELECTION_BY_LIVE_ON else SQL_SELECTION_BY_LIVE_OFF)
        } else if(explicitEdit) {
            selectionStr = SQL_SELECTION_BY_EDIT_ON
        } else if(explicitLive){
            selectionStr = SQL_SELECTION_BY_LIVE_ON
        }
        return selectionStr
    }

    /**
     * Builds a category from its columns; liveMode and editMode are true only when stored as 1.
     * The looks of the category are not read here.
     */
    private class CategoryRowMapper : RowMapper<LookCategory> {
        override fun map(cursor: Cursor): LookCategory {
            return LookCategory.LookCategoryBuilder()
                .setCategoryId(cursor.getLong(cursor.getColumnIndex("categoryId")))
                .setInternalName((cursor.getString(cursor.getColumnIndex("internalName"))))
                .setName(cursor.getString(cursor.getColumnIndex("name")))
                .setLastModified(cursor.getLong(cursor.getColumnIndex("lastModified")))
                .setLiveMode(cursor.getInt(cursor.getColumnIndex("liveMode")) == 1)
                .setEditMode(cursor.getInt(cursor.getColumnIndex("editMode")) == 1)
                .build()
        }
    }

    private class CategoryRowMapperAlt : RowMapper<LookCategory> {
        override fun map(cursor: Cursor): LookCategory {
            return LookCategory.LookCategoryBuilder()
                .setCategoryId(cursor.getLong(cursor.getColumnIndex("categoryId")))
                .setInternalName(cursor.getString(cursor.getColumnIndex("internalName")))
                .setName(cursor.getString(cursor.getColumnIndex("name")))
                .setLastModified(cursor.getLong(cursor.getColumnIndex("lastModified")))
                .setLiveMode(cursor.getInt(cursor.getColumnIndex("liveMode")) == 1)
                .setEditMode(cursor.getInt(cursor.getColumnIndex("editMode")) == 1)
                .build()
        }
    }

    /**
     * Reads only the categoryId column, which matches the single-column projection used by
     * getCategoryId.
     */
    private class CategoryIdMapper : RowMapper<Long> {
        override fun map(cursor: Cursor): Long {
            return cursor.getLong(cursor.getColumnIndex("categoryId"))
        }
    }

    private class LookCategoryIdMapper : RowMapper<Long> {
        override fun map(cursor: Cursor): Long {
            return cursor.getLong(cursor.getColumnIndex("categoryId"))
        }
    }

    private class CategoryIdsMapper : RowMapper<Long> {
        override fun map(cursor: Cursor): Long {
            return cursor.getLong(cursor.getColumnIndex("categoryId"))
        }
    }

    /**
     * Reads the lookId column chosen by the SELECT DISTINCT in getLookIds.
     */
    private class LookIdMapper : RowMapper<String> {
        override fun map(cursor: Cursor): String {
            return cursor.getString(cursor.getColumnIndex("lookId"))
        }
    }

    /**
     * Builds a look, including its json column, from one row of the look table; a stored flag
     * value other than 1 reads as false.
     */
    private class LookRowMapper : RowMapper<Look> {
        override fun map(cursor: Cursor): Look {
            return Look.LookBuilder()
                .setCategoryId(cursor.getLong(cursor.getColumnIndex("categoryId")))
                .setGuid(cursor.getString(cursor.getColumnIndex("guid")))
                .setLastModified(cursor.getLong(cursor.getColumnIndex("lastModified")))
                .setLiveMode(cursor.getInt(cursor.getColumnIndex("liveMode")) == 1)
                .setEditMode(cursor.getInt(cursor.getColumnIndex("editMode")) == 1)
                .setJson(cursor.getString(cursor.getColumnIndex("json")))
                .build()
        }
    }

    private class LookRowMapperAlt : RowMapper<Look> {
        override fun map(cursor: Cursor): Look {
            return Look.LookBuilder()
                .setCategoryId(cursor.getLong(cursor.getColumnIndex("categoryId")))
                .setGuid(cursor.getString(cursor.getColumnIndex("guid")))
                .setLastModified(cursor.getLong(cursor.getColumnIndex("lastModified")))
                .setLiveMode(cursor.getInt(cursor.getColumnIndex("liveMode")) == 1)
                .setEditMode(cursor.getInt(cursor.getColumnIndex("editMode")) == 1)
                .setJson(cursor.getString(cursor.getColumnIndex("json")))
                .build()
        }
    }

    private class LookRowMapperAlt2 : RowMapper<Look> {
        override fun map(cursor: Cursor): Look {
            return Look.LookBuilder()
                .setCategoryId(cursor.getLong(cursor.getColumnIndex("categoryId")))
                .setGuid(cursor.getString(cursor.getColumnIndex("guid")))
                .setLastModified(cursor.getLong(cursor.getColumnIndex("lastModified")))
                .setLiveMode(cursor.getInt(cursor.getColumnIndex("liveMode")) == 1)
                .setEditMode(cursor.getInt(cursor.getColumnIndex("editMode")) == 1)
                .setJson(cursor.getString(cursor.getColumnIndex("json")))
                .build()
        }
    }

    private class LookRowMapperAlt3 : RowMapper<Look> {
        override fun map(cursor: Cursor): Look {
            return Look.LookBuilder()
                .setCategoryId(cursor.getLong(cursor.getColumnIndex("categoryId")))
                .setGuid(cursor.getString(cursor.getColumnIndex("guid")))
                .setLastModified(cursor.getLong(cursor.getColumnIndex("lastModified")))
                .setLiveMode(cursor.getInt(cursor.getColumnIndex("liveMode")) == 1)
                .setEditMode(cursor.getInt(cursor.getColumnIndex("editMode")) == 1)
                .setJson(cursor.getString(cursor.getColumnIndex("json")))
                .build()
        }
    }

    /**
     * Selection fragments shared by the queries above; those with ? need a matching withArgs
     * value.
     */
    companion object {
        const val SQL_SELECTION_BY_LOOK_ID = "lookId=?"
        const val SQL_SELECTION_BY_CATEGORY_ID = "categoryId=?"
        const val SQL_SELECTION_BY_LOOK_GUID = "guid=?"

        const val SQL_SELECTION_BY_EDIT_ON = "editMode=1"
        const val SQL_SELECTION_BY_EDIT_OFF = "editMode=0"

        const val SQL_SELECTION_BY_LIVE_ON = "liveMode=1"
        const val SQL_SELECTION_BY_LIVE_OFF = "liveMode=0"

        /**
         * NOCASE makes the internal-name comparison case-insensitive for ASCII letters.
         */
        const val SQL_SELECTION_BY_INTERNAL_NAME = "internalName COLLATE NOCASE =?"

        /**
         * Both deleted-flag selections have the same text and are bound with "1" by the purge
         * methods.
         */
        const val SQL_SELECTION_CATEGORY_BY_DELETED = "isDeleted = ?"
        const val SQL_SELECTION_LOOKS_BY_DELETED = "isDeleted = ?"
    }
}
