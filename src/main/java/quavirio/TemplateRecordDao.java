/*
 * Reads and writes template rows in the QuaviRioFileInfo table through SQLiteDatabase. countByType
 * and queryByType filter by a CollageKey, findByCategory joins through AnimatedCategoryTemplate,
 * and findByGuid looks up a single row. Turning a row into a record always ends in readMetadata,
 * which picks the metadata class from the category and collage type. insert first calls findByGuid
 * to keep Guids unique, then writes the record's ContentValues. Each query closes its cursor in a
 * finally block, and the two deletes log and swallow errors and return nothing.
 */
package quavirio;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import filerecord.FileRecord;

import app.eventtemplate.CategoryWeight;

import app.collage.key.CollageKey;

import app.ids.MediaStoreHelper;
import app.ids.YmkDatabase;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CollageLayoutType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CollageType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.unzipped.UnzippedAnimationMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.unzipped.UnzippedCollageClassicMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.unzipped.UnzippedCollageModernMetadata;

import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Static SQLite access for QuaviRioFileInfo. The query methods log failures and return an
 * empty result instead of throwing; findByGuid does so only for missing rows and columns.
 */
public class TemplateRecordDao {
    /**
     * Counts rows whose TemplateType starts with the key's category text and whose CollageLayout
     * matches; CollageType is also matched unless the key's collage is NONE. For example, a NONE
     * key binds two arguments, the category plus "%" and the layout, against two placeholders. Any
     * failure returns 0, the same as no matches.
     */
    public static int countByType(SQLiteDatabase db, CollageKey collage) {
        Cursor cursor = null;
        int count = 0;
        try {
            String[] columns;
            String selection;
            String[] selectionArgs;
            // The literal column name is reused by getColumnIndex below, so both must stay
            // identical.
            columns = new String[]{"COUNT(_id)"};

            // LIKE with a trailing % is a prefix match; SQLite's LIKE ignores ASCII case, and any
            // % or _ inside the category text also acts as a wildcard.
            selection = collage.getCollage() != CollageType.NONE ?
                    "TemplateType LIKE ? AND CollageType=? AND CollageLayout=?" :
                    "TemplateType LIKE ? AND CollageLayout=?";

            // The argument array must line up with the placeholders of the selection chosen above:
            // three with a collage type, two without.
            selectionArgs = collage.getCollage() != CollageType.NONE ?
                    new String[]{collage.getCategory().toString() + "%", collage.getCollage().toString(), collage.getLayout().toString()} :
                    new String[]{collage.getCategory().toString() + "%", collage.getLayout().toString()};

            String groupBy = null;
            String having = null;
            String orderBy = null;

            cursor = db.query("QuaviRioFileInfo", columns, selection, selectionArgs, groupBy, having, orderBy, null);

            if (cursor == null) {
                Log.error("QuaviRioFileInfoDao", "Failed to query: cursor is null");
                return count;
            }

            // COUNT without GROUP BY yields one row, so this branch and the ones below guard
            // against an unusual cursor.
            if (!cursor.moveToFirst()) {
                Log.debug("QuaviRioFileInfoDao", "Failure of cursor.moveToFirst().");
                return count;
            }

            int index = cursor.getColumnIndex("COUNT(_id)");
            if (index < 0) {
                Log.error("QuaviRioFileInfoDao", "cursor.getColumnIndex() returned negative number");
                return count;
            }

            count = cursor.getInt(index);
            Log.info("QuaviRioFileInfoDao", "count: " + count);
        } catch (Exception e) {
            Log.error("QuaviRioFileInfoDao", "Exception: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Returns up to limit matching records, newest _id first, using the same filter as
     * countByType. Rows that readRecord rejects are skipped, and an exception part way through
     * leaves the records read so far in the returned list.
     */
    public static List<TemplateRecord> queryByType(SQLiteDatabase db, CollageKey collage, int limit) {
        Cursor cursor = null;
        List<TemplateRecord> records = new ArrayList<>();

        try {
            String[] columns;
            String selection;
            String[] selectionArgs;
            String groupBy;
            String having;
            String orderBy;
            String limitCount;

            columns = Contract.QuaviRioFileInfoTable.columns;

            selection = collage.getCollage() != CollageType.NONE ?
                    "TemplateType LIKE ? AND CollageType=? AND CollageLayout=?" :
                    "TemplateType LIKE ? AND CollageLayout=?";

            selectionArgs = collage.getCollage() != CollageType.NONE ?
                    new String[] {collage.getCategory().toString() + "%", collage.getCollage() != CollageType.NONE? collage.getCollage().toString() : null, collage.getLayout().toString()} :
                    new String[] {collage.getCategory().toString() + "%", collage.getLayout().toString()};

            groupBy = null;

            having = null;

            orderBy = "_id DESC";

            // Passed as the LIMIT clause text. A negative value fails the framework's LIMIT check,
            // and the catch turns that into an empty list; 0 gives no rows.
            limitCount = String.valueOf(limit);

            cursor = db.query("QuaviRioFileInfo", columns, selection, selectionArgs, groupBy, having, orderBy, limitCount);

            if (cursor == null) {
                Log.error("QuaviRioFileInfoDao", "Failed to query: cursor is null");
                return records;
            }

            if (!cursor.moveToFirst()) {
                Log.error("QuaviRioFileInfoDao", "Failure of cursor.moveToFirst().");
                return records;
            }

            // do/while is used because moveToFirst has already placed the cursor on the first row.
            do {
                TemplateRecord record = readRecord(cursor);
                if (null != record) {
                    records.add(record);
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            Log.error("QuaviRioFileInfoDao", "Exception: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return records;
    }

    /**
     * Lists templates linked to the category whose Guid is given, by joining each row's Guid to
     * TemplateGuid in AnimatedCategoryTemplate. No ORDER BY is given, so row order is whatever
     * SQLite returns.
     */
    public static List<TemplateRecord> findByCategory(SQLiteDatabase db, String category__) {
        Cursor cursor = null;
        List<TemplateRecord> records = new ArrayList<>();

        try {
            // String.format inserts only fixed table and column names; the category value is bound
            // through the ? placeholder.
            final String query = String.format("select * from %s INNER JOIN %s on %s = %s " +
                    "where %s = ?;", "QuaviRioFileInfo",
                    "AnimatedCategoryTemplate",
                    "Guid",
                    "TemplateGuid",
                    "CategoryGuid");

            // select * returns the columns of both tables, and readRecord finds its columns by
            // name in that combined row.
            cursor = db.rawQuery(query, new String[] {category__});

            if (cursor == null) {
                Log.error("QuaviRioFileInfoDao", "Failed to query: cursor is null");
                return records;
            }

            if (!cursor.moveToFirst()) {
                Log.error("QuaviRioFileInfoDao", "Failure of cursor.moveToFirst().");
                return records;
            }

            do {
                TemplateRecord record = readRecord(cursor);
                if (null != record) {
                    records.add(record);
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            Log.error("QuaviRioFileInfoDao", "Exception: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return records;
    }

    /**
     * Converts the cursor's current row without moving or closing the cursor, so callers position
     * it first and close it themselves. Returns null when a required column is absent or
     * readMetadata gives no metadata. A stored collage or layout name that valueOf does not know
     * throws IllegalArgumentException, which the list queries catch.
     */
    public static TemplateRecord readRecord(Cursor cursor) {
        final int tidIndex = cursor.getColumnIndex("Tid");
        final int guidIndex = cursor.getColumnIndex("Guid");
        final int stampIndex = cursor.getColumnIndex("Stamp");
        final int folderPathIndex = cursor.getColumnIndex("FolderPath");
        final int templateTypeIndex = cursor.getColumnIndex("TemplateType");
        final int collageTypeIndex = cursor.getColumnIndex("CollageType");
        final int collageLayoutTypeIndex = cursor.getColumnIndex("CollageLayout");

        if (tidIndex < 0 || stampIndex < 0 || folderPathIndex < 0 || templateTypeIndex < 0 || collageTypeIndex < 0 || collageLayoutTypeIndex < 0) {
            Log.error("QuaviRioFileInfoDao", "cursor.getColumnIndex() returned negative number");
            return null;
        }

        final long tid = cursor.getLong(tidIndex);
        final String guid = cursor.getString(guidIndex);
        final long stamp = cursor.getLong(stampIndex);
        final String folderPath = cursor.getString(folderPathIndex);
        final CategoryWeight templateType = CategoryWeight.parse(cursor.getString(templateTypeIndex));
        final CollageType collageType = CollageType.valueOf(cursor.getString(collageTypeIndex));
        final CollageLayoutType collageLayoutType = CollageLayoutType.valueOf(cursor.getString(collageLayoutTypeIndex));
        // readMetadata may read further columns from the same row, such as CollageSourceAmount for
        // collages.
        final FileRecord metadata = readMetadata(cursor, folderPath, templateType, collageType);

        if (metadata == null) {
            Log.error("QuaviRioFileInfoDao", "getUnzippedMetadata() failed");
            return null;
        }

        return new TemplateRecord(tid, stamp, metadata, templateType, collageType, collageLayoutType, guid);
    }

    /**
     * Returns the first row with this Guid as a record, or null when there is none or it cannot be
     * converted. There is no catch block, so query errors and enum parse failures reach the caller
     * after the cursor is closed.
     */
    @Nullable
    public static TemplateRecord findByGuid(SQLiteDatabase db, String guid) {
        Cursor cursor = null;

        try {
            // A null column list selects every column, so CollageSourceAmount is available to
            // readMetadata.
            cursor = db.query("QuaviRioFileInfo", null,
                    "Guid=?", new String[] {guid},
                    null, null, null, MediaStoreHelper.photoMediaType);

            if (cursor == null) {
                Log.error("QuaviRioFileInfoDao", "Failed to query: cursor is null");
                return null;
            }

            if (!cursor.moveToFirst()) {
                Log.debug("QuaviRioFileInfoDao", "Failure of cursor.moveToFirst().");
                return null;
            }

            final int tidIndex = cursor.getColumnIndex("Tid");
            final int stampIndex = cursor.getColumnIndex("Stamp");
            final int folderPathIndex = cursor.getColumnIndex("FolderPath");
            final int templateTypeIndex = cursor.getColumnIndex("TemplateType");
            final int collageTypeIndex = cursor.getColumnIndex("CollageType");
            final int collageLayoutTypeIndex = cursor.getColumnIndex("CollageLayout");

            if (tidIndex < 0 || stampIndex < 0 || folderPathIndex < 0 || templateTypeIndex < 0 || collageTypeIndex < 0 || collageLayoutTypeIndex < 0) {
                Log.error("QuaviRioFileInfoDao", "cursor.getColumnIndex() returned negative number");
                return null;
            }

            final long tid = cursor.getLong(tidIndex);
            final long stamp = cursor.getLong(stampIndex);
            final String folderPath = cursor.getString(folderPathIndex);
            final CategoryWeight templateType = CategoryWeight.parse(cursor.getString(templateTypeIndex));
            final CollageType collageType = CollageType.valueOf(cursor.getString(collageTypeIndex));
            final CollageLayoutType collageLayoutType = CollageLayoutType.valueOf(cursor.getString(collageLayoutTypeIndex));
            final FileRecord metadata = readMetadata(cursor, folderPath, templateType, collageType);

            if (metadata == null) {
                Log.error("QuaviRioFileInfoDao", "getUnzippedMetadata() failed");
                return null;
            }

            // The record carries the guid argument; the Guid column itself is not read.
            return new TemplateRecord(tid, stamp, metadata, templateType, collageType, collageLayoutType, guid);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the argument on success, the already stored record when its Guid exists (no write
     * happens), and null when the write fails. Callers can tell success apart by comparing the
     * returned reference with the argument. The row id from the insert is not put into the record.
     */
    static public TemplateRecord insert(SQLiteDatabase db, final TemplateRecord record) {
        // This lookup sits outside the try below, so its exceptions propagate from insert.
        final TemplateRecord another = findByGuid(db, record.getGuid());
        if (another != null) {
            Log.error("QuaviRioFileInfoDao", "Failed to insert: " + record.getTid() + " because already exist: " + another.getTid());
            return another;
        }

        final ContentValues values = record.toContentValues();
        long id = 0;

        try {
            final String table = YmkDatabase.queryString(db, "QuaviRioFileInfo");
            id = db.insert(table, null, values);
            // SQLiteDatabase.insert reports failure by returning -1.
            if (id < 0) {
                Log.error("QuaviRioFileInfoDao", "db.insert id: " + id);
                return null;
            }
        } catch (Exception e) {
            Log.error("QuaviRioFileInfoDao", "db.insert exception: " + e.getMessage());
            return null;
        }

        return record;
    }

    /**
     * Deletes every row with this Guid; the number removed is not returned, and exceptions are
     * only logged.
     */
    public static void deleteByGuid(SQLiteDatabase db, String guid) {
        try {
            final String whereClause = "Guid=?";
            final String[] whereArgs = {guid};
            final String table = YmkDatabase.queryString(db, "QuaviRioFileInfo");
            db.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            Log.error("QuaviRioFileInfoDao", "db.delete exception: " + e.getMessage());
        }
    }

    /**
     * Deletes by Tid when id is positive, otherwise by Guid using extra. For example, id 0 with
     * extra "x" removes rows whose Guid is "x", while id 5 ignores extra. A null bind value is
     * rejected by the framework and ends in the catch.
     */
    public static void deleteById(SQLiteDatabase db, final long id, final String extra ) {
        try {
            final String whereClause = id > 0L ? "Tid=?" : "Guid=?";
            final String[] whereArgs = id > 0L ? new String[] {String.valueOf(id)} : new String[] {extra};
            db.delete("QuaviRioFileInfo", whereClause, whereArgs);
        } catch (Exception e) {
            Log.error("QuaviRioFileInfoDao", "db.delete exception: " + e.getMessage());
        }
    }

    /**
     * Picks the metadata class. Animated content needs only the folder and weight, while collages
     * also read CollageSourceAmount from the current row and must be CLASSIC or MODERN. Every
     * other category or collage type is logged and gives null, which makes readRecord and
     * findByGuid return null.
     */
    public static FileRecord readMetadata(Cursor cursor, String folderPath, CategoryWeight templateType, CollageType collageType) {
        CategoryType type = templateType.getCategory();
        // The weight is narrowed to int by the cast before it is passed on.
        int categoryWeight = (int) templateType.getWeight();

        if (type == CategoryType.ANIMATEDCONTENT) {
            return new UnzippedAnimationMetadata(folderPath, categoryWeight);
        } else if (type == CategoryType.COLLAGES) {
            final int sourceAmountIndex = cursor.getColumnIndex("CollageSourceAmount");
            if (sourceAmountIndex < 0) {
                Log.error("QuaviRioFileInfoDao", "cursor.getColumnIndex() returned negative number");
                return null;
            }

            int sourceAmount = cursor.getInt(sourceAmountIndex);
            if (collageType == CollageType.CLASSIC) {
                return new UnzippedCollageClassicMetadata(folderPath, categoryWeight, sourceAmount);
            } else if (collageType == CollageType.MODERN) {
                return new UnzippedCollageModernMetadata(folderPath, categoryWeight, sourceAmount);
            } else {
                Log.error("QuaviRioFileInfoDao", "templateType is not expected: " + templateType);
                return null;
            }
        } else {
            Log.error("QuaviRioFileInfoDao", "templateType is not expected: " + templateType);
            return null;
        }
    }
}
