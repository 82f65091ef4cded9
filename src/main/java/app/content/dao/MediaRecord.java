package app.content.dao;

/**
 * An image row of the app's photo library database: its row id, the file row it points to and
 * the size of the source image.
 */
public class MediaRecord {
    /**
     * No image; compared by identity.
     */
    public static final MediaRecord EMPTY = new MediaRecord(-1, -1, 0, 0);

    private final long rowId;
    private final long imageFileId;
    private final int sourceWidth;
    private final int sourceHeight;

    public MediaRecord(long rowId, long imageFileId, int sourceWidth, int sourceHeight) {
        this.rowId = rowId;
        this.imageFileId = imageFileId;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
    }

    public long getRowId() {
        return rowId;
    }

    public long getImageFileId() {
        return imageFileId;
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    public int getSourceHeight() {
        return sourceHeight;
    }
}
