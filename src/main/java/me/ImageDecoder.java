package me;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * Decodes image files by path, and reads their EXIF tags.
 */
public final class ImageDecoder {
    private ImageDecoder() {
    }

    /** The file's bitmap, or null when it can't be decoded. */
    @Nullable
    public static Bitmap decode(String filePath, @Nullable BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static ExifInterface readExif(String filePath) throws IOException {
        return new ExifInterface(filePath);
    }
}
