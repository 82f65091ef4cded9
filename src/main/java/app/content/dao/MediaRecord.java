package app.content.dao;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

/**
 * An image row of the app's photo library: its row id (the image id the editor uses), the file
 * row it points to, the size of the source image and its rotation in degrees (as the media store
 * gives it: 0, 90, 180 or 270).
 */
public class MediaRecord {
    /**
     * No image; compared by identity.
     */
    public static final MediaRecord EMPTY = new MediaRecord(-1, -1, 0, 0, 0);

    private final long rowId;
    private final long imageFileId;
    private int sourceWidth;
    private int sourceHeight;
    private final int rotation;

    public MediaRecord(long rowId, long imageFileId, int sourceWidth, int sourceHeight, int rotation) {
        this.rowId = rowId;
        this.imageFileId = imageFileId;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.rotation = rotation;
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

    public void setWidth(int width) {
        sourceWidth = width;
    }

    public void setHeight(int height) {
        sourceHeight = height;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * The rotation as the image codec's orientation; any other angle counts as no rotation.
     */
    public UIImageOrientation getOrientation() {
        switch (rotation) {
            case 90:
                return UIImageOrientation.ImageRotate90;
            case 180:
                return UIImageOrientation.ImageRotate180;
            case 270:
                return UIImageOrientation.ImageRotate270;
            default:
                return UIImageOrientation.ImageRotate0;
        }
    }
}
