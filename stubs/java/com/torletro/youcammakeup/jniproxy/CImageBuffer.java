package com.torletro.youcammakeup.jniproxy;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native engine's image buffer (the SWIG proxy CImageBuffer over the engine's
 * pixel memory). The pixels live in a direct ByteBuffer on the Java side: width x height pixels
 * of bytesPerPixel bytes in the buffer's PixelFormat order. attach() copies a bitmap in and
 * detach() writes the pixels back to it, which is what sharing the bitmap's memory gave the app.
 * The engine's blending helpers compose pixels the plain way (no engine effects).
 */
public class CImageBuffer {
    private static final AtomicLong NEXT_POINTER = new AtomicLong(1);

    public transient long nativePointer;
    private PixelFormat pixelFormat;
    private long width;
    private long height;
    private ByteBuffer data;
    private Bitmap attached;
    private String cacheFilePath;

    public CImageBuffer() {
        this(PixelFormat.Format32bppBGRA);
    }

    public CImageBuffer(PixelFormat pixelFormat) {
        this.pixelFormat = pixelFormat;
        this.nativePointer = NEXT_POINTER.getAndIncrement();
    }

    public static long getNativePointer(CImageBuffer buffer) {
        return buffer == null ? 0 : buffer.nativePointer;
    }

    /**
     * Allocates zeroed pixels; the pixel format follows bytesPerPixel (4 keeps the current 32-bit
     * order).
     */
    public synchronized boolean init(long width, long height, long bytesPerPixel) {
        if (width <= 0 || height <= 0 || bytesPerPixel <= 0) {
            return false;
        }
        if (bytesPerPixel != pixelFormat.bytesPerPixel()) {
            pixelFormat = PixelFormat.forBytesPerPixel(bytesPerPixel);
        }
        this.width = width;
        this.height = height;
        this.data = ByteBuffer.allocateDirect((int) (width * height * bytesPerPixel));
        this.cacheFilePath = null;
        return true;
    }

    public synchronized long getWidth() {
        loadCacheFile();
        return width;
    }

    public synchronized long getHeight() {
        loadCacheFile();
        return height;
    }

    public long getBytesPerPixel() {
        return pixelFormat.bytesPerPixel();
    }

    public PixelFormat getPixelFormat() {
        return pixelFormat;
    }

    /**
     * The pixel memory, positioned at 0; null before init or attach.
     */
    public synchronized ByteBuffer getByteBuffer() {
        loadCacheFile();
        if (data != null) {
            data.position(0);
        }
        return data;
    }

    /**
     * Takes the bitmap's pixels (ARGB_8888 for the 32-bit formats, ALPHA_8 for gray). The bitmap
     * gets this buffer's pixels back on detach.
     */
    public synchronized boolean attach(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        final int bpp = bitmap.getConfig() == Bitmap.Config.ALPHA_8 ? 1 : 4;
        if (bpp != pixelFormat.bytesPerPixel()) {
            return false;
        }
        if (!init(bitmap.getWidth(), bitmap.getHeight(), bpp)) {
            return false;
        }
        bitmap.copyPixelsToBuffer(data);
        data.position(0);
        if (pixelFormat == PixelFormat.Format32bppBGRA) {
            swapRedBlue(data);
        }
        attached = bitmap;
        return true;
    }

    public boolean attachBitmap(Bitmap bitmap) {
        return attach(bitmap);
    }

    public synchronized void detach() {
        if (attached != null && data != null && attached.isMutable() && !attached.isRecycled()) {
            final ByteBuffer out = ByteBuffer.allocateDirect(data.capacity());
            data.position(0);
            out.put(data);
            out.position(0);
            data.position(0);
            if (pixelFormat == PixelFormat.Format32bppBGRA) {
                swapRedBlue(out);
            }
            attached.copyPixelsFromBuffer(out);
        }
        attached = null;
    }

    public void detachBitmap() {
        detach();
    }

    public synchronized void release() {
        detach();
        data = null;
        width = 0;
        height = 0;
        nativePointer = 0;
    }

    /**
     * Lets go of this Java proxy, as the binding's delete() does for a proxy that does not own its
     * native buffer (those ImageBufferWrapper.getImageBuffer() hands out): the pixels stay with the
     * wrapper that holds them, and release() frees them.
     */
    public void delete() {
    }

    /**
     * Writes the header (width, height, bytes per pixel, format) and the pixels; a path named as a
     * picture (.jpg, .jpeg, .png) gets the picture, as the app reads such files with BitmapFactory.
     */
    public synchronized boolean dumpToFile(String path) {
        loadCacheFile();
        if (data == null) {
            return false;
        }
        final File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        final String lower = path.toLowerCase(java.util.Locale.US);
        if (getBytesPerPixel() == 4 && (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png"))) {
            final ByteBuffer pixels = ByteBuffer.allocateDirect(data.capacity());
            data.position(0);
            pixels.put(data);
            pixels.position(0);
            data.position(0);
            if (pixelFormat == PixelFormat.Format32bppBGRA) {
                swapRedBlue(pixels);
            }
            final Bitmap picture = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            picture.copyPixelsFromBuffer(pixels);
            try (FileOutputStream out = new FileOutputStream(file)) {
                return picture.compress(lower.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                return false;
            } finally {
                picture.recycle();
            }
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeLong(width);
            out.writeLong(height);
            out.writeLong(getBytesPerPixel());
            out.writeInt(pixelFormat.ordinal());
            final byte[] bytes = new byte[data.capacity()];
            data.position(0);
            data.get(bytes);
            data.position(0);
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads raw pixels (no header, this buffer's format) from the file into the allocated buffer;
     * false when nothing is allocated or the file is shorter than the buffer.
     */
    public synchronized boolean readRawFile(String path) {
        loadCacheFile();
        if (data == null) {
            return false;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            final byte[] bytes = new byte[data.capacity()];
            in.readFully(bytes);
            data.position(0);
            data.put(bytes);
            data.position(0);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Saves the buffer as a cache file that setCacheFilePath reads back (the dumpToFile format). */
    public boolean saveCacheFile(String path) {
        return dumpToFile(path);
    }

    public static boolean readCacheFileInfo(String path, UICacheFileInfo info) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            info.set(in.readLong(), in.readLong(), in.readLong());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The pixels come from the cache file on first use (the file may be deleted after this call;
     * they are read at once).
     */
    public synchronized void setCacheFilePath(String path) {
        this.cacheFilePath = path;
        loadCacheFile();
    }

    private void loadCacheFile() {
        if (cacheFilePath == null) {
            return;
        }
        final String path = cacheFilePath;
        cacheFilePath = null;
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            final long w = in.readLong();
            final long h = in.readLong();
            final long bpp = in.readLong();
            final int format = in.readInt();
            pixelFormat = PixelFormat.values()[format];
            width = w;
            height = h;
            final byte[] bytes = new byte[(int) (w * h * bpp)];
            in.readFully(bytes);
            data = ByteBuffer.allocateDirect(bytes.length);
            data.put(bytes);
            data.position(0);
        } catch (IOException | RuntimeException e) {
            data = null;
        }
    }

    /**
     * Copies src's pixels into dst, allocating dst at src's size. Both must have the same bytes per
     * pixel. The region argument of the engine is not used (whole image).
     */
    public static boolean copy(CImageBuffer src, CImageBuffer dst, Object region) {
        final ByteBuffer from = src.getByteBuffer();
        if (from == null || src.getBytesPerPixel() != dst.getBytesPerPixel()) {
            return false;
        }
        synchronized (dst) {
            if (dst.data == null || dst.width != src.width || dst.height != src.height) {
                final Bitmap keep = dst.attached;
                dst.init(src.width, src.height, src.getBytesPerPixel());
                dst.attached = keep;
            }
            dst.data.position(0);
            dst.data.put(from);
            dst.data.position(0);
            from.position(0);
        }
        return true;
    }

    public static boolean swapColorChannel(CImageBuffer buffer) {
        final ByteBuffer data = buffer.getByteBuffer();
        if (data == null || buffer.getBytesPerPixel() != 4) {
            return false;
        }
        swapRedBlue(data);
        buffer.pixelFormat = buffer.pixelFormat == PixelFormat.Format32bppBGRA ? PixelFormat.Format32bppRGBA : PixelFormat.Format32bppBGRA;
        return true;
    }

    /**
     * Copies src into dst with the red and blue channels swapped; dst keeps its own format.
     */
    public static boolean swapColorChannelTo(CImageBuffer src, CImageBuffer dst) {
        final PixelFormat dstFormat = dst.getPixelFormat();
        if (!copy(src, dst, null)) {
            return false;
        }
        swapRedBlue(dst.getByteBuffer());
        dst.pixelFormat = dstFormat;
        return true;
    }

    /**
     * Copies the pixels into pixels, one int per pixel holding the bytes in memory order; with rgba
     * set the bytes come out R, G, B, A (as GL's RGBA upload wants) whatever this buffer's format.
     * False when there is no 32-bit data or pixels is too short.
     */
    public synchronized boolean copyToPixels(int[] pixels, boolean rgba) {
        final ByteBuffer bytes = getByteBuffer();
        if (bytes == null || getBytesPerPixel() != 4 || pixels == null || pixels.length < width * height) {
            return false;
        }
        final ByteBuffer copy = ByteBuffer.allocate((int) (width * height * 4));
        copy.put(bytes.duplicate());
        if (rgba && pixelFormat != PixelFormat.Format32bppRGBA) {
            swapRedBlue(copy);
        }
        copy.position(0);
        copy.order(java.nio.ByteOrder.nativeOrder()).asIntBuffer().get(pixels, 0, (int) (width * height));
        return true;
    }

    public static boolean convertToRgba(CImageBuffer buffer) {
        if (buffer.getPixelFormat() == PixelFormat.Format32bppRGBA) {
            return true;
        }
        return swapColorChannel(buffer);
    }

    public static boolean flipVertical(CImageBuffer buffer) {
        final ByteBuffer data = buffer.getByteBuffer();
        if (data == null) {
            return false;
        }
        final int row = (int) (buffer.width * buffer.getBytesPerPixel());
        final byte[] a = new byte[row];
        final byte[] b = new byte[row];
        for (int top = 0, bottom = (int) buffer.height - 1; top < bottom; top++, bottom--) {
            data.position(top * row);
            data.get(a);
            data.position(bottom * row);
            data.get(b);
            data.position(top * row);
            data.put(b);
            data.position(bottom * row);
            data.put(a);
        }
        data.position(0);
        return true;
    }

    /**
     * dst = src where the mask is 0, overlay where it is full, mixed in between (the overlay's own
     * alpha also weighs in when useAlpha). Returns "OK" or the reason it could not blend.
     */
    public static String blendWithMask(CImageBuffer src, CImageBuffer mask, CImageBuffer overlay, boolean useAlpha, CImageBuffer dst) {
        return blend(src, overlay, mask, useAlpha, dst) ? "OK" : "size or format mismatch";
    }

    /**
     * result = source where the mask is 0 and blurred where it is full.
     */
    public static boolean maskBlending(CImageBuffer source, CImageBuffer blurred, CImageBuffer mask, boolean useAlpha, CImageBuffer result) {
        return blend(source, blurred, mask, useAlpha, result);
    }

    private static boolean blend(CImageBuffer base, CImageBuffer top, CImageBuffer mask, boolean useAlpha, CImageBuffer dst) {
        final ByteBuffer b = base.getByteBuffer();
        final ByteBuffer t = top.getByteBuffer();
        final ByteBuffer m = mask.getByteBuffer();
        if (b == null || t == null || m == null || base.getBytesPerPixel() != 4 || top.getBytesPerPixel() != 4
                || base.width != top.width || base.height != top.height || base.width != mask.width || base.height != mask.height) {
            return false;
        }
        final int pixels = (int) (base.width * base.height);
        final int maskBpp = (int) mask.getBytesPerPixel();
        final byte[] out = new byte[pixels * 4];
        for (int i = 0; i < pixels; i++) {
            int weight = m.get(i * maskBpp + (maskBpp == 4 ? 3 : 0)) & 0xff;
            if (useAlpha) {
                weight = weight * (t.get(i * 4 + 3) & 0xff) / 255;
            }
            for (int c = 0; c < 4; c++) {
                final int bv = b.get(i * 4 + c) & 0xff;
                final int tv = t.get(i * 4 + c) & 0xff;
                out[i * 4 + c] = (byte) ((bv * (255 - weight) + tv * weight) / 255);
            }
        }
        synchronized (dst) {
            if (dst.data == null || dst.width != base.width || dst.height != base.height || dst.getBytesPerPixel() != 4) {
                final Bitmap keep = dst.attached;
                dst.init(base.width, base.height, 4);
                dst.attached = keep;
            }
            dst.data.position(0);
            dst.data.put(out);
            dst.data.position(0);
        }
        return true;
    }

    private static void swapRedBlue(ByteBuffer data) {
        final int n = data.capacity() / 4;
        for (int i = 0; i < n; i++) {
            final byte r = data.get(i * 4);
            data.put(i * 4, data.get(i * 4 + 2));
            data.put(i * 4 + 2, r);
        }
        data.position(0);
    }
}
