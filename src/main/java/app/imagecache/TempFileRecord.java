/*
 * Holds one mutable file path in a process-wide singleton and reports whether that path currently
 * names a regular file.
 */
package app.imagecache;

import java.io.File;
import java.util.UUID;

public class TempFileRecord {
    /**
     * Generated once, when the class is loaded.
     */
    public static UUID instanceId = UUID.randomUUID();

    public String filePath;

    public static TempFileRecord getInstance() {
        return SingletonHolder.get();
    }

    public TempFileRecord() {
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isFilePresent() {
        // A null or empty path returns false without touching the file system. Otherwise
        // File.isFile() is true only for an existing regular file, so a directory gives false.
        return filePath!= null && !filePath.equals("")?  new File(filePath).isFile() : false;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public static class SingletonHolder {
        public static final TempFileRecord INSTANCE = new TempFileRecord();

        public static TempFileRecord get() {
            return INSTANCE;
        }
    }
}
