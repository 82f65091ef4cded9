package setinfo;

import android.content.ContentValues;

/**
 * A set a makeup template brings (items meant to be used together): its guid and its data as the template writes it (JSON text).
 * Stored by SetInfoDao (table SetInfo, one row a guid).
 */
public final class SetInfo {
    public final String guid;
    public final String data;

    public SetInfo(String guid, String data) {
        this.guid = guid;
        this.data = data;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("GUID", guid);
        values.put("Data", data);
        return values;
    }
}
