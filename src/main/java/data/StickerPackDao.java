package data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.torletro.you.database.StickerPackObj;
import com.torletro.you.sticker.StickerObj;

import java.util.List;

import app.db.DatabaseHolder;

/** The sticker packs and stickers on the device (tables StickerPacks, Stickers). */
public class StickerPackDao {
    private static final StickerPackDao INSTANCE = new StickerPackDao();

    public static StickerPackDao getInstance() {
        return INSTANCE;
    }

    /** Writes only the named columns (isShowed, PackName, isDownloaded, ThumbnailPath) of the pack; a new pack gets a row. */
    public void update(long packId, StickerPackObj pack, List<String> fields) {
        ContentValues values = values(packId, pack);
        values.keySet().retainAll(fields);
        values.put("PackId", packId);
        SQLiteDatabase db = DatabaseHolder.getWriteDb();
        if (db.update("StickerPacks", values, "PackId = ?", new String[]{String.valueOf(packId)}) == 0) {
            db.insert("StickerPacks", null, values);
        }
    }

    /** Writes all the pack's columns. */
    public void updatePack(long packId, StickerPackObj pack) {
        DatabaseHolder.getWriteDb().insertWithOnConflict("StickerPacks", null, values(packId, pack), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The sticker with this id, or null when no pack on the device has it. */
    @Nullable
    public StickerObj getSticker(long stickerId) {
        try (Cursor cursor = DatabaseHolder.getReadDb().rawQuery("SELECT StickerId FROM Stickers WHERE StickerId = ?",
                new String[]{String.valueOf(stickerId)})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            StickerObj sticker = new StickerObj();
            sticker.id = cursor.getLong(0);
            return sticker;
        }
    }

    private static ContentValues values(long packId, StickerPackObj pack) {
        ContentValues values = new ContentValues();
        values.put("PackId", packId);
        values.put("PackName", pack.packName);
        values.put("isDownloaded", pack.isDownloaded ? 1 : 0);
        values.put("isShowed", pack.isShowed ? 1 : 0);
        values.put("ThumbnailPath", pack.getMetadata().thumbnailPath);
        return values;
    }
}
