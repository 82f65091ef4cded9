package setinfo;

import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps SetInfos (SetInfo table, one row a GUID): a newer save of a guid replaces the older row.
 */
public final class SetInfoDao {
    public static final String TABLE = "SetInfo";

    private SetInfoDao() {
    }

    private static void ensureTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (GUID TEXT PRIMARY KEY, Data TEXT)");
    }

    public static long save(SQLiteDatabase db, SetInfo item) {
        ensureTable(db);
        return db.insertWithOnConflict(TABLE, null, item.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }
}
