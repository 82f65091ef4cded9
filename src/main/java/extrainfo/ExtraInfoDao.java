package extrainfo;

import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps ExtraInfos (ExtraInfo table, one row a GUID): a newer save of a guid replaces the older row.
 */
public final class ExtraInfoDao {
    public static final String TABLE = "ExtraInfo";

    private ExtraInfoDao() {
    }

    private static void ensureTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (GUID TEXT PRIMARY KEY, Data TEXT)");
    }

    public static long save(SQLiteDatabase db, ExtraInfo item) {
        ensureTable(db);
        return db.insertWithOnConflict(TABLE, null, item.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }
}
