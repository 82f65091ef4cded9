/*
 * Reads strings, plurals, colors, drawables and dimensions from the application context's
 * Resources, which res() fetches again on every call, so results follow that context's current
 * configuration. The many aliases each pass straight through to one base method, so changing a
 * base method changes its aliases too.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

import app.appinfo.PfCommons;

/**
 * The application's resources, for code without a context at hand. Dimensions come back in
 * pixels for this device.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * Every method except getScreenDpi reads through this, so the app context from PfCommons must
     * already be available when any of them runs.
     */
    private static Resources res() {
        return PfCommons.getAppContext().getResources();
    }

    public static String getString(@StringRes int id) {
        return res().getString(id);
    }

    public static String getString(@StringRes int id, Object... formatArgs) {
        return res().getString(id, formatArgs);
    }

    public static String formatString(@StringRes int id, Object... formatArgs) {
        return getString(id, formatArgs);
    }

    public static String getFormattedString(@StringRes int id, Object... formatArgs) {
        return getString(id, formatArgs);
    }

    /**
     * quantity only picks the plural form by the locale's rules. It is not a format argument on
     * its own, so it must also be put in formatArgs to appear in the text.
     */
    public static String getQuantityString(@PluralsRes int id, int quantity, Object... formatArgs) {
        return res().getQuantityString(id, quantity, formatArgs);
    }

    public static String getCountString(@PluralsRes int id, int quantity, Object... formatArgs) {
        return getQuantityString(id, quantity, formatArgs);
    }

    public static int getColor(@ColorRes int id) {
        return ResourcesCompat.getColor(res(), id, null);
    }

    public static int parseColor(String colorString) {
        return Color.parseColor(colorString);
    }

    @Nullable
    public static Drawable getDrawable(@DrawableRes int id) {
        return ResourcesCompat.getDrawable(res(), id, null);
    }

    /** With mutate set, the drawable gets its own state, so changing it leaves other users alone. */
    @Nullable
    public static Drawable getDrawable(@DrawableRes int id, boolean mutate) {
        final Drawable drawable = getDrawable(id);
        // mutate is called only on a non-null drawable, so a missing drawable comes back as null
        // whether mutate is set or not.
        return mutate && drawable != null ? drawable.mutate() : drawable;
    }

    // --- dimensions ---

    public static float getDimension(@DimenRes int id) {
        // Returns the exact float with no rounding: 8dp on a density-2.0 screen gives 16.0.
        return res().getDimension(id);
    }

    public static float dimension(@DimenRes int id) {
        return getDimension(id);
    }

    /** The sum of the dimensions, in pixels. */
    public static float sumDimensions(@DimenRes int... ids) {
        float sum = 0f;
        for (int id : ids) {
            // The floats are added without rounding, so fractions add up: two 1.25px dimensions
            // give 2.5 rather than 2.
            sum += getDimension(id);
        }
        return sum;
    }

    /** The dimension in whole pixels, rounded, and at least 1 when the dimension is not 0. */
    public static int getDimensionPixelSize(@DimenRes int id) {
        // On a density-1.5 screen, 3dp is 4.5 pixels, which rounds to 5.
        return res().getDimensionPixelSize(id);
    }

    public static int getDimen(@DimenRes int id) {
        return getDimensionPixelSize(id);
    }

    public static int toPixels(@DimenRes int id) {
        return getDimensionPixelSize(id);
    }

    public static int getPixelSize(@DimenRes int id) {
        return getDimensionPixelSize(id);
    }

    public static int getDimenPixels(@DimenRes int id) {
        return getDimensionPixelSize(id);
    }

    public static int getDimenPx(@DimenRes int id) {
        return getDimensionPixelSize(id);
    }

    public static int dimenPx(@DimenRes int id) {
        return getDimensionPixelSize(id);
    }

    public static int getDimensionPx(@DimenRes int id) {
        return getDimensionPixelSize(id);
    }

    public static int dimenToPx(@DimenRes int id) {
        return getDimensionPixelSize(id);
    }

    public static int dimenToPixels(@DimenRes int id) {
        return getDimensionPixelSize(id);
    }

    public static int dimenToPixel(@DimenRes int id) {
        return getDimensionPixelSize(id);
    }

    public static int dimenPixels(@DimenRes int id) {
        return getDimensionPixelSize(id);
    }

    public static int getDimensionPixels(@DimenRes int id) {
        return getDimensionPixelSize(id);
    }

    /** dp to whole pixels on this screen. */
    public static int dpToPx(float dp) {
        // applyDimension multiplies by the density and Math.round rounds half up: 10.5dp at
        // density 1.5 is 15.75, giving 16. Unlike getDimensionPixelSize there is no minimum of 1,
        // so 0.3dp at density 1 gives 0.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res().getDisplayMetrics()));
    }

    // --- the screen ---

    public static float getDensity() {
        return res().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        // widthPixels follows the current orientation, so the width and height swap when the
        // device rotates.
        return res().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return res().getDisplayMetrics().heightPixels;
    }

    public static int getScreenDpi(Context context) {
        // Reads the given context's resources instead of the app context's, so the result follows
        // that context's configuration.
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.densityDpi;
    }
}
