package com.torletro.youcammakeup.jniproxy;

/**
 * What the header of a cached image buffer file says about it.
 */
public class UICacheFileInfo {
    public long width;
    public long height;
    public long bytesPerPixel;

    public UICacheFileInfo() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UICacheFileInfo(UICacheFileInfo other) {
        width = other.width;
        height = other.height;
        bytesPerPixel = other.bytesPerPixel;
    }

    public static long getNativePointer(UICacheFileInfo obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public long getWidth() {
        return width;
    }

    public void setWidth(long value) {
        width = value;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(long value) {
        height = value;
    }

    public long getBytesPerPixel() {
        return bytesPerPixel;
    }

    public void setBytesPerPixel(long value) {
        bytesPerPixel = value;
    }

    public void delete() {
    }
}
