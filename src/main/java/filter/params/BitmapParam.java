/*
 * Holds one Bitmap that can be duplicated through copy, which passes the stored bitmap to
 * Bitmaps.copyBitmap.
 */
package filter.params;

import android.graphics.Bitmap;

import com.pf.common.utility.Bitmaps;

public class BitmapParam implements Copyable {
    public Bitmap bitmap;

    public BitmapParam() {

    }

    public BitmapParam(final Bitmap bitmap) {
        this.bitmap = Bitmaps.copyBitmap(bitmap);
    }

    /**
     * Stores the given reference directly, without going through Bitmaps.copyBitmap as the
     * constructor does.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Copyable copy() {
        // A null bitmap yields an empty parameter instead of reaching Bitmaps.copyBitmap.
        return bitmap == null ? new BitmapParam() : new BitmapParam(bitmap);
    }
}
