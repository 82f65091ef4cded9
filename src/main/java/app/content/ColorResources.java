/*
 * Resolves a color resource through the app context with no theme, using the two-argument getColor
 * call added in API 23.
 */
package app.content;

import android.annotation.TargetApi;
import android.os.Build;

import androidx.annotation.ColorInt;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

public class ColorResources {
    @TargetApi(Build.VERSION_CODES.M)
    @ColorInt
    public static int getColorCompat(int colorId) {
        return Globals.getAppContext().getResources().getColor(colorId, null);
    }
}
