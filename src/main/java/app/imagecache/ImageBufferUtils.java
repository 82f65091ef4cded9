/*
 * Helpers that move image buffers between native cache files, bitmaps and disk. Saving writes the
 * buffer to a UUID-named cache file and reports failure as an empty name. loadBuffer reads only
 * the cache file's header and points a new wrapper at that file. toBitmap copies pixels into an
 * ARGB_8888 bitmap, and applyBackground paints a colour behind the image and copies it back.
 */
package app.imagecache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.text.TextUtils;

import androidx.annotation.ColorInt;

import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.UICacheFileInfo;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.pf.common.utility.Bitmaps;

import java.io.File;
import java.util.UUID;

public class ImageBufferUtils {
    public static Bitmap loadBitmap(String bufferPath) {
        // The cache file is kept, and a null from loadBuffer makes toBitmap return null.
        return toBitmap(loadBuffer(bufferPath, false), true);
    }

    /** Saves the buffer as a new file in the directory; its path, or "" when nothing was saved. */
    public static String save(ImageBufferWrapper bufferWrapper, String directory) {
        final String name = saveToCache(bufferWrapper, directory);
        return name.isEmpty() ? "" : directory + "/" + name;
    }

    public static String saveToCache(ImageBufferWrapper bufferWrapper, String directory) {
        // A null wrapper and a failing save both return "", the failure marker that save checks.
        String uuid = "";
        try {
            if (bufferWrapper != null) {
                uuid = UUID.randomUUID().toString();
                bufferWrapper.getImageBuffer().saveCacheFile(directory + "/" + uuid);
            }
        } catch (Exception ignore) {
            uuid = "";
        }
        return uuid;
    }

    public static Bitmap toBitmap(ImageBufferWrapper bufferWrapper, boolean bHasAlpha) {
        try {
            // Any exception, including the NullPointerException from a null wrapper, makes this
            // return null instead of throwing.
            int width = (int) bufferWrapper.getWidth();
            int height = (int) bufferWrapper.getHeight();
            Bitmap bitmap = Bitmaps.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bufferWrapper.copyToBitmap(bitmap);
            return bitmap;
        } catch (Exception ignore) {
            return null;
        }
    }

    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if (f.exists() && f.canWrite()) {
                // If deletion fails now, the file is queued for deletion when the VM exits.
                if (!f.delete()) {
                    f.deleteOnExit();
                }
            }
        }
    }

    public static ImageBufferWrapper loadBuffer(String cachePath, boolean deleteFile) {
        ImageBufferWrapper bufferWrapper = null;
        try {
            if (!TextUtils.isEmpty(cachePath)) {
                UICacheFileInfo info = new UICacheFileInfo();
                // readCacheFileInfo fills width, height and bytes per pixel; when it returns false
                // the result stays null. The file is still deleted when asked, even if reading
                // failed.
                if (CImageBuffer.readCacheFileInfo(cachePath, info)) {
                    bufferWrapper = new ImageBufferWrapper();
                    bufferWrapper.initialize(info.getWidth(), info.getHeight(), info.getBytesPerPixel());
                    bufferWrapper.getImageBuffer().setCacheFilePath(cachePath);
                }
                if (deleteFile)
                    deleteFile(cachePath);
            }
        } catch (Exception ignore) {
        }
        return bufferWrapper;
    }

    /**
     * 为图片添加背景颜色
     */
    public static void applyBackground(final ImageBufferWrapper bufferWrapper, final boolean alpha, @ColorInt int colorInt) {
        Bitmap bitmap = toBitmap(bufferWrapper, alpha);
        // create canvas
        if (bitmap != null) {
            if (bitmap.isMutable()) {
                Canvas canvas = new Canvas(bitmap);
                // DST_OVER draws the colour behind the existing pixels, so only transparent or
                // translucent areas take it on. An immutable bitmap is copied back unchanged.
                canvas.drawColor(colorInt, PorterDuff.Mode.DST_OVER);
            }
            bufferWrapper.copyFromBitmap(bitmap);
        }
    }
}
