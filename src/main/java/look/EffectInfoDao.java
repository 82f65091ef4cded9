package look;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import androidx.annotation.Nullable;

import app.ids.YmkDatabase;
import app.zendemex.ZendeMex;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static access to the EffectInfo table (Contract.DatabaseTable.EFFECT_INFO), the effects of the
 * looks. A row is a ZendeMex (named by its getters): title GUID (the look), key PresetGUID (the
 * effect's id), kind PatternGUID, label EffectType (the template tag), subtitle ColorCount,
 * imageUrl ColorSetGUID (the Set_GUID of the effect's ColorInfo rows), thumbnailUrl Intensity (the
 * brow and intensity settings JSON), description ListOrder, iconPath ExtraData (the color settings
 * JSON), flags Ext_1, category Ext_2. Queries log failures and return empty results or null;
 * writes name the writable file (YmkDatabase.queryString) and let database exceptions reach the
 * caller.
 */
public final class EffectInfoDao {

    private static final String TAG = "EffectInfoDao";
    public static final String TABLE = "EffectInfo";

    private static final String[] COLUMNS = {"PresetGUID", "GUID", "PatternGUID", "EffectType", "ColorSetGUID",
            "ColorCount", "Intensity", "ListOrder", "ExtraData", "Ext_1", "Ext_2"};

    private EffectInfoDao() {
    }

    public static long insert(SQLiteDatabase db, ZendeMex effect) {
        ContentValues values = new ContentValues();
        values.put("GUID", effect.getTitle());
        values.put("PresetGUID", effect.getKey());
        values.put("PatternGUID", effect.getKind());
        values.put("EffectType", effect.getLabel());
        values.put("ColorCount", effect.getSubtitle());
        values.put("ColorSetGUID", effect.getImageUrl());
        values.put("Intensity", effect.getThumbnailUrl());
        values.put("ListOrder", effect.getDescription());
        values.put("ExtraData", effect.getIconPath());
        values.put("Ext_1", effect.getFlags());
        values.put("Ext_2", effect.getCategory());
        return db.insertOrThrow(YmkDatabase.queryString(db, TABLE), null, values);
    }

    /** The effect with the id (PresetGUID); null when there is none. */
    @Nullable
    public static ZendeMex get(SQLiteDatabase db, String effectId) {
        Cursor c = null;
        try {
            c = db.query(TABLE, COLUMNS, "PresetGUID=?", new String[]{effectId}, null, null, "_id", "1");
            if (!c.moveToFirst()) {
                return null;
            }
            return new ZendeMex.ZendeMexBuilder(c.getString(0), c.getString(1), c.getString(2), c.getString(3))
                    .setSubtitleAndLabel(c.getString(4), c.getString(5))
                    .setThumbnailUrl(c.getString(6))
                    .setDescription(c.getString(7))
                    .setIconPath(c.getString(8))
                    .setFlags(c.getString(9))
                    .setImageUrl(c.getString(10))
                    .build();
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "get " + effectId, t);
            return null;
        } finally {
            IO.closeQuietly(c);
        }
    }

    /** The ids of the look's effects in their list order, each once. */
    public static List<String> getIdsByLookId(SQLiteDatabase db, String lookGuid) {
        Cursor c = null;
        try {
            c = db.query(TABLE, new String[]{"PresetGUID"}, "GUID=?", new String[]{lookGuid}, null, null,
                    "CAST(ListOrder AS INTEGER), _id");
            List<String> result = new ArrayList<>();
            while (c.moveToNext()) {
                if (!result.contains(c.getString(0))) {
                    result.add(c.getString(0));
                }
            }
            return result;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "getIdsByLookId " + lookGuid, t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(c);
        }
    }

    /** (id, color settings JSON) of every effect of a template tag (EffectType). */
    public static List<Pair<String, String>> queryPairs(SQLiteDatabase db, String effectType) {
        Cursor c = null;
        try {
            c = db.query(TABLE, new String[]{"PresetGUID", "ExtraData"}, "EffectType=?", new String[]{effectType},
                    null, null, "_id");
            List<Pair<String, String>> result = new ArrayList<>();
            while (c.moveToNext()) {
                result.add(Pair.create(c.getString(0), c.getString(1)));
            }
            return result;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "queryPairs " + effectType, t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(c);
        }
    }

    public static int deleteByLook(SQLiteDatabase db, String lookGuid) {
        return db.delete(YmkDatabase.queryString(db, TABLE), "GUID=?", new String[]{lookGuid});
    }
}
