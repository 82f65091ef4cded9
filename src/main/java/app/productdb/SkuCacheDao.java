/*
 * Reads SkuCache rows into SkuRecord objects. For each row, the JsonString column is parsed into a
 * JSONObject and also passed to SkuMetadata.fromJson together with the IsDeleted flag and the
 * fixed source DOWNLOAD. A failure on any row logs the error and discards the whole result,
 * returning an empty list.
 */
package app.productdb;

import app.content.dao.CursorUtils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import app.sku.SkuRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public final class SkuCacheDao {

    public static List<SkuRecord> getAll(final SQLiteDatabase database) {
        // Null condition, arguments and order select every row in the table, with no ordering
        // applied.
        return query(database, null, null, null);
    }

    public static List<SkuRecord> query(final SQLiteDatabase database, final String condition, final String[] args, final String orderBy) {
        List<SkuRecord> list = Collections.emptyList();
        Cursor cursor = null;
        try {
            cursor = database.query(
                    "SkuCache",
                    Contract.SkuCacheTable.getColumns(),
                    condition, args, null, null, null, orderBy);

            if (!CursorUtils.moveToFirst(cursor)) {
                return list;
            }

            int columnIndex = cursor.getColumnIndex("JsonString");
            int columnIndex2 = cursor.getColumnIndex("IsDeleted");
            list = new ArrayList<>();
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                String jsonString = cursor.getString(columnIndex);
                // Only the stored value 1 counts as deleted; 0 or any other number reads as not
                // deleted.
                boolean isDeleteed = cursor.getInt(columnIndex2) == 1;
                JSONObject sku = new JSONObject(jsonString);
                SkuMetadata metadata = SkuMetadata.fromJson(jsonString, isDeleteed, "DOWNLOAD");
                list.add(new SkuRecord(sku, metadata));
                // Advancing after the add keeps the cursor on the row just read, and the loop is
                // bounded by getCount rather than by the result of moveToNext.
                cursor.moveToNext();
            }

        } catch (Throwable e) {
            Log.errorThrowable("SkuCacheDAO", e.getMessage(), e);
            list = Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }

        return list;
    }
}
