package makeup.pattern;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The template (pattern) names the panels list, from the PatternInfo table
 * (Contract.DatabaseTable.PATTERN_INFO): a name is a pattern GUID, a template tag is PatternType,
 * a source type Source. premiumLevel is IAPInfo.getSupportMode(): premium patterns (is_premium)
 * are listed only at level 1 (paid content unlocked). index is the position in the stored order
 * the list starts from. Queries log failures and return empty results.
 */
public final class TemplateDao {

    private static final String TAG = "TemplateDao";
    private static final String TABLE = PatternRepository.TABLE;

    private TemplateDao() {
    }

    public static boolean exists(SQLiteDatabase db, String guid) {
        return !guids(db, "GUID=?", new String[]{guid}, 0).isEmpty();
    }

    /** True when a stored pattern is named by the guid or by the (localized) name text. */
    public static boolean existsByName(SQLiteDatabase db, String name) {
        return !guids(db, "GUID=? OR Name=?", new String[]{name, name}, 0).isEmpty();
    }

    /** The patterns of a tag and source, from position index on. */
    public static List<String> getNamesByType(SQLiteDatabase db, String tag, String source, int index) {
        return guids(db, "PatternType=? AND Source=?", new String[]{tag, source}, index);
    }

    /** The one pattern at position index among those of a tag and source, or an empty list. */
    public static List<String> getNamesByTypeSlot(SQLiteDatabase db, String tag, String source, int index) {
        List<String> names = getNamesByType(db, tag, source, index);
        return names.isEmpty() ? names : Collections.singletonList(names.get(0));
    }

    /** The usable patterns of a tag. */
    public static List<String> getNamesByMode(SQLiteDatabase db, String tag, int premiumLevel) {
        return guids(db, "PatternType=? AND is_premium<=?", new String[]{tag, String.valueOf(premiumLevel)}, 0);
    }

    /**
     * The usable lipstick patterns of a lipstick style (the "lipstick_type" of their extra data,
     * ignoring case), from position index on.
     */
    public static List<String> getNamesByStyle(SQLiteDatabase db, String styleName, int premiumLevel, int index) {
        List<String> result = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.query(TABLE, new String[]{"GUID", "ExtraData"}, "PatternType=? AND is_premium<=?",
                    new String[]{"lipstick", String.valueOf(premiumLevel)}, null, null, "_id");
            while (c.moveToNext()) {
                if (styleName != null && styleName.equalsIgnoreCase(lipstickType(c.getString(1)))) {
                    result.add(c.getString(0));
                }
            }
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "getNamesByStyle " + styleName, t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(c);
        }
        return index <= 0 ? result : index >= result.size() ? Collections.<String>emptyList() : result.subList(index, result.size());
    }

    private static String lipstickType(@Nullable String extraData) {
        try {
            return extraData == null || extraData.isEmpty() ? "" : new JSONObject(extraData).optString("lipstick_type");
        } catch (Throwable t) {
            return "";
        }
    }

    private static List<String> guids(SQLiteDatabase db, String where, String[] args, int offset) {
        Cursor c = null;
        try {
            c = db.query(true, TABLE, new String[]{"GUID"}, where, args, null, null, "_id",
                    offset > 0 ? offset + "," + Integer.MAX_VALUE : null);
            List<String> result = new ArrayList<>();
            while (c.moveToNext()) {
                result.add(c.getString(0));
            }
            return result;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "guids " + where, t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(c);
        }
    }
}
