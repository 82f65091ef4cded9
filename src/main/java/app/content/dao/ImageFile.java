package app.content.dao;

/**
 * A file row of the app's photo library database: its row id and where the file is.
 */
public class ImageFile {
    private final long fileId;
    private final String path;

    public ImageFile(long fileId, String path) {
        this.fileId = fileId;
        this.path = path;
    }

    public long getFileId() {
        return fileId;
    }

    public String getPath() {
        return path;
    }
}
