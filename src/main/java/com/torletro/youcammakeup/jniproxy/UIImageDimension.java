package com.torletro.youcammakeup.jniproxy;

/**
 * The size of an image.
 */
public class UIImageDimension implements app.imagecodec.ImageSizeSink {
    public long width;
    public long height;

    public UIImageDimension() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIImageDimension(UIImageDimension other) {
        width = other.width;
        height = other.height;
    }

    public static long getNativePointer(UIImageDimension obj) {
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

    public void delete() {
    }
}
