package history;

import android.content.ContentValues;

/**
 * One entry of the history of items the user used: the item's guid and when it was used (epoch
 * milliseconds). Stored by HistoryDao.
 */
public final class HistoryRecord {
    public final String guid;
    public final long timestamp;

    public HistoryRecord(String guid, long timestamp) {
        this.guid = guid;
        this.timestamp = timestamp;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("GUID", guid);
        values.put("Timestamp", timestamp);
        return values;
    }
}
