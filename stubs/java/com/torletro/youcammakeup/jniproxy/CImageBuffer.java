package com.torletro.youcammakeup.jniproxy;

import android.graphics.Bitmap;

/**
 * Stand-in for the native image buffer of the makeup engine. The pixels live in a Java int array
 * (one packed pixel per int, gray in the low byte); a buffer attached to a Bitmap reads the
 * bitmap's pixels on attach and writes every change back to it, as the native buffer shares the
 * bitmap's memory.
 */
public class CImageBuffer {
    public PixelFormat pixelFormat;
    public int width;
    public int height;
    public int[] pixels = new int[0];
    public Bitmap attached;

    public CImageBuffer() {
        this(PixelFormat.Format32bppRGBA);
    }

    public CImageBuffer(PixelFormat pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public static long getNativePointer(CImageBuffer buffer) {
        return buffer == null ? 0 : System.identityHashCode(buffer);
    }

    public boolean attach(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        attached = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (pixelFormat == PixelFormat.Format8bppGray) {
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = pixels[i] >>> 24;
            }
        }
        return true;
    }

    public void detach() {
        attached = null;
    }

    public void delete() {
        detach();
        pixels = new int[0];
        width = 0;
        height = 0;
    }

    public void release() {
        delete();
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public long getBytesPerPixel() {
        return pixelFormat.bytesPerPixel();
    }

    public PixelFormat getPixelFormat() {
        return pixelFormat;
    }

    // Writes the pixels back to the attached bitmap, if any.
    public void sync() {
        if (attached == null || attached.isRecycled() || !attached.isMutable()) {
            return;
        }
        int[] out = pixels;
        if (pixelFormat == PixelFormat.Format8bppGray) {
            out = new int[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                out[i] = (pixels[i] & 0xff) << 24;
            }
        }
        attached.setPixels(out, 0, width, 0, 0, width, height);
    }

    /**
     * Copies src into dst, which takes src's size. The region is ignored: the whole image is copied.
     */
    public static boolean copy(CImageBuffer src, CImageBuffer dst, UIImageROI roi) {
        if (src == null || dst == null) {
            return false;
        }
        if (dst.attached != null && (dst.width != src.width || dst.height != src.height)) {
            return false;
        }
        dst.width = src.width;
        dst.height = src.height;
        dst.pixels = src.pixels.clone();
        dst.sync();
        return true;
    }

    public static boolean swapColorChannel(CImageBuffer buffer) {
        return swapColorChannelTo(buffer, buffer);
    }

    /**
     * Writes src into dst with the red and blue channels exchanged (RGBA to BGRA or back).
     */
    public static boolean swapColorChannelTo(CImageBuffer src, CImageBuffer dst) {
        if (src == null || dst == null || src.getBytesPerPixel() != 4 || dst.getBytesPerPixel() != 4) {
            return false;
        }
        if (dst.attached != null && (dst.width != src.width || dst.height != src.height)) {
            return false;
        }
        int[] swapped = new int[src.pixels.length];
        for (int i = 0; i < swapped.length; i++) {
            int p = src.pixels[i];
            swapped[i] = (p & 0xff00ff00) | ((p >> 16) & 0xff) | ((p & 0xff) << 16);
        }
        dst.width = src.width;
        dst.height = src.height;
        dst.pixels = swapped;
        dst.sync();
        return true;
    }
}
