package history;

import android.database.sqlite.SQLiteDatabase;

/**
 * The history of used items (History table, one row a guid): using an item again moves its row
 * to the new time.
 */
public enum HistoryDao {
    INSTANCE;

    public static final String TABLE = "History";

    private static void ensureTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (GUID TEXT PRIMARY KEY, Timestamp INTEGER)");
    }

    public long insert(SQLiteDatabase db, HistoryRecord record) {
        ensureTable(db);
        return db.insertWithOnConflict(TABLE, null, record.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }
}
