package com.torletro.youcammakeup.jniproxy;

/**
 * Stand-in for the native engine's cache file header (width, height and bytes per pixel of a
 * buffer dumped by CImageBuffer.dumpToFile).
 */
public class UICacheFileInfo {
    private long width;
    private long height;
    private long bytesPerPixel;

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public long getBytesPerPixel() {
        return bytesPerPixel;
    }

    void set(long width, long height, long bytesPerPixel) {
        this.width = width;
        this.height = height;
        this.bytesPerPixel = bytesPerPixel;
    }
}
