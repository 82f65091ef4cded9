package com.torletro.youcammakeup.kernelctrl.viewengine;

import android.graphics.Bitmap;

import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.ObsoleteImageCodec;
import com.torletro.youcammakeup.jniproxy.PixelFormat;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Java owner of one engine image buffer (32-bit BGRA unless created otherwise). The wrapper is
 * what the editor passes between the view engine, the beautifier and the session history; release
 * it once nobody reads it any more.
 */
public class ImageBufferWrapper {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    public CImageBuffer imageBuffer;
    public String name;
    public long width;
    public long height;
    public long bytesPerPixel;
    /**
     * Where the buffer was last dumped (see dumpToFile), or null.
     */
    public String path;
    private final long id = NEXT_ID.getAndIncrement();

    public ImageBufferWrapper() {
    }

    public ImageBufferWrapper(Bitmap bitmap) {
        initFromBitmap(bitmap);
    }

    /**
     * Allocates an empty buffer; any earlier one is released.
     */
    public synchronized boolean initialize(long width, long height, long bytesPerPixel) {
        release();
        final CImageBuffer buffer = new CImageBuffer(bytesPerPixel == 1 ? PixelFormat.Format8bppGray : PixelFormat.Format32bppBGRA);
        if (!buffer.init(width, height, bytesPerPixel)) {
            return false;
        }
        setBuffer(buffer);
        return true;
    }

    public boolean allocate(long width, long height, long bytesPerPixel) {
        return initialize(width, height, bytesPerPixel);
    }

    private void setBuffer(CImageBuffer buffer) {
        imageBuffer = buffer;
        width = buffer.getWidth();
        height = buffer.getHeight();
        bytesPerPixel = buffer.getBytesPerPixel();
    }

    public CImageBuffer getImageBuffer() {
        return imageBuffer;
    }

    public CImageBuffer getBuffer() {
        return imageBuffer;
    }

    public CImageBuffer getCImageBuffer() {
        return imageBuffer;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public long bufferId() {
        return id;
    }

    public String bufferPath() {
        return path;
    }

    /**
     * Replaces this buffer with a copy of source's pixels.
     */
    public synchronized void createBufferFromImageBuffer(ImageBufferWrapper source) {
        if (source == null || source.getImageBuffer() == null) {
            return;
        }
        createBufferFromImageBuffer(source.getImageBuffer());
    }

    public synchronized void createBufferFromImageBuffer(CImageBuffer source) {
        if (source == null) {
            return;
        }
        release();
        final CImageBuffer copy = new CImageBuffer(source.getPixelFormat());
        if (CImageBuffer.copy(source, copy, null)) {
            setBuffer(copy);
        }
    }

    /**
     * Replaces this buffer with source's pixels turned to the orientation (the engine codec's
     * rotate); source is left as it is.
     */
    public synchronized boolean copyRotated(ImageBufferWrapper source, UIImageOrientation orientation) {
        if (source == null || source.getImageBuffer() == null) {
            return false;
        }
        final CImageBuffer rotated = new CImageBuffer(source.getImageBuffer().getPixelFormat());
        if (!new ObsoleteImageCodec().rotate(source.getImageBuffer(), rotated, orientation)) {
            return false;
        }
        release();
        setBuffer(rotated);
        return true;
    }

    public void copyFrom(ImageBufferWrapper source) {
        createBufferFromImageBuffer(source);
    }

    public void copyFrom(Bitmap bitmap) {
        initFromBitmap(bitmap);
    }

    /**
     * Takes the bitmap's pixels (ARGB_8888) into a new BGRA buffer; the bitmap is not kept.
     */
    public synchronized boolean initFromBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        final Bitmap argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        final CImageBuffer attached = new CImageBuffer(PixelFormat.Format32bppRGBA);
        if (!attached.attach(argb)) {
            return false;
        }
        release();
        final CImageBuffer buffer = new CImageBuffer(PixelFormat.Format32bppBGRA);
        final boolean copied = CImageBuffer.swapColorChannelTo(attached, buffer);
        attached.release();
        if (copied) {
            setBuffer(buffer);
        }
        return copied;
    }

    /**
     * @param recycle whether the bitmap is recycled once its pixels are taken
     */
    public boolean initFromBitmap(Bitmap bitmap, boolean recycle) {
        final boolean done = initFromBitmap(bitmap);
        if (recycle && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return done;
    }

    public boolean copyFromBitmap(Bitmap bitmap) {
        return initFromBitmap(bitmap);
    }

    public boolean createBufferFromBitmap(Bitmap bitmap) {
        return initFromBitmap(bitmap);
    }

    public boolean loadBitmap(Bitmap bitmap) {
        return initFromBitmap(bitmap);
    }

    public boolean setSource(Bitmap bitmap) {
        return initFromBitmap(bitmap);
    }

    public boolean attachBitmap(Bitmap bitmap) {
        return initFromBitmap(bitmap);
    }

    public boolean setBitmap(Bitmap bitmap) {
        return initFromBitmap(bitmap);
    }

    /**
     * Writes the pixels into bitmap, which must be a mutable ARGB_8888 bitmap of this size.
     */
    public synchronized boolean copyToBitmap(Bitmap bitmap) {
        if (imageBuffer == null || bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            return false;
        }
        final CImageBuffer target = new CImageBuffer(PixelFormat.Format32bppRGBA);
        if (!target.attach(bitmap)) {
            return false;
        }
        final boolean copied = imageBuffer.getPixelFormat() == PixelFormat.Format32bppRGBA
                ? CImageBuffer.copy(imageBuffer, target, null)
                : CImageBuffer.swapColorChannelTo(imageBuffer, target);
        target.release();
        return copied;
    }

    /**
     * A new ARGB_8888 bitmap with the pixels, or null when there is no buffer.
     */
    public Bitmap toBitmap() {
        if (imageBuffer == null || width <= 0 || height <= 0) {
            return null;
        }
        final Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        return copyToBitmap(bitmap) ? bitmap : null;
    }

    public Bitmap getBitmap() {
        return toBitmap();
    }

    public ByteBuffer getByteBuffer() {
        return imageBuffer == null ? null : imageBuffer.getByteBuffer();
    }

    /**
     * Swaps red and blue in place (BGRA to RGBA and back).
     */
    public void swapColorChannels() {
        if (imageBuffer != null) {
            CImageBuffer.swapColorChannel(imageBuffer);
        }
    }

    /**
     * A new wrapper with the pixels scaled to width x height.
     */
    public ImageBufferWrapper createScaledCopy(int width, int height) {
        final Bitmap bitmap = toBitmap();
        final ImageBufferWrapper copy = new ImageBufferWrapper();
        if (bitmap != null) {
            final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            copy.initFromBitmap(scaled);
            copy.name = name;
        }
        return copy;
    }

    public ImageBufferWrapper resize(int width, int height) {
        return createScaledCopy(width, height);
    }

    public boolean dumpToFile(String path) {
        if (imageBuffer != null && imageBuffer.dumpToFile(path)) {
            this.path = path;
            return true;
        }
        return false;
    }

    public synchronized void release() {
        if (imageBuffer != null) {
            imageBuffer.release();
            imageBuffer = null;
        }
        width = 0;
        height = 0;
    }

    @Override
    public String toString() {
        return "ImageBufferWrapper{" + name + " " + width + "x" + height + "}";
    }
}
