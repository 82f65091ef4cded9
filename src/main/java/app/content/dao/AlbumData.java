package app.content.dao;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.FileInfo;

/**
 * One album of the photo library (a media store bucket): its id and name, how many files of the
 * query it holds, its cover (the newest file), when that was added, the folder it lies in and how
 * many of its files are videos. A placeholder stands for an album that is not there yet (the
 * sample album before its download).
 */
public class AlbumData {
    private final long id;
    private final String name;
    private final int count;
    private final FileInfo cover;
    private final long coverDateAdded;
    private final String folderPath;
    private final int videoCount;
    private final boolean placeholder;

    public AlbumData(long id, String name, int count, FileInfo cover, long coverDateAdded, String folderPath, int videoCount, boolean placeholder) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.cover = cover;
        this.coverDateAdded = coverDateAdded;
        this.folderPath = folderPath;
        this.videoCount = videoCount;
        this.placeholder = placeholder;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public FileInfo getCover() {
        return cover;
    }

    /**
     * Seconds since the epoch; -1 when unknown.
     */
    public long getCoverDateAdded() {
        return coverDateAdded;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }
}
