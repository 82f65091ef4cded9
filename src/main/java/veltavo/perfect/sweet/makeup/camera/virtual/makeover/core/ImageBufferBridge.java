/*
 * Moves pixels between Android bitmaps and native CImageBuffer objects. attachRgba and attachGray
 * check the bitmap config and attach a buffer of the matching pixel format to the bitmap. Such
 * buffers go through release, which detaches before deleting. copyBuffer chooses a plain copy or a
 * channel swap by comparing pixel formats. copyBitmapToBuffer and toBitmap wrap a temporary
 * attached buffer around that copy and release it in a finally block.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.core;

import android.graphics.Bitmap;

import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.PixelFormat;
import com.pf.common.utility.Bitmaps;

public enum ImageBufferBridge {
    ;

    public static void checkArgb8888(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        if (Bitmap.Config.ARGB_8888 != config) {
            throw new IllegalArgumentException("The bitmap config is " + config + ". But it must be ARGB_8888.");
        }
    }

    /**
     * Accepts only 4-byte pixels in BGRA or RGBA order. toBitmap relies on this, since it copies
     * into an RGBA buffer.
     */
    public static void checkBufferFormat(CImageBuffer bitmapBuffer) {
        long bytesPerPixel = bitmapBuffer.getBytesPerPixel();
        if (bytesPerPixel != 4) {
            throw new IllegalArgumentException("Unsupported bpp " + bytesPerPixel + ". Expected 4.");
        }
        PixelFormat pixelFormat = bitmapBuffer.getPixelFormat();
        if (pixelFormat != PixelFormat.Format32bppBGRA && pixelFormat != PixelFormat.Format32bppRGBA) {
            throw new IllegalArgumentException("Unsupported PixelFormat " + pixelFormat + ". " +
                    "Only RGBA and BGRA 32-bit are supported..");
        }
    }

    public static void checkAlpha8(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        if (Bitmap.Config.ALPHA_8 != config) {
            throw new IllegalArgumentException("The bitmap config is " + config + ". But it must be ALPHA_8.");
        }
    }

    /**
     * The destination keeps its own pixel format; copyBuffer converts channel order when dst is
     * not RGBA.
     */
    public static void copyBitmapToBuffer(Bitmap src, CImageBuffer dst) {
        final CImageBuffer tmp = attachRgba(src);
        try {
            copyBuffer(tmp, dst);
        } finally {
            release(tmp);
        }
    }

    /**
     * Equal formats are copied directly. Different ones, such as BGRA into RGBA, go through
     * swapColorChannelTo so the channel order is converted on the way.
     */
    public static void copyBuffer(CImageBuffer src, CImageBuffer dst) {
        PixelFormat srcPf = src.getPixelFormat();
        PixelFormat dstPf = dst.getPixelFormat();
        if (srcPf == dstPf) {
            CImageBuffer.copy(src, dst, null);
        } else {
            swapColorChannelTo(src, dst);
        }
    }

    /**
     * The returned buffer is still attached and still labelled RGBA after its channels are swapped
     * in place; the caller releases it.
     */
    public static CImageBuffer attachSwapped(Bitmap bitmap) {
        CImageBuffer buffer = attachRgba(bitmap);
        swapColorChannel(buffer);
        return buffer;
    }

    public static CImageBuffer attachRgba(Bitmap bitmap) {
        checkArgb8888(bitmap);
        final CImageBuffer buffer = new CImageBuffer(PixelFormat.Format32bppRGBA);
        // If attach fails, the new buffer is deleted before the exception is thrown, so no native
        // object is left behind.
        if (!buffer.attach(bitmap)) {
            buffer.delete();
            throw new IllegalStateException("Couldn't attach to bitmap. " + Bitmaps.describeBitmap(bitmap));
        }
        return buffer;
    }

    /** The bitmap's pixels in a buffer: gray for an ALPHA_8 bitmap, RGBA otherwise. */
    public static CImageBuffer fromBitmap(Bitmap bitmap) {
        // Any config other than ALPHA_8 goes to attachRgba, which throws unless the config is
        // ARGB_8888.
        return bitmap.getConfig() == Bitmap.Config.ALPHA_8 ? attachGray(bitmap) : attachRgba(bitmap);
    }

    public static CImageBuffer attachGray(Bitmap bitmap) {
        checkAlpha8(bitmap);
        final CImageBuffer buffer = new CImageBuffer(PixelFormat.Format8bppGray);
        if (!buffer.attach(bitmap)) {
            throw new IllegalStateException("Couldn't attach to bitmap. " + Bitmaps.describeBitmap(bitmap));
        }
        return buffer;
    }

    /**
     * Width and height are cast from native values to int for the new ARGB_8888 bitmap. The
     * temporary buffer is released in finally even when the copy throws.
     */
    public static Bitmap toBitmap(CImageBuffer buffer) {
        checkBufferFormat(buffer);
        final int width = (int) buffer.getWidth();
        final int height = (int) buffer.getHeight();
        final Bitmap bmp = Bitmaps.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final CImageBuffer tmp = attachRgba(bmp);
        try {
            copyBuffer(buffer, tmp);
        } finally {
            release(tmp);
        }
        return bmp;
    }

    public static void swapColorChannel(CImageBuffer buffer) {
        if (!CImageBuffer.swapColorChannel(buffer)) {
            throw new IllegalStateException("SwapColorChannel() failed.");
        }
    }

    public static void swapColorChannelTo(CImageBuffer src, CImageBuffer dst) {
        if (!CImageBuffer.swapColorChannelTo(src, dst)) {
            throw new IllegalStateException("SwapColorChannel() failed.");
        }
    }

    public static void swapAndRelease(CImageBuffer buffer) {
        swapColorChannel(buffer);
        release(buffer);
    }

    /**
     * Detaches first and then deletes, undoing the attach made by attachRgba or attachGray.
     */
    public static void release(CImageBuffer buffer) {
        buffer.detach();
        buffer.delete();
    }
}
