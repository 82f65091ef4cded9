package extrainfo;

import android.content.ContentValues;

/**
 * Extra data a makeup template brings beside its looks and palettes: its guid and its data as the template writes it (JSON text).
 * Stored by ExtraInfoDao (table ExtraInfo, one row a guid).
 */
public final class ExtraInfo {
    public final String guid;
    public final String data;

    public ExtraInfo(String guid, String data) {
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
