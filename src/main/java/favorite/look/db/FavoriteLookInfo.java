/*
 * Models one favorited look as just its GUID. The Builder takes the GUID, and build() hands itself
 * to the constructor.
 */
package favorite.look.db;

import android.content.ContentValues;

public class FavoriteLookInfo {
    public final String guid;

    public FavoriteLookInfo(Builder builder) {
        guid = builder.guid;
    }

    /**
     * Maps the GUID to the "GUID" column so the row can be passed straight to
     * SQLiteDatabase.insert.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("GUID", guid);
        return values;
    }

    public String getGuid() {
        return guid;
    }

    public static class Builder {
        public String guid;

        public Builder(String guid) {
            this.guid = guid;
        }

        public FavoriteLookInfo build() {
            return new FavoriteLookInfo(this);
        }
    }
}
