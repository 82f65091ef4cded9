package lookdao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;

/**
 * The looks a consultation call brought in (ConsultationLook table, one GUID a row): added when a
 * call's looks load, removed when the call ends, so the app can tell them from the user's own.
 */
public final class ConsultationLookDao {
    public static final String TABLE = "ConsultationLook";

    private ConsultationLookDao() {
    }

    private static void ensureTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (GUID TEXT PRIMARY KEY)");
    }

    public static void addLooks(SQLiteDatabase db, Collection<String> guids) {
        ensureTable(db);
        db.beginTransaction();
        try {
            for (String guid : guids) {
                ContentValues values = new ContentValues();
                values.put("GUID", guid);
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void removeLooks(SQLiteDatabase db, Collection<String> guids) {
        ensureTable(db);
        db.beginTransaction();
        try {
            for (String guid : guids) {
                db.delete(TABLE, "GUID=?", new String[]{guid});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
