/*
 * Reads an image file's EXIF orientation and converts it to a clockwise rotation in degrees. Only
 * the three plain rotation values map to 90, 180 or 270; every other case returns 0, including an
 * unreadable file.
 */
package app.image;

import androidx.exifinterface.media.ExifInterface;

import com.pf.common.utility.Log;

import java.io.IOException;

public class ImageOrientation {
    public static int readRotation(String path) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            Log.errorThrowable("ImageUtil", "cannot read exif", e);
        }

        if (exif != null) {
            // -1 is the default when the tag is absent.
            int orientation = exif.getAttributeInt("Orientation", -1);
            if (orientation != -1) {
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) return 90;
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) return 180;
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) return 270;
            }
        }

        // Reached for a missing tag, normal orientation, the flip or transpose values, or a file
        // that could not be read.
        return 0;
    }
}
