package com.torletro.youcammakeup.jniproxy;

/**
 * Size and place of a warped wig image on the photo.
 */
public class UIWarpedWigImageInfo {
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;

    public UIWarpedWigImageInfo() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIWarpedWigImageInfo(UIWarpedWigImageInfo other) {
        width = other.width;
        height = other.height;
        offsetX = other.offsetX;
        offsetY = other.offsetY;
    }

    public static long getNativePointer(UIWarpedWigImageInfo obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int value) {
        width = value;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int value) {
        height = value;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int value) {
        offsetX = value;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int value) {
        offsetY = value;
    }

    public void delete() {
    }
}
