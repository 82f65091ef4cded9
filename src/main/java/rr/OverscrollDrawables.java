package rr;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** Drawable ids under the names w.CenterInsideCompareView uses. */
public final class OverscrollDrawables {
    public static final int img_challenge_beforeafter_bar_wht = R.drawable.img_challenge_beforeafter_bar_wht;

    private OverscrollDrawables() {
    }
}
