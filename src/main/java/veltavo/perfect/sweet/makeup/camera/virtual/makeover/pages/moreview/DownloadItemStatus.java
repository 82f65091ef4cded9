/*
 * Mutable holder for one download's progress, state and id, read and written through plain getters
 * and setters with no checks. downloadId is a boxed Long and stays null until it is set.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.moreview;

public class DownloadItemStatus {
    public int progress;
    public DownloadGridItem.DownloadState state;
    public Long downloadId;

    public int getProgress() {
        return progress;
    }

    public DownloadGridItem.DownloadState getState() {
        return state;
    }

    public Long getDownloadId() {
        return downloadId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setState(DownloadGridItem.DownloadState state) {
        this.state = state;
    }

    public void setDownloadId(Long downloadId) {
        this.downloadId = downloadId;
    }

}
