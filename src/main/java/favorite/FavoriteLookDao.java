package favorite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import org.json.JSONObject;

import java.util.Collection;

import app.content.dao.CursorUtils;
import app.ids.YmkDatabase;
import favorite.look.db.FavoriteLookInfoDao;

/**
 * The looks the lists show by name: a FavoriteLookRecord is a LookInfo row (name GUID, title Name,
 * subtitle Description, source type Source) whose palette, pattern, intensity, default and premium
 * flags are kept as JSON in ExtStr3 (LookDao leaves that column alone). saveAll marks looks as the
 * user's favorites (the FavoriteLook table). Reads log failures and return null; writes name the
 * writable file (YmkDatabase.queryString).
 */
public final class FavoriteLookDao {

    private static final String TAG = "FavoriteLookDao";
    private static final String TABLE = "LookInfo";
    private static final String[] COLUMNS = {"GUID", "Name", "Description", "Source", "ExtStr3"};

    private FavoriteLookDao() {
    }

    @Nullable
    public static FavoriteLookRecord getByName(SQLiteDatabase db, String name) {
        Cursor c = null;
        try {
            c = db.query(TABLE, COLUMNS, "GUID=?", new String[]{name}, null, null, "_id", "1");
            if (!c.moveToFirst()) {
                return null;
            }
            FavoriteLookRecord.Builder builder = new FavoriteLookRecord.Builder(c.getString(0))
                    .setTitle(c.getString(1))
                    .setSubtitle(c.getString(2))
                    .setSourceTypeName(c.isNull(3) || c.getString(3).isEmpty() ? "DEFAULT" : c.getString(3));
            String extra = c.getString(4);
            if (extra != null && !extra.isEmpty()) {
                JSONObject json = new JSONObject(extra);
                builder.setPaletteGuid(json.optString("palette_guid"))
                        .setPatternGuid(json.optString("pattern_guid"))
                        .setIntensity((float) json.optDouble("intensity", 1.0))
                        .setDefaultFlag(json.optBoolean("is_default"))
                        .setPremiumFlag(json.optString("premium", "false"));
            }
            return builder.build();
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "getByName " + name, t);
            return null;
        } finally {
            IO.closeQuietly(c);
        }
    }

    /** Rewrites the look stored as oldName with the record (renaming it when the names differ); false when there is none. */
    public static boolean update(SQLiteDatabase db, String oldName, FavoriteLookRecord record) {
        ContentValues values = new ContentValues();
        values.put("GUID", record.getName());
        values.put("Name", record.getTitle());
        values.put("Description", record.getSubtitle());
        values.put("Source", record.getSourceTypeName());
        try {
            JSONObject extra = new JSONObject();
            extra.put("palette_guid", record.getPaletteGuid());
            extra.put("pattern_guid", record.getPatternGuid());
            extra.put("intensity", record.getIntensity());
            extra.put("is_default", Boolean.TRUE.equals(record.getDefaultFlag()));
            extra.put("premium", record.getPremiumFlag());
            values.put("ExtStr3", extra.toString());
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "update " + oldName, t);
            return false;
        }
        return db.update(YmkDatabase.queryString(db, TABLE), values, "GUID=?", new String[]{oldName}) > 0;
    }

    /** Marks the looks as favorites, each once. */
    public static void saveAll(final SQLiteDatabase db, final Collection<String> lookGuids) {
        CursorUtils.runInTransaction(db, () -> {
            for (String guid : lookGuids) {
                if (!FavoriteLookInfoDao.existsByGuid(db, guid)) {
                    FavoriteLookInfoDao.insertByGuid(db, guid);
                }
            }
        });
    }
}
