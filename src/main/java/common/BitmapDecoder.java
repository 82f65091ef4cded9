package common;

import android.graphics.Bitmap;

/**
 * Brings a decoded bitmap into the form the GL brush code reads: mutable ARGB_8888.
 */
public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    /** The bitmap itself when it already is mutable ARGB_8888, else a copy in that form; null stays null. */
    public static Bitmap decode(Bitmap bitmap) {
        if (bitmap == null || (bitmap.getConfig() == Bitmap.Config.ARGB_8888 && bitmap.isMutable())) {
            return bitmap;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
