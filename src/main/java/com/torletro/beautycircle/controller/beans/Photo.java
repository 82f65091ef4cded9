package com.torletro.beautycircle.controller.beans;

/**
 * A photo or video on the device: its path, when it was added, and whether it is a video.
 */
public class Photo {
    private final String path;
    private Long dateModified = 0L;
    private boolean video;

    public Photo(String path) {
        this.path = path;
    }

    /** Stable for the photo's path (the list's item id). */
    public long getId() {
        return path.hashCode();
    }

    public String getPath() {
        return path;
    }

    public Long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
