package makeupitem;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.ids.YmkDatabase;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;

/**
 * Static access to the MakeupItemCache table (Contract.DatabaseTable.MAKEUP_ITEM_CACHE): the
 * makeup items' metadata as the server gave it. A row keeps the item id (MIid), the item's guid
 * (Ext_1) and the metadata's JSON (JsonString); items are found by either. Queries log failures
 * and return null or what they could read.
 */
public final class MakeupItemApi {

    private static final String TAG = "MakeupItemApi";
    public static final String TABLE = "MakeupItemCache";
    private static final String COLUMN_ID = "MIid";
    private static final String COLUMN_GUID = "Ext_1";
    private static final String COLUMN_JSON = "JsonString";

    private MakeupItemApi() {
    }

    /** Empties the table. Writes go to the table itself: in the union database its name is a read-only view. */
    public static void clear(SQLiteDatabase db) {
        db.delete(YmkDatabase.queryString(db, TABLE), null, null);
    }

    public static void deleteAll(SQLiteDatabase db) {
        clear(db);
    }

    /** Adds the item's row under the given id. */
    public static long insert(SQLiteDatabase db, long id, MakeupItemMetadata metadata) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_GUID, metadata.getGuid());
        values.put(COLUMN_JSON, metadata.toString());
        return db.insert(YmkDatabase.queryString(db, TABLE), null, values);
    }

    /** Replaces the row of the guid (if any) with the item's. */
    public static long insertOrReplace(SQLiteDatabase db, String guid, MakeupItemMetadata metadata) {
        db.delete(YmkDatabase.queryString(db, TABLE), COLUMN_GUID + "=?", new String[]{guid});
        return insert(db, metadata.getId(), metadata);
    }

    @Nullable
    public static MakeupItemMetadata findByGuid(SQLiteDatabase db, String guid) {
        return queryOne(db, COLUMN_GUID + "=?", guid);
    }

    @Nullable
    public static MakeupItemMetadata getMetadata(SQLiteDatabase db, String guid) {
        return findByGuid(db, guid);
    }

    @Nullable
    public static MakeupItemMetadata query(SQLiteDatabase db, long id) {
        return queryOne(db, COLUMN_ID + "=?", String.valueOf(id));
    }

    @Nullable
    public static MakeupItemMetadata getMetadataById(SQLiteDatabase db, long id) {
        return query(db, id);
    }

    @Nullable
    public static MakeupItemMetadata queryMetadata(SQLiteDatabase db, long id) {
        return query(db, id);
    }

    /**
     * The items of the keys (guids, or item ids written as numbers), in the keys' order; keys
     * with no row are left out, so a short list means a miss.
     */
    public static List<MakeupItemMetadata> query(SQLiteDatabase db, Collection<String> keys) {
        List<MakeupItemMetadata> result = new ArrayList<>();
        for (String key : keys) {
            MakeupItemMetadata metadata = queryOne(db, COLUMN_GUID + "=? OR " + COLUMN_ID + "=?", key);
            if (metadata != null) {
                result.add(metadata);
            }
        }
        return result;
    }

    @Nullable
    private static MakeupItemMetadata queryOne(SQLiteDatabase db, String selection, String key) {
        String[] args = selection.indexOf('?') == selection.lastIndexOf('?') ? new String[]{key} : new String[]{key, key};
        try (Cursor cursor = db.query(TABLE, new String[]{COLUMN_JSON}, selection, args, null, null, "_id DESC", "1")) {
            if (cursor.moveToFirst()) {
                return new MakeupItemMetadata(cursor.getString(0));
            }
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "query " + key, t);
        }
        return null;
    }
}
