package app.resources;

import app.appinfo.PfCommons;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Integer resources the code reads by name.
 */
public final class R_integer {
    /** Columns of the community's post grids (R.integer.bc_post_list_span_count). */
    public static int getSpanCount() {
        return PfCommons.getAppContext().getResources().getInteger(R.integer.bc_post_list_span_count);
    }

    private R_integer() {
    }
}
