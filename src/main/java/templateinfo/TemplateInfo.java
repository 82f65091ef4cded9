package templateinfo;

import android.content.ContentValues;

/**
 * A downloaded makeup template's file record, one row of the MakeupTemplateFileInfo table
 * (Contract.MakeupTemplateFileInfoTable): its id and guid, when it was stored, the folder it is
 * unpacked in, its template type, publish and expiry dates and whether it still shows as new.
 */
public final class TemplateInfo {
    public static final String TABLE = "MakeupTemplateFileInfo";

    public final long tid;
    public final String guid;
    public final long stamp;
    public final String folderPath;
    public final int templateType;
    public final long publishDate;
    public final long expiredDate;
    public final boolean isNew;

    public TemplateInfo(long tid, String guid, long stamp, String folderPath, int templateType,
            long publishDate, long expiredDate, boolean isNew) {
        this.tid = tid;
        this.guid = guid;
        this.stamp = stamp;
        this.folderPath = folderPath;
        this.templateType = templateType;
        this.publishDate = publishDate;
        this.expiredDate = expiredDate;
        this.isNew = isNew;
    }

    /** Keys are the table's column names. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("Tid", tid);
        values.put("GUID", guid);
        values.put("Stamp", stamp);
        values.put("FolderPath", folderPath);
        values.put("TemplateType", templateType);
        values.put("PublishDate", publishDate);
        values.put("ExpiredDate", expiredDate);
        values.put("IsNew", isNew ? 1 : 0);
        return values;
    }
}
