package app.resources;

import app.appinfo.PfCommons;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Integer resources the code reads by name.
 */
public final class R_integer {
    public static final int bc_post_list_span_count = R.integer.bc_post_list_span_count;

    private R_integer() {
    }

    /** Columns of the community's staggered post grids: 2 on phones, 3 on tablets (sw600dp). */
    public static int getSpanCount() {
        return PfCommons.getAppResources().getInteger(bc_post_list_span_count);
    }
}
