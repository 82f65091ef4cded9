package com.torletro.you.pages.photoimport;

/**
 * A video (or an album of videos) in the import pickers: its file, album, length in milliseconds
 * and, for an album row, how many videos it holds.
 */
public class VideoItem implements java.io.Serializable {
    private final long id;
    private final String albumId;
    private final String name;
    private final String filePath;
    private final long duration;
    private final int count;

    public VideoItem(long id, String albumId, String name, String filePath, long duration, int count) {
        this.id = id;
        this.albumId = albumId;
        this.name = name;
        this.filePath = filePath;
        this.duration = duration;
        this.count = count;
    }

    public long getId() {
        return id;
    }

    /** The media store bucket id of the video's album. */
    public String getAlbumId() {
        return albumId;
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    /** Length in milliseconds. */
    public long getDuration() {
        return duration;
    }

    public int getCount() {
        return count;
    }
}
