/*
 * Static int copies of R.dimen ids, each taken at class initialisation. Code can then reach these
 * dimensions through DimensionRes under these field names.
 */
package app.daltarex;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The live-show module's dimension ids under the names its code reads them by; each is R.dimen's.
 */
public final class DimensionRes {
    public static final int daltarex_slide_caption_padding_landscape = R.dimen.daltarex_slide_caption_padding_landscape;
    public static final int daltarex_slide_caption_padding_left = R.dimen.daltarex_slide_caption_padding_left;
    public static final int daltarex_slide_caption_padding_right = R.dimen.daltarex_slide_caption_padding_right;
    public static final int daltarex_train_slide_translateY = R.dimen.daltarex_train_slide_translateY;
    /**
     * The names from here on are used exactly as the resources spell them. Renaming a dimen
     * resource removes its R.dimen field and stops this class compiling until the field is changed
     * too.
     */
    public static final int f101dp = R.dimen.f101dp;
    public static final int f106dp = R.dimen.f106dp;
    public static final int t10dp = R.dimen.t10dp;
    public static final int t120dp = R.dimen.t120dp;
    public static final int t14dp = R.dimen.t14dp;
    public static final int t16dp = R.dimen.t16dp;
    public static final int t20dp = R.dimen.t20dp;
    public static final int t250dp = R.dimen.t250dp;
    public static final int t45dp = R.dimen.t45dp;
    public static final int t48dp = R.dimen.t48dp;
    public static final int t63dp = R.dimen.t63dp;
    public static final int t70dp = R.dimen.t70dp;

    /**
     * Private so the class is never instantiated; only its static ids are read.
     */
    private DimensionRes() {
    }
}
