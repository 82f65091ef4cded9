package look;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import androidx.annotation.Nullable;

import app.content.dao.CursorUtils;
import app.ids.YmkDatabase;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Static access to the LookInfo table (Contract.DatabaseTable.LOOK_INFO); rows are LookInfo (its
 * javadoc names the columns). Lists of looks come in the user's order (ExtInt2), the never-ordered
 * ones after, in the order they were stored. Queries log failures and return empty results or
 * null; writes name the writable file (YmkDatabase.queryString) and let database exceptions reach
 * the caller.
 */
public final class LookDao {

    private static final String TAG = "LookDao";
    public static final String TABLE = "LookInfo";

    private static final String[] COLUMNS = {"GUID", "Version", "Name", "Description", "ThumbImage", "PreviewImage",
            "Source", "SupportMode", "IsNew", "ExtraData", "ExtStr1", "ExtStr2", "ExtInt1", "ExtInt2"};
    private static final String ORDER = "ExtInt2 IS NULL, ExtInt2, _id";

    private LookDao() {
    }

    public static long insert(SQLiteDatabase db, LookInfo look) {
        return db.insertOrThrow(YmkDatabase.queryString(db, TABLE), null, toContentValues(look));
    }

    @Nullable
    public static LookInfo get(SQLiteDatabase db, String guid) {
        List<LookInfo> rows = query(db, "GUID=?", new String[]{guid});
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** True when the look is stored and its files were downloaded. */
    public static boolean isDownloaded(SQLiteDatabase db, String guid) {
        LookInfo look = get(db, guid);
        return look != null && look.isDownloaded();
    }

    public static boolean exists(SQLiteDatabase db, String guid) {
        return !guids(db, "GUID=?", new String[]{guid}).isEmpty();
    }

    /** Deletes the look with its effects (EffectInfo) and its category rows (LookCategoryInfo). */
    public static void delete(final SQLiteDatabase db, final String guid) {
        CursorUtils.runInTransaction(db, () -> {
            db.delete(YmkDatabase.queryString(db, TABLE), "GUID=?", new String[]{guid});
            EffectInfoDao.deleteByLook(db, guid);
            LookCategoryDao.deleteByLook(db, guid);
        });
    }

    public static void delete(final SQLiteDatabase db, final Collection<String> guids) {
        CursorUtils.runInTransaction(db, () -> {
            for (String guid : guids) {
                delete(db, guid);
            }
        });
    }

    @Nullable
    public static String getSupportMode(SQLiteDatabase db, String guid) {
        LookInfo look = get(db, guid);
        return look != null ? look.getSupportMode() : null;
    }

    /** Renames the look (Name, its localized JSON); false when no look has the guid. */
    public static boolean updateName(SQLiteDatabase db, String guid, String nameJson) {
        return update(db, guid, "Name", nameJson) > 0;
    }

    public static int updateSupportMode(SQLiteDatabase db, String guid, String supportMode) {
        return update(db, guid, "SupportMode", supportMode);
    }

    public static int updateSourceType(SQLiteDatabase db, String guid, String source) {
        return update(db, guid, "Source", source);
    }

    /** Sets the downloaded flag ("true" or "false"); false when no look has the guid. */
    public static boolean updateFlag(SQLiteDatabase db, String guid, String flag) {
        return update(db, guid, "ExtStr1", flag) > 0;
    }

    /** Sets the look's IsNew (selected) column; false when no look has the guid. */
    public static boolean updateSelected(SQLiteDatabase db, String guid, boolean selected) {
        return update(db, guid, "IsNew", selected ? "1" : "0") > 0;
    }

    /** Gives the looks their places in the list order; looks left out keep theirs. */
    public static void updateOrder(final SQLiteDatabase db, final List<String> guids) {
        CursorUtils.runInTransaction(db, () -> {
            for (int i = 0; i < guids.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("ExtInt2", i);
                db.update(YmkDatabase.queryString(db, TABLE), values, "GUID=?", new String[]{guids.get(i)});
            }
        });
    }

    /** The guids among the given ones whose looks support one of the modes (SupportMode names). */
    public static List<String> getSupportedIds(SQLiteDatabase db, Collection<String> guids, Collection<String> modes) {
        if (guids.isEmpty() || modes.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> args = new ArrayList<>(guids);
        args.addAll(modes);
        return guids(db, "GUID IN (" + placeholders(guids.size()) + ") AND SupportMode IN (" + placeholders(modes.size()) + ")",
                args.toArray(new String[0]));
    }

    public static List<String> getIdsBySource(SQLiteDatabase db, String[] sources) {
        if (sources.length == 0) {
            return Collections.emptyList();
        }
        return guids(db, "Source IN (" + placeholders(sources.length) + ")", sources);
    }

    /** The looks of any of the sources that support any of the modes. */
    public static List<String> getGuidsBySourcesAndModes(SQLiteDatabase db, List<String> sources, List<String> modes) {
        if (sources.isEmpty() || modes.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> args = new ArrayList<>(sources);
        args.addAll(modes);
        return guids(db, "Source IN (" + placeholders(sources.size()) + ") AND SupportMode IN (" + placeholders(modes.size()) + ")",
                args.toArray(new String[0]));
    }

    /** The stored names (localized JSON) of the looks of one source. */
    public static List<String> getNamesBySource(SQLiteDatabase db, String source) {
        List<String> names = new ArrayList<>();
        for (LookInfo look : query(db, "Source=?", new String[]{source})) {
            names.add(look.getName());
        }
        return names;
    }

    /**
     * The looks among the guids, in the guids' order, each with its source: only those of one of
     * the sources that support one of the modes (SupportMode names).
     */
    public static List<Pair<String, String>> getGuidPairs(SQLiteDatabase db, Collection<String> guids, List<String> modes,
                                                         Collection<String> sources) {
        List<Pair<String, String>> pairs = new ArrayList<>();
        for (String guid : guids) {
            LookInfo look = get(db, guid);
            if (look != null && sources.contains(look.getSource()) && modes.contains(look.getSupportMode())) {
                pairs.add(Pair.create(guid, look.getSource()));
            }
        }
        return pairs;
    }

    /** As getGuidPairs, the guids only. */
    public static List<String> getLookGuids(SQLiteDatabase db, List<String> guids, List<String> modes, String[] sources) {
        List<String> result = new ArrayList<>();
        for (Pair<String, String> pair : getGuidPairs(db, guids, modes, Arrays.asList(sources))) {
            result.add(pair.first);
        }
        return result;
    }

    /**
     * The given looks, then the looks of the source that support one of the modes and are filed
     * under one of the categories (LookCategoryInfo.Category, compared in lower case), each once.
     */
    public static List<String> queryLookGuids(SQLiteDatabase db, Collection<String> lookGuids, Collection<String> categories,
                                              Collection<String> modes, String source) {
        List<String> result = new ArrayList<>(lookGuids);
        if (categories.isEmpty() || modes.isEmpty()) {
            return result;
        }
        List<String> args = new ArrayList<>();
        args.add(source);
        args.addAll(modes);
        for (String category : categories) {
            args.add(category.toLowerCase(java.util.Locale.US));
        }
        for (String guid : guids(db, "Source=? AND SupportMode IN (" + placeholders(modes.size()) + ") AND GUID IN (SELECT GUID FROM "
                + LookCategoryDao.TABLE + " WHERE lower(Category) IN (" + placeholders(categories.size()) + "))", args.toArray(new String[0]))) {
            if (!result.contains(guid)) {
                result.add(guid);
            }
        }
        return result;
    }

    /** The looks of any of the sources filed under the category (compared in lower case). */
    public static List<String> queryLookGuidsInCategory(SQLiteDatabase db, String category, String... sources) {
        if (sources.length == 0) {
            return Collections.emptyList();
        }
        List<String> args = new ArrayList<>(Arrays.asList(sources));
        args.add(category.toLowerCase(java.util.Locale.US));
        return guids(db, "Source IN (" + placeholders(sources.length) + ") AND GUID IN (SELECT GUID FROM " + LookCategoryDao.TABLE
                + " WHERE lower(Category)=?)", args.toArray(new String[0]));
    }

    public static ContentValues toContentValues(LookInfo look) {
        ContentValues values = new ContentValues();
        values.put("GUID", look.getGuid());
        values.put("Version", look.getVersion());
        values.put("Name", look.getName());
        values.put("Description", look.getDescription());
        values.put("ThumbImage", look.getThumbnail());
        values.put("PreviewImage", look.getPreviewImage());
        values.put("Source", look.getSource());
        values.put("SupportMode", look.getSupportMode());
        values.put("IsNew", look.isSelected() ? 1 : 0);
        values.put("ExtraData", look.getExtraData());
        values.put("ExtStr1", String.valueOf(look.isDownloaded()));
        values.put("ExtStr2", look.getSkuGuid());
        values.put("ExtInt1", look.isHidden() ? 1 : 0);
        values.put("ExtInt2", look.getOrder());
        return values;
    }

    private static int update(SQLiteDatabase db, String guid, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return db.update(YmkDatabase.queryString(db, TABLE), values, "GUID=?", new String[]{guid});
    }

    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

    private static List<LookInfo> query(SQLiteDatabase db, String selection, String[] args) {
        Cursor c = null;
        try {
            c = db.query(TABLE, COLUMNS, selection, args, null, null, ORDER);
            List<LookInfo> result = new ArrayList<>();
            while (c.moveToNext()) {
                result.add(new LookInfo.Builder(c.getString(0))
                        .setVersion(c.getFloat(1))
                        .setName(c.getString(2))
                        .setDescription(c.getString(3))
                        .setThumbnail(c.getString(4))
                        .setPreviewImage(c.getString(5))
                        .setSource(c.getString(6))
                        .setSupportMode(c.getString(7))
                        .setSelected(c.getInt(8) != 0)
                        .setExtraData(c.getString(9))
                        .setDownloaded("true".equals(c.getString(10)))
                        .setSkuGuid(c.getString(11))
                        .setHidden(c.getInt(12) != 0)
                        .setOrder(c.isNull(13) ? null : c.getInt(13))
                        .build());
            }
            return result;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "query " + selection, t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(c);
        }
    }

    private static List<String> guids(SQLiteDatabase db, String selection, String[] args) {
        Cursor c = null;
        try {
            c = db.query(TABLE, new String[]{"GUID"}, selection, args, null, null, ORDER);
            List<String> result = new ArrayList<>();
            while (c.moveToNext()) {
                if (!result.contains(c.getString(0))) {
                    result.add(c.getString(0));
                }
            }
            return result;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "guids " + selection, t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(c);
        }
    }
}
