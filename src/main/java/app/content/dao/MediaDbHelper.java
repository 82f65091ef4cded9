package app.content.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's own photo library database. Its images table keeps what the media store does
 * not: the images the app makes itself (edit ids) and sizes the app measured for a photo.
 */
public class MediaDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "photo_library.db";
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_IMAGES = "images";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FILE_ID = "file_id";
    public static final String COLUMN_WIDTH = "width";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_ROTATION = "rotation";

    public MediaDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_IMAGES + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, " + COLUMN_FILE_ID + " INTEGER NOT NULL, "
                + COLUMN_WIDTH + " INTEGER NOT NULL, " + COLUMN_HEIGHT + " INTEGER NOT NULL, " + COLUMN_ROTATION + " INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX images_file_id ON " + TABLE_IMAGES + " (" + COLUMN_FILE_ID + ")");
    }

    /**
     * Only version 1 exists so far: nothing to carry over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
