/*
 * Counts cache and display references to a bitmap drawable. Outside code changes cacheRefs, and
 * setDisplaying changes displayRefs; the counter updates made in this class happen under the
 * object's lock.
 */
package app.importui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class CountedBitmapDrawable extends BitmapDrawable {
    public int cacheRefs;
    public int displayRefs;
    public boolean recycleAllowed;

    public CountedBitmapDrawable() {
    }

    // Recycles the bitmap once nothing references it and it has been displayed at least once.
    public final synchronized void recycleIfUnused() {
        if(cacheRefs <= 0 && displayRefs <= 0 && recycleAllowed && hasLiveBitmap())
            getBitmap().recycle();
    }

    public final synchronized boolean hasLiveBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Example: true then false takes displayRefs from 1 to 0 and, with cacheRefs at 0, recycles
     * the bitmap. recycleAllowed is never cleared once set.
     */
    public void setDisplaying(boolean inUse) {
        synchronized(this) {
            if(inUse) {
                ++displayRefs;
                recycleAllowed = true;
            } else {
                --displayRefs;
            }
        }
        recycleIfUnused();
    }
}
