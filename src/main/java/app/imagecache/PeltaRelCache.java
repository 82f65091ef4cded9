/*
 * Disk and in-memory cache for PeltaRel masks, thumbnails and colour swatches. Two static native
 * string vectors hold paths: the mask vector keeps only the latest mask, and the thumbnail vector
 * keeps every added path in order. Temporary buffer dumps go under maskDir. Masks, thumbnails and
 * swatch PNGs are all written under thumbDir, with names built from style id, mode or colour hex.
 * The static initializer creates both folders, and clearCaches deletes only maskDir and the
 * vectors.
 */
package app.imagecache;

import android.graphics.Bitmap;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import com.torletro.youcammakeup.jniproxy.UIFaceModelCacheVector;
import com.torletro.youcammakeup.jniproxy.UIPeltaRelMode;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

import java.io.File;
import java.util.UUID;

import app.util.BitmapUtils;
import app.util.FileUtils2;

public class PeltaRelCache {
    public static UIFaceModelCacheVector maskCache = new UIFaceModelCacheVector();
    public static UIFaceModelCacheVector thumbCache = new UIFaceModelCacheVector();
    public static final String maskDir = Globals.getCachePath() + "/peltaRelMask";
    public static final String thumbDir = Globals.getCachePath() + "/peltaRelThumb";

    static {
        ensureDirs();
    }

    public static String getLatestMask() {
        if (isMaskCacheEmpty()) {
            return "";
        }
        // replaceMaskCache keeps a single entry, so index 0 is the latest mask.
        return maskCache.get(0);
    }

    public static String getLatestThumb() {
        if (isThumbCacheEmpty()) {
            return "";
        }
        // The last element is the most recently added thumb; size() is cast to int for get.
        return thumbCache.get((int)(thumbCache.size() - 1));
    }

    public static String getMaskPath(String styleId, UIPeltaRelMode mode) {
        // Only the non-square variant is looked up; getMaskPathIfExists covers square patches.
        if (styleId.isEmpty()) {
            return null;
        }

        if (hasMask(styleId, mode, false)) {
            return buildMaskPath(styleId, mode, false);
        }

        return null;
    }

    public static String getMaskPathIfExists(String styleId, UIPeltaRelMode mode, boolean isSquarePatch) {
        if (styleId.isEmpty()) {
            return null;
        }

        if (hasMask(styleId, mode, isSquarePatch)) {
            return buildMaskPath(styleId, mode, isSquarePatch);
        }

        return null;
    }

    public static String getThumbPathIfExists(String styleId, String thumbUrl) {
        if (styleId.isEmpty() || thumbUrl.isEmpty()) {
            return null;
        }

        if (hasThumb(styleId, thumbUrl)) {
            return buildThumbPath(styleId, thumbUrl);
        }

        return null;
    }

    public static void replaceMaskCache(String maskPath) {
        maskCache.clear();
        maskCache.add(maskPath);
    }

    public static void addThumb(String thumbPath) {
        thumbCache.add(thumbPath);
    }

    public static String buildMaskPath(String styleId, UIPeltaRelMode mode, boolean isSquarePatch) {
        if (isSquarePatch) {
            // Masks share thumbDir with thumbnails. For example, style s1 with mode name X and a
            // square patch maps to thumbDir/s1_X_square, which saveMask writes as JPEG.
            return thumbDir + "/" + styleId + "_" + mode.name() + "_square";
        }
        return thumbDir + "/" + styleId + "_" + mode.name();
    }

    public static String buildThumbPath(String styleId, String thumbUrl) {
        // Style id and URL are joined with an underscore, e.g. s1 and t.jpg give
        // thumbDir/s1_t.jpg.
        return thumbDir + "/" + styleId + "_" + thumbUrl;
    }

    public static boolean hasMask(String styleId, UIPeltaRelMode mode, boolean isSquarePatch) {
        return new File(buildMaskPath(styleId, mode, isSquarePatch)).exists();
    }

    public static boolean hasThumb(String styleId, String thumbUrl) {
        return new File(buildThumbPath(styleId, thumbUrl)).exists();
    }

    public static boolean isMaskCacheEmpty() {
        return maskCache.isEmpty();
    }

    public static boolean isThumbCacheEmpty() {
        return thumbCache.isEmpty();
    }

    /** The cached two-colour swatch of a colour pair (hex codes, first colour first). */
    public static String twoColorPath(String firstHex, String secondHex) {
        // Order matters: (FF0000, 00FF00) and (00FF00, FF0000) are separate files.
        return thumbDir + "/two_" + firstHex + "_" + secondHex + ".png";
    }

    public static boolean hasTwoColor(String firstHex, String secondHex) {
        return new File(twoColorPath(firstHex, secondHex)).isFile();
    }

    public static void saveTwoColor(String firstHex, String secondHex, Bitmap swatch) {
        savePng(swatch, twoColorPath(firstHex, secondHex));
    }

    /** A solid swatch of the colour (hex code without '#'), as the two-colour swatches are drawn from. */
    public static Bitmap colorBitmap(String hex) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // parseColor accepts only #RRGGBB or #AARRGGBB here, so an invalid code throws
        // IllegalArgumentException.
        bitmap.eraseColor(android.graphics.Color.parseColor("#" + hex));
        return bitmap;
    }

    /** The cached solid swatch file of the colour, written on first use. */
    public static String colorPath(String hex) {
        String path = thumbDir + "/color_" + hex + ".png";
        // The swatch is drawn once, and later calls reuse the PNG on disk.
        if (!new File(path).isFile()) {
            savePng(colorBitmap(hex), path);
        }
        return path;
    }

    private static void savePng(Bitmap bitmap, String path) {
        // Folders are recreated first because clearCaches can remove maskDir. A failed write is
        // only logged, and quality 100 does not matter for lossless PNG.
        ensureDirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            com.pf.common.utility.Log.warnThrowable("PeltaRelCache", "save " + path, e);
        }
    }

    public static void ensureDirs() {
        new File(maskDir).mkdirs();
        new File(thumbDir).mkdirs();
    }

    public static String newTempPath() {
        return maskDir + "/" + UUID.randomUUID();
    }

    public static void clearCaches() {
        // Only maskDir is deleted; masks, thumbnails and swatches under thumbDir stay on disk.
        FileUtils2.delete(new File(maskDir));
        maskCache.clear();
        thumbCache.clear();
    }

    public static String saveToTempFile(ImageBufferWrapper bufferWrapper) {
        // Recreates the folders if clearCaches removed them, since saveCacheFile writes straight
        // to the new UUID path.
        if (!new File(maskDir).exists()) {
            ensureDirs();
        }
        String path = newTempPath();
        bufferWrapper.getImageBuffer().saveCacheFile(path);
        return path;
    }

    public static void saveMask(String styleId, UIPeltaRelMode mode, Bitmap mask, boolean isSquarePatch) {
        String maskPath = buildMaskPath(styleId, mode, isSquarePatch);
        if (!new File(thumbDir).exists()) {
            ensureDirs();
        }
        BitmapUtils.dumpBitmap(mask, Bitmap.CompressFormat.JPEG, maskPath);
    }

    public static void saveThumb(String styleId, String thumbUrl, Bitmap thumb) {
        String thumbPath = buildThumbPath(styleId, thumbUrl);
        if (!new File(thumbDir).exists()) {
            ensureDirs();
        }
        BitmapUtils.dumpBitmap(thumb, Bitmap.CompressFormat.JPEG, thumbPath);
    }

    public static void resetCaches() {
        // ensureDirs restores maskDir, which clearCaches just deleted.
        clearCaches();
        ensureDirs();
    }
}
