/*
 * Works out once, when the class loads, whether the screen's usable height-to-width ratio is
 * nearer 16:9 than 4:3, and caches the answer. The usable height is the display height minus the
 * system navigation bar height.
 */
package app.content;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

public class DisplayAspectUtils {

    public final static boolean IS_16_9;
    static {
        final DisplayMetrics dm = Globals.getInstance().getResources().getDisplayMetrics();
        final double screenAspectRatio = ((double) dm.heightPixels - getNavigationBarHeight()) / (double) dm.widthPixels;
        // The cut-off is whichever target ratio is closer, so the switch point is their midpoint,
        // about 1.556. For example, 1920 high minus a 0 bar over 1080 wide gives 1.778, so the
        // result is true, while 2048/1536 = 1.333 gives false.
        IS_16_9 = Math.abs(screenAspectRatio - 16.0/9.0) < Math.abs(screenAspectRatio - 4.0/3.0);
    }

    @SuppressLint("DiscouragedApi")
    public static int getNavigationBarHeight() {
        Resources resources = Globals.getInstance().getResources();
        int height = 0;
        // When the platform has no such dimension resource, the id is 0, so the height stays 0 and
        // the full display height is used.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen","android");
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    public static double getScreenAspectRatio() {
        final DisplayMetrics dm = Globals.getInstance().getResources().getDisplayMetrics();
        return ((double) dm.heightPixels - getNavigationBarHeight()) / (double) dm.widthPixels;
    }

    public static boolean isRatio16by9() {
        return IS_16_9;
    }
}
