package com.torletro.you.pages.photoimport;

import java.io.File;

/**
 * A photo (or an album of photos) in the import pickers: its file, the thumbnail shown for it, and
 * whether the user picked it. For an album row, count is the number of photos in it.
 */
public class ImageItem {
    private final long id;
    private String name;
    private String filePath;
    private String thumbnailPath;
    private int count;
    private boolean selected;

    public ImageItem(long id, String name, String filePath, String thumbnailPath, int count) {
        this.id = id;
        this.name = name;
        this.filePath = filePath;
        this.thumbnailPath = thumbnailPath != null ? thumbnailPath : filePath;
        this.count = count;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPath() {
        return filePath;
    }

    /** Renames the item to the file now in the same folder (after the file was re-encoded). */
    public void setFileName(String fileName) {
        if (filePath != null) {
            filePath = new File(new File(filePath).getParentFile(), fileName).getPath();
        }
        name = fileName;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public int getCount() {
        return count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
