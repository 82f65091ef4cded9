/*
 * Reads and writes rows of the SkuMetadata SQLite table, keyed by SKU guid and language, where
 * each row holds a SKU's JSON text plus its type, date window, deletion flag and source type.
 * Writers build their column values through toContentValues, and the readers go through query or
 * querySkuEntries, which rebuild objects from the stored JSON and the two flag columns. Rows are
 * removed either for good (deleteAll, deleteByGuid) or softly through an IsDeleted flag that
 * markAsDeleted and unmarkDeleted toggle and getSkuByType can filter out. Every method is static
 * and works on the caller's open database; failures are mostly caught, not thrown, and come back
 * as false, null, an empty list or only a log line.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku;

import app.content.dao.CursorUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ids.YmkDatabase;
import app.sku.SkuRecord;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;

import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.collect.Lists;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SkuMetadataDao {

    private static final String TAG = "SkuMetadataDao";

    /**
     * "MAKEUP_COLLECTION" 에 해당하는 것 외 전부 삭제
     */
    public static boolean deleteAll(SQLiteDatabase db) {
        try {
            // A row whose sourceType is NULL also survives, since SQL's != gives NULL rather than
            // true for it; the method returns true whatever number of rows is removed.
            db.delete(YmkDatabase.queryString(db, "SkuMetadata"), "sourceType!=?", new String[]{"MAKEUP_COLLECTION"});
            ConsultationModeUnit.logInfo(TAG, "deleteAll");
            return true;
        } catch (Throwable e) {
            ConsultationModeUnit.logWarning(TAG, "deleteAll error", e);
            return false;
        }
    }

    public static boolean deleteByGuid(SQLiteDatabase db, String guid) {
        try {
            // The filter has no language term, so the guid's rows in every language are removed.
            db.delete(YmkDatabase.queryString(db, "SkuMetadata"), "SkuGuid=?", new String[]{guid});
            ConsultationModeUnit.logInfo(TAG, "delete guid=" + guid);
            return true;
        } catch (Throwable e) {
            ConsultationModeUnit.logWarning(TAG, "delete error", e);
            return false;
        }
    }

    public static boolean markAsDeleted(SQLiteDatabase db, List<String> guids) {
        try {
            // Soft delete: the rows stay, with IsDeleted set to 1, in every language, and
            // getSkuByType hides them unless withDeleted is true; the guids are spliced into the
            // IN list through CursorUtils.quotedList rather than bound as arguments.
            db.execSQL("UPDATE " + YmkDatabase.queryString(db, "SkuMetadata") +
                    " SET IsDeleted = 1 WHERE SkuGuid IN (" + CursorUtils.quotedList(guids) + ")");
            ConsultationModeUnit.logInfo(TAG, "markAsDeleted guids=" + guids);
            return true;
        } catch (Throwable e) {
            ConsultationModeUnit.logWarning(TAG, "markAsDeleted error", e);
            return false;
        }
    }

    public static boolean unmarkDeleted(SQLiteDatabase db, List<String> guids) {
        try {
            // Reverses markAsDeleted for the same guid list, across all languages, so getSkuByType
            // returns those rows again.
            db.execSQL("UPDATE " + YmkDatabase.queryString(db, "SkuMetadata") +
                    " SET IsDeleted = 0 WHERE SkuGuid IN (" + CursorUtils.quotedList(guids) + ")");
            ConsultationModeUnit.logInfo(TAG, "unmarkDeleted guids=" + guids);
            return true;
        } catch (Throwable e) {
            ConsultationModeUnit.logWarning(TAG, "unmarkDeleted error", e);
            return false;
        }
    }

    @NonNull
    public static Collection<SkuMetadata> getSkusByLanguage(SQLiteDatabase db, String language) {
        // The single language value goes through a list only to build the String[] that query
        // binds to its one placeholder; no date or deletion filter applies here.
        List<String> selectionArg = Lists.newArrayList(language);
        String[] args = new String[selectionArg.size()];
        selectionArg.toArray(args);

        return query(db,
                "language=?",
                args
        );
    }

    @NonNull
    public static Collection<SkuMetadata> getSkuByType(SQLiteDatabase db, String skuType, long date, boolean withDeleted, String language) {
        // Arguments are appended in placeholder order: language, skuType, then the date twice,
        // once for each bound of the validity window.
        List<String> selectionArg = Lists.newArrayList(language, skuType);
        String selection = "language=? and SkuType=?";
        // With the test config enabled the date window is skipped and expired or future SKUs come
        // back too. Example: date 500 matches a row with start 100 and end 900 (100<=500,
        // 900>=500), but not one starting at 600.
        if (!SkuManager2.isTestConfigEnabled()) {
            selection += " and SkuStartDate<=?  and SkuEndDate>=?";
            selectionArg.add(String.valueOf(date));
            selectionArg.add(String.valueOf(date));
        }
        // withDeleted true keeps soft-deleted rows; false adds a literal IsDeleted = 0 term.
        if (!withDeleted) {
            selection += " and IsDeleted = 0";
        }
        String[] args = new String[selectionArg.size()];
        selectionArg.toArray(args);

        List<SkuMetadata> skus = query(db,
                selection,
                args
        );

        ConsultationModeUnit.logInfo(TAG, "getSkuByType" +
                " type=" + skuType +
                ", date=" + date +
                ", ignoreDeleted=" + withDeleted +
                ", language=" + language +
                ", return skus=" + skus);
        return skus;
    }

    public static List<Pair<String, String>> getAllIds(SQLiteDatabase db, String language) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setDistinct(true);
        queryBuilder.setTables("SkuMetadata");

        try (Cursor cursor = queryBuilder.query(db,
                new String[]{"SkuGuid", "SkuType"},
                "language=?",
                new String[]{language},
                null,
                null,
                null,
                null
        )) {
            // On an empty result moveToFirst returns false, yet the do-while still reads once;
            // that read throws, and the catch turns it into an empty list.
            cursor.moveToFirst();
            List<Pair<String, String>> ids = new ArrayList<>();
            do {
                final String guid = cursor.getString(cursor.getColumnIndex("SkuGuid"));
                final String type = cursor.getString(cursor.getColumnIndex("SkuType"));
                // Each Pair is built as (type, guid), the reverse of the column order: first is
                // the SKU type, second the guid.
                ids.add(Pair.create(type, guid));
            } while (cursor.moveToNext());
            ConsultationModeUnit.logInfo(TAG, "getAllIds "
                    + "language=" + language
                    + ", return ids=" + ids);
            return ids;
        } catch (Throwable e) {
            ConsultationModeUnit.logWarning(TAG, "getAllIds error", e);
            return Collections.emptyList();
        }
    }

    @Nullable
    public static SkuRecord getSkuByGuid(SQLiteDatabase db, String skuGuid, String language) {
        // querySkuEntries returns an empty list, not null, both when nothing matches and on any
        // error, so a null result here covers both cases.
        List<SkuRecord> records = querySkuEntries(db,
                "SkuGuid=? and language=?",
                new String[]{skuGuid, language}
        );
        // If several distinct rows share the guid and language, the first one returned is used;
        // the query sets no order.
        final SkuRecord result = CollectionUtils.isEmpty(records) ? null : records.get(0);
        ConsultationModeUnit.logInfo(TAG, "get"
                +" guid=" + skuGuid
                +", language=" + language
                +", success=" + (result != null));
        return result;
    }

    public static void insertDownloaded(SQLiteDatabase db, SkuMetadata sku, String language, JSONObject jsonObject) {
        // Rows inserted this way carry source type DOWNLOAD, so deleteAll removes them since it
        // keeps only MAKEUP_COLLECTION rows.
        insert(db, sku, language, jsonObject, "DOWNLOAD");
    }

    public static void insert(SQLiteDatabase db, SkuMetadata sku, String language, JSONObject skuJson, @SkuMetadata.SOURCE_TYPE String sourceType) {
        try {
            ContentValues contentValues = toContentValues(sku, language, skuJson, sourceType);
            long row = db.insert(YmkDatabase.queryString(db, "SkuMetadata"), null, contentValues);
            // SQLiteDatabase.insert returns -1 when the row cannot be inserted; that case and any
            // thrown error, such as a null skuJson reaching toString, are only logged, and the
            // caller gets no signal.
            if (row < 0) {
                ConsultationModeUnit.logInfo(TAG, "insert " + sku.getSkuGuid() + " failed");
            }
        } catch (Throwable t) {
            ConsultationModeUnit.logWarning(TAG, "insert " + sku.getSkuGuid() + " failed", t);
        }
    }

    public static boolean updateByGuid(SQLiteDatabase db, SkuMetadata skuMetadata, String language, JSONObject jsonString, @SkuMetadata.SOURCE_TYPE String sourceType) {
        // Matches on guid and language and writes the same language back, so the row keeps its key
        // while every other column is overwritten from skuMetadata and the JSON.
        return update(db,
                "SkuGuid=? and language=?",
                new String[]{skuMetadata.getSkuGuid(), language},
                skuMetadata,
                language,
                jsonString,
                sourceType
        );
    }

    public static boolean update(SQLiteDatabase db, String whereClause, String []whereArgs, SkuMetadata skuMetadata, String language, JSONObject jsonObject, @SkuMetadata.SOURCE_TYPE String sourceType) {
        try {
            ContentValues contentValues = toContentValues(skuMetadata, language, jsonObject, sourceType);
            // db.update returns the number of rows changed; when nothing matches that number is
            // zero, and the method still returns true.
            long row = db.update(YmkDatabase.queryString(db, "SkuMetadata"), contentValues, whereClause, whereArgs);
            if (row < 0) {
                throw new RuntimeException("update failed");
            }
            ConsultationModeUnit.logInfo(TAG, "update guid=" + skuMetadata.getSkuGuid());
            return true;
        } catch (Throwable t) {
            ConsultationModeUnit.logWarning(TAG, "update id: " + skuMetadata.getSkuId()
                    + ", guid: " + skuMetadata.getSkuGuid()
                    + " failed", t);
            return false;
        }
    }

    public static List<SkuMetadata> query(SQLiteDatabase db, String selection, String[] selectionArgs) {
        // Only the JSON text and the two flags are read; every other field of the result comes
        // from the JSON through SkuMetadata.fromJson.
        String[] columns = new String[]{
                "JsonString",
                "IsDeleted",
                "sourceType"
        };

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // DISTINCT over the three read columns collapses rows that are identical in all of them
        // into one object; no sort order is given, so results come back in whatever order SQLite
        // yields.
        queryBuilder.setDistinct(true);
        queryBuilder.setTables("SkuMetadata");

        List<SkuMetadata> skuMetadataList;
        try (Cursor cursor = queryBuilder.query(db,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                null
        )) {
            skuMetadataList = new ArrayList<>();

            // An empty result throws on the first read, and one failing row, such as unparseable
            // JSON, throws away the rows already read; both end in an empty list, never null.
            cursor.moveToFirst();
            do {
                final String jsonString = cursor.getString(cursor.getColumnIndex("JsonString"));
                // IsDeleted is written as a Boolean, which Android binds as 1 or 0, so comparing
                // with 1 recovers it.
                final boolean isDeleted = cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1;
                final String sourceType = cursor.getString(cursor.getColumnIndex("sourceType"));

                SkuMetadata skuMetadata = SkuMetadata.fromJson(jsonString, isDeleted, sourceType);
                skuMetadataList.add(skuMetadata);
            } while (cursor.moveToNext());
        } catch (Throwable e) {
            skuMetadataList = Collections.emptyList();
        }

        return skuMetadataList;
    }

    public static List<SkuRecord> querySkuEntries(SQLiteDatabase db, String selection, String[] selectionArgs) {
        String[] columns = new String[]{
                "JsonString",
                "IsDeleted",
                "sourceType"
        };

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setDistinct(true);
        queryBuilder.setTables("SkuMetadata");

        List<SkuRecord> skuRecordList;
        try (Cursor cursor = queryBuilder.query(db,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                null
        )) {
            skuRecordList = new ArrayList<>();

            cursor.moveToFirst();
            do {
                final String jsonString = cursor.getString(cursor.getColumnIndex("JsonString"));
                final boolean isDeleted = cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1;
                final String sourceType = cursor.getString(cursor.getColumnIndex("sourceType"));
                // The JSON text is parsed twice, once into the JSONObject kept on the record and
                // again by SkuMetadata.fromJson; a JSONException here empties the whole result
                // like any other error.
                JSONObject jsonObject = new JSONObject(jsonString);
                SkuRecord skuRecord = new SkuRecord(jsonObject, SkuMetadata.fromJson(jsonString, isDeleted, sourceType));
                skuRecordList.add(skuRecord);
            } while (cursor.moveToNext());
        } catch (Throwable e) {
            skuRecordList = Collections.emptyList();
        }

        return skuRecordList;
    }

    public static ContentValues toContentValues(SkuMetadata skuMetadata, String language, JSONObject jsonString, @SkuMetadata.SOURCE_TYPE String sourceType) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("SkuGuid", skuMetadata.getSkuGuid());
        contentValues.put("language", language);
        contentValues.put("SkuType", skuMetadata.getType());
        // Dates are stored as numbers so the SkuStartDate and SkuEndDate range checks in
        // getSkuByType compare them as numbers.
        contentValues.put("SkuStartDate", Long.valueOf(skuMetadata.getStartDate()));
        contentValues.put("SkuEndDate", Long.valueOf(skuMetadata.getEndDate()));
        contentValues.put("IsDeleted", Boolean.valueOf(skuMetadata.isDeleted()));
        contentValues.put("JsonString", jsonString.toString());
        // The language and sourceType come from the caller, not from skuMetadata, so the same
        // metadata can be stored under several languages or sources.
        contentValues.put("sourceType", sourceType);
        return contentValues;
    }
}
