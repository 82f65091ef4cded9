/*
 * Stores template metadata in a SQLite table keyed by template id or guid. Lookups and updates
 * match on Tid when the id is positive and on Guid otherwise: an id of 0 with guid "g" queries
 * Guid=? with "g". Inserts look the record up first, so an existing row is never duplicated. It is
 * left alone, or overwritten through updateMetadata when replace is set.
 */
package quavirio;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract;

import com.pf.common.utility.Log;

import app.ids.MediaStoreHelper;
import app.ids.YmkDatabase;

import org.json.JSONObject;

public class QuaviRioMetadataDao {
    /**
     * Returns null for a null cursor, no match, missing columns or any exception, including a JSON
     * or constructor failure. Only the first matching row is read, and an opened cursor is closed
     * in finally.
     */
    public static QuaviRioMetadata queryMetadata(SQLiteDatabase db, long templateId, String guid) {
        Cursor cursor = null;
        QuaviRioMetadata result = null;
        try {
            cursor = db.query(
                    "QuaviRioMetadata",
                    Contract.QuaviRioMetadataTable.columns,
                    templateId > 0 ? "Tid=?" : "Guid=?",
                    templateId > 0 ? (new String[]{String.valueOf(templateId)})
                            : new String[]{guid},
                    null, null, null,
                    MediaStoreHelper.photoMediaType
            );
            if (null == cursor) {
                Log.error("QuaviRioMetadataDao", "Failed to query: cursor is null");
                return null;
            }

            if (!cursor.moveToFirst()) {
                Log.debug("QuaviRioMetadataDao", "Failure of cursor.moveToFirst().");
                return null;
            }

            int jsonStringColumnIndex = cursor.getColumnIndex("JsonString");
            int newTemplateColumnIndex = cursor.getColumnIndex("IsNew");
            if (jsonStringColumnIndex < 0 || newTemplateColumnIndex < 0) {
                Log.error("QuaviRioMetadataDao", "cursor.getColumnIndex() returned negative number");
                return null;
            }
            String jsonString = cursor.getString(jsonStringColumnIndex);
            // IsNew is stored as an integer, and any value above 0 reads as new: 1 gives true, 0
            // gives false.
            boolean isNewTemplate = cursor.getInt(newTemplateColumnIndex) > 0 ? true : false;
            // The constructor re-parses every field from the stored JSON, so a row whose JSON no
            // longer satisfies it yields null.
            result = new QuaviRioMetadata(new JSONObject(jsonString), isNewTemplate);
            return result;
        } catch (Exception e) {
            Log.error("QuaviRioMetadataDao", "Exception: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    public static void insertMetadata(SQLiteDatabase db, QuaviRioMetadata metadata) {
        upsertMetadata(db, metadata, false);
    }

    public static void upsertMetadata(SQLiteDatabase db, QuaviRioMetadata metadata, boolean replace) {
        // Uses the same id-or-guid rule as the writes below to find an existing row.
        QuaviRioMetadata local = queryMetadata(db, metadata.getTemplateId(), metadata.getGuid());
        if (null != local) {
            Log.error("QuaviRioMetadataDao", "Failed to insert: " + metadata.getTemplateId() + " because already exist: " + local);
            // Without replace, the existing row is kept and the new metadata is dropped after
            // logging.
            if (replace) {
                updateMetadata(db, metadata);
            }
            return;
        }

        ContentValues values = metadata.toContentValues();
        long id;
        try {
            // A negative id marks a failed insert. Both that and an exception are only logged,
            // since the method returns nothing either way.
            id = db.insert(YmkDatabase.queryString(db, "QuaviRioMetadata"), null, values);
            if (id < 0) {
                Log.error("QuaviRioMetadataDao", "db.insert id: " + id);
            }
        } catch (Exception e) {
            Log.error("QuaviRioMetadataDao", "db.insert exception: " + e.getMessage());
        }
    }

    public static boolean updateMetadata(SQLiteDatabase db, QuaviRioMetadata metadata) {
        try {
            ContentValues values = metadata.toUpdateValues();
            String whereClause = metadata.getTemplateId() > 0
                    ? "Tid=?"
                    : "Guid=?";
            String[] whereArgs = metadata.getTemplateId() > 0
                    ? new String[]{String.valueOf(metadata.getTemplateId())}
                    : new String[]{String.valueOf(metadata.getGuid())};

            int nRowsAffected = db.update(YmkDatabase.queryString(db, "QuaviRioMetadata"), values, whereClause, whereArgs);
            // True only when exactly one row changed. No match, or several matches, both return
            // false.
            if (nRowsAffected != 1) {
                Log.error("QuaviRioMetadataDao", "update rowsAffected != 1, rowsAffected: " + nRowsAffected);
                return false;
            }
        } catch (Exception e) {
            Log.error("QuaviRioMetadataDao", "db.update exception: " + e.getMessage());
            return false;
        }

        return true;
    }
}
