/*
 * Holds the decode settings as public fields with matching getters and setters. Width, height and
 * sample size start at zero, the format at FORMAT_UNKNOWN and the pixel depth at PIXEL_4BYTE until
 * a caller sets them.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * How an image is to be decoded: target size, sample size, format and pixel depth.
 */
public class UIDecodeParamRef {
    public long width;
    public long height;
    public long sampleSize;
    public UIImageFormat format = UIImageFormat.FORMAT_UNKNOWN;
    public UIBytePerPixel bytePerPixel = UIBytePerPixel.PIXEL_4BYTE;

    public UIDecodeParamRef() {
    }

    /**
     * Returns 0 for null, else the object's identity hash code, so distinct objects usually but
     * not always get distinct numbers.
     */
    public static long getNativePointer(UIDecodeParamRef obj) {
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

    public long getSampleSize() {
        return sampleSize;
    }

    public void setSampleSize(long value) {
        sampleSize = value;
    }

    public UIImageFormat getFormat() {
        return format;
    }

    public void setFormat(UIImageFormat value) {
        format = value;
    }

    public UIBytePerPixel getBytePerPixel() {
        return bytePerPixel;
    }

    public void setBytePerPixel(UIBytePerPixel value) {
        bytePerPixel = value;
    }

    public void delete() {
    }
}
