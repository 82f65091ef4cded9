package app.res;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** Colour ids under the names the GDPR dialog uses. */
public final class ColorIds {
    public static final int bc_gdpr_black_background_alpha_40 = R.color.bc_gdpr_black_background_alpha_40;

    private ColorIds() {
    }
}
