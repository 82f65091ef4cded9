package app.daltarex;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The live-show module's color ids under the names its code reads them by; each is R.color's.
 */
public final class ColorRes {
    public static final int daltarex_color_black = R.color.daltarex_color_black;
    public static final int daltarex_text_style_l = R.color.daltarex_text_style_l;
    public static final int daltarex_button_background = R.color.daltarex_button_background;
    public static final int daltarex_color_transparent = R.color.daltarex_color_transparent;

    private ColorRes() {
    }
}
