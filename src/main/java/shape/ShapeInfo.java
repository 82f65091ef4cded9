package shape;

import android.content.ContentValues;

/**
 * A shape a makeup template brings (a face or feature outline): its guid and its data as the template writes it (JSON text).
 * Stored by ShapeInfoDao (table ShapeInfo, one row a guid).
 */
public final class ShapeInfo {
    public final String guid;
    public final String data;

    public ShapeInfo(String guid, String data) {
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
