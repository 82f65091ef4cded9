package shape;

import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps ShapeInfos (ShapeInfo table, one row a GUID): a newer save of a guid replaces the older row.
 */
public final class ShapeInfoDao {
    public static final String TABLE = "ShapeInfo";

    private ShapeInfoDao() {
    }

    private static void ensureTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (GUID TEXT PRIMARY KEY, Data TEXT)");
    }

    public static long save(SQLiteDatabase db, ShapeInfo item) {
        ensureTable(db);
        return db.insertWithOnConflict(TABLE, null, item.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }
}
