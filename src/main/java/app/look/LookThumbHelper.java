/*
 * Returns the default look thumbnail drawable, using the yellow variant when the theme name is
 * "Yellow" in any letter case.
 */
package app.look;

import androidx.annotation.DrawableRes;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import theme.ThemeConfig;

public class LookThumbHelper {
    @DrawableRes
    public static int getThumbRes() {
        return ThemeConfig.getThemeName().equalsIgnoreCase("Yellow") ? R.drawable.look_thumb_00_yellow : R.drawable.look_thumb_00;
    }
}
