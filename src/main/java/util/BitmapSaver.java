package util;

import android.graphics.Bitmap;

import com.pf.common.utility.Bitmaps;

import java.io.File;

/**
 * Writes a bitmap to a file in the given format (JPEG at quality 90, PNG lossless).
 */
public final class BitmapSaver {
    private BitmapSaver() {
    }

    public static void save(Bitmap bitmap, Bitmap.CompressFormat format, File file) {
        int quality = format == Bitmap.CompressFormat.PNG ? 100 : 90;
        Bitmaps.BitmapCompressProfile.forFormat(format, quality).compressToFile(bitmap, file);
    }
}
