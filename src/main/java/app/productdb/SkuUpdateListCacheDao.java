/*
 * Reads all rows, or a filtered set, from the SkuUpdateCache table and turns each row's JsonString
 * into a SkuRecord. Each record pairs the parsed JSON flags with SkuMetadata built from the same
 * text. queryAll is queryList with no filter, and any error is logged and gives an empty list.
 */
package app.productdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.content.dao.CursorUtils;
import app.sku.SkuRecord;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public final class SkuUpdateListCacheDao {

    public static Collection<SkuRecord> queryList(SQLiteDatabase db, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = db.query("SkuUpdateCache", Contract.SkuUpdateCacheTable.getColumns() , selection, selectionArgs, null, null, null, null);
            if (!CursorUtils.moveToFirst(cursor)) {
                return Collections.emptyList();
            }

            int jsonStringIdx = cursor.getColumnIndex("JsonString");
            Collection<SkuRecord> ret = new ArrayList<>();
            int cnt = cursor.getCount();
            cursor.moveToFirst();
            // Walks exactly getCount rows. One row whose JsonString fails to parse aborts the
            // loop, and the catch below returns an empty list, dropping the rows already read.
            for (int i = 0; i < cnt; ++i) {
                String jsonString = cursor.getString(jsonStringIdx);
                JSONObject flags = new JSONObject(jsonString);
                SkuMetadata metadata = SkuMetadata.createWithName(jsonString, "DOWNLOAD");
                SkuRecord skuRecord = new SkuRecord(flags, metadata);
                ret.add(skuRecord);
                cursor.moveToNext();
            }
            return ret;
        } catch (Throwable t) {
            Log.errorThrowable("SkuUpdateListCacheDao", t.getMessage(), t);
            return Collections.emptyList();
        } finally {
            // The cursor is declared outside the try so that finally can close it even when query
            // or parsing throws.
            IO.closeQuietly(cursor);
        }
    }

    public static Collection<SkuRecord> queryAll(SQLiteDatabase db) {
        return queryList(db, null, null);
    }
}
